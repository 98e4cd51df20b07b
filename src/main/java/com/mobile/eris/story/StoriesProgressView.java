package com.mobile.eris.story;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.deviceinfo.CrashReporter;
import app.ui2.FadeContainer;
import app.ui2.TimedScaleAnimation;

/**
 * The row of bars above a story: one segment (FadeContainer) a story, each filling over its
 * story's duration. current is the index of the running segment (-1 before startFrom); while
 * paused is set the running bar is held (FadeContainer.resetAnimation), resume lets it go on.
 */
public class StoriesProgressView extends LinearLayout {
    /** The segments, one FadeContainer a story, left to right. */
    public final ArrayList segments = new ArrayList();
    public int current = -1;
    public boolean paused;
    public boolean running;
    public boolean started;
    public int position;

    public StoriesProgressView(Context context) {
        this(context, null);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    /** Rebuilds the row: one segment a duration (ms), all empty. */
    public void setStoriesCountWithDurations(long[] durations) {
        destroy();
        removeAllViews();
        this.segments.clear();
        this.current = -1;
        int gap = Math.round(2 * getResources().getDisplayMetrics().density);
        for (long duration : durations) {
            FadeContainer segment = new FadeContainer(getContext(), null, 0);
            View placeholder = new View(getContext());
            placeholder.setBackgroundColor(0x66FFFFFF);
            View spinner = new View(getContext());
            spinner.setBackgroundColor(Color.WHITE);
            spinner.setVisibility(View.INVISIBLE);
            segment.addView(placeholder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            segment.addView(spinner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            segment.placeholder = placeholder;
            segment.spinner = spinner;
            segment.duration = duration;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            lp.setMargins(gap, 0, gap, 0);
            addView(segment, lp);
            this.segments.add(segment);
        }
    }

    /** Shows the segments before index as full and starts the one at index. */
    public void startFrom(int index) {
        if (index < 0 || index >= this.segments.size()) {
            return;
        }
        for (int i = 0; i < index; i++) {
            FadeContainer done = (FadeContainer) this.segments.get(i);
            done.placeholder.setVisibility(View.GONE);
            done.spinner.setVisibility(View.VISIBLE);
        }
        this.current = index;
        this.position = index;
        this.paused = false;
        this.running = true;
        FadeContainer segment = (FadeContainer) this.segments.get(index);
        segment.spinner.setVisibility(View.VISIBLE);
        segment.fadeIn();
    }

    public int getCurrent() {
        return this.current;
    }

    public boolean isRunning() {
        return this.running;
    }

    /** Lets a held bar fill on from where it stopped. */
    public void resume() {
        FadeContainer segment = currentSegment();
        this.paused = false;
        if (segment != null && segment.animation != null) {
            TimedScaleAnimation animation = segment.animation;
            synchronized (animation.lock) {
                animation.started = false;
            }
        }
    }

    /** Empties every segment and forgets the running one. */
    public void reset() {
        for (Object item : this.segments) {
            FadeContainer segment = (FadeContainer) item;
            segment.spinner.clearAnimation();
            segment.spinner.setVisibility(View.INVISIBLE);
            segment.placeholder.setVisibility(View.VISIBLE);
        }
        this.current = -1;
        this.paused = false;
        this.running = false;
    }

    /** Stops the running bar's animation. */
    public void stopProgress() {
        FadeContainer segment = currentSegment();
        if (segment != null) {
            segment.spinner.clearAnimation();
        }
        this.running = false;
    }

    /** Drops every segment's animation and its listener, so no finished bar reports later. */
    public void destroy() {
        try {
            for (Object item : this.segments) {
                FadeContainer segment = (FadeContainer) item;
                if (segment.animation != null) {
                    segment.animation.setAnimationListener(null);
                    segment.animation.cancel();
                    segment.animation = null;
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        this.running = false;
    }

    private FadeContainer currentSegment() {
        if (this.current < 0 || this.current >= this.segments.size()) {
            return null;
        }
        return (FadeContainer) this.segments.get(this.current);
    }
}
