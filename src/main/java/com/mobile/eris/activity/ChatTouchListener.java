/*
 * Stores the touched view in the activity's anchorView, then hands the event to the gesture
 * detector and returns its result. The ChatGestureListener callbacks receive only MotionEvents and
 * read the view from there.
 */
package com.mobile.eris.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class ChatTouchListener implements View.OnTouchListener {
    public final ChatActivity activity;
    public final GestureDetector gestureDetector;

    public ChatTouchListener(ChatActivity chatActivity, GestureDetector gestureDetector) {
        this.activity = chatActivity;
        this.gestureDetector = gestureDetector;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.activity.anchorView = view;
        return this.gestureDetector.onTouchEvent(motionEvent);
    }
}
