/*
 * Contract for an overlay panel: hide and refresh control, pause and mute flags, handing over a
 * view with a LoadCallback, incoming member data, reset, and access to its BaseState.
 */
package app.ui3;

import android.view.View;

import app.ui4.LoadCallback;
import com.mobile.eris.model.Member;

import java.util.HashMap;

public interface OverlayCallback {
    void hide();
    void update();
    void refresh();
    void setPaused(boolean isPaused);
    void setFlags(boolean b, boolean b1);
    void showView(View a, LoadCallback b);
    void onDataReceived(Member member, String message, HashMap payload);
    BaseState getPanel();

    void reset();

    void setMuted(boolean b);
}
