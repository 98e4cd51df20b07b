/*
 * Handles the call control buttons. Mode 0 enables or disables the call connection's track and
 * flips the button's Boolean tag and icon. Mode 1 delegates to toggleVideo, and any other mode
 * delegates to toggleSpeaker. The ImageView given at construction is the one updated; the clicked
 * view argument is not used.
 */
package com.mobile.eris.activity;

import app.deviceinfo.CrashReporter;
import android.view.View;
import android.widget.ImageView;

import org.webrtc.MediaStreamTrack;

import app.media2.CallConnection;

public final class MediaCallControlClickListener implements View.OnClickListener {
    public final int mode;

    public final MediaCallActivity activity;

    public final ImageView view;

    public MediaCallControlClickListener(final MediaCallActivity owner, final ImageView view, final int mode) {
        super();
        this.mode = mode;
        this.activity = owner;
        this.view = view;
    }

    @Override
    public final void onClick(final View view) {
        ImageView _view = this.view;
        MediaCallActivity _owner = this.activity;
        switch (this.mode) {
            case 0: {
                // the tag holds the state the track gets on the next click
                try {
                    CallConnection _connection = _owner.callSession.callSession;
                    Boolean tag = (Boolean) _view.getTag();
                    // Unboxing throws if the tag was never set, so the view needs a Boolean tag
                    // beforehand; the throw happens before any change and is caught below.
                    boolean _selected = tag;
                    MediaStreamTrack _track = _connection.track;
                    // With no track, the tag and icon are still flipped.
                    if (_track != null) {
                        _track.setEnabled(_selected);
                    }
                    // For example, tag true enables the track, stores false and sets 2131231381;
                    // the next click disables it, stores true and sets 2131231380.
                    boolean wasSelected = tag;
                    _view.setTag(Boolean.valueOf(!wasSelected));
                    if (!wasSelected) {
                        _view.setImageResource(2131231380);
                    } else {
                        _view.setImageResource(2131231381);
                    }
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 1: {
                try {
                    _owner.toggleVideo(_view);
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }

            default: {
                int _callState = MediaCallActivity.DEFAULT_STATE;
                // No try here, so a failure in toggleSpeaker propagates to the caller.
                _owner.toggleSpeaker(_view);
                return;
            }
        }
    }
}
