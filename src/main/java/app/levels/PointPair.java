/*
 * Holds a start point and an end point, both public and null until assigned.
 */
package app.levels;

import android.graphics.Point;

public final class PointPair {
    public Point start;
    public Point end;
}
