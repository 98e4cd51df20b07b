/*
 * Plain holder with public fields and no behavior, grouping the views, activity, mode and callback
 * objects that broadcast panel code reads and writes directly.
 */
package app.ui;

import R.ActionResultCallback;

import android.widget.EditText;
import android.widget.RelativeLayout;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

public final class BroadcastPanelHolder {
    public int panelMode;
    public boolean isEnabled;
    public EditText messageInput;
    public RelativeLayout topLayout;
    public RelativeLayout bottomLayout;
    public LiveVideoBroadcastActivity broadcastActivity;
    public ActionResultCallback filterState;
    public MultiTextWatcher profileState;
}
