/*
 * Plain holder that groups an ExoPlayer with its concatenating media source, item list and media
 * source factory, with no behaviour of its own.
 */
package app.audiomix;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;

import java.util.ArrayList;

public final class PlayerComponents {
    public ExoPlayer player;
    public ConcatenatingMediaSource mediaSource;
    public ArrayList items;
    public DefaultMediaSourceFactory mediaSourceFactory;
}
