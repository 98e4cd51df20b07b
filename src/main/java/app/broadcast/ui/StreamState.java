/*
 * Mutable holder for mute and pause flags plus untyped player and surface references.
 */
package app.broadcast.ui;

public final class StreamState
{
    public boolean muted;
    public boolean paused;
    public Object player;
    public Object surface;
}
