package com.mobile.eris.umedia.video.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.widget.FrameLayout;

import app.tiles.FrameExtractTask;

/**
 * A strip of frames from a video, one square tile (as tall as the view) after another across its
 * width. setVideo starts a FrameExtractTask, which hands the frames back through frames.
 */
public class TileView extends FrameLayout {
    public Uri uri;
    public int tileSize;
    public int totalWidth;
    public LongSparseArray frames;

    public TileView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public TileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public TileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    /** Shows the frames of the video; they are read once the view has its size. */
    public void setVideo(Uri uri) {
        this.uri = uri;
        this.frames = null;
        if (getWidth() > 0 && getHeight() > 0) {
            extract();
        }
        invalidate();
    }

    private void extract() {
        tileSize = getHeight();
        totalWidth = getWidth();
        if (uri != null && tileSize > 0) {
            new Thread(new FrameExtractTask(this)).start();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            extract();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LongSparseArray tiles = frames;
        if (tiles == null) {
            return;
        }
        int x = 0;
        for (int i = 0; i < tiles.size(); i++) {
            Bitmap bitmap = (Bitmap) tiles.get(i);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, x, 0, null);
            }
            x += tileSize;
        }
    }
}
