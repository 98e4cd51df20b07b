/*
 * Dispatches clicks for several unrelated screens through one listener: actionType chooses the
 * branch, target is cast to the owning object and data to the extra argument that branch expects.
 * Branches report and save announcements, open profile cards, pick an effect in a pager, save and
 * share a finished recording, pause or resume shared media, build the options menu, send a typing
 * status, warn before leaving a broadcast, start playback of a listed room, and show a hint popup.
 * A wrong target or data type makes the cast throw; outside branch 11's opening lines, that
 * exception is caught and logged.
 */
package R;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.mobile.eris.R;
import com.mobile.eris.broadcast.BroadcastRecorderService;
import com.mobile.eris.model.GroupRecord;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.Member;
import R.ProfileSummary;

import app.dialog.TaskRunnable;
import app.dialogs.AppDialogs;
import app.media2.CameraRecorder;
import app.layout.Position;
import app.ui.DismissListener2;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.SceneController;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;

import java.io.File;
import java.util.ArrayList;

public final class ButtonClickHandler implements View.OnClickListener
{
    /**
     * Set by the creator and fixed; it also decides which types target and data must have.
     */
    public final int actionType;
    public final Object target;
    public final Object data;


    public ButtonClickHandler(Object owner, Object data, int actionType)
    {
        this.actionType = actionType;
        this.target = owner;
        this.data = data;
    }

    @Override
    public void onClick(View view)
    {
        switch (actionType)
        {
            case 0:
                LiveAnnouncementView view2 = (LiveAnnouncementView)target;
                try {
                    // Builds a one-entry report list: remark "announcement", the address taken
                    // from the TextView's current text, a freshly generated id, and the current
                    // user's id stored through setJoinedAt.
                    ArrayList<Member> records = new ArrayList<>();

                    Member profile = new Member();
                    profile.setRemark("announcement");
                    profile.setAddress(((TextView)data).getText().toString());
                    profile.setMemberId(DateUtils.generateId());
                    profile.setJoinedAt(view2.activity.screen.session.getUserId());
                    records.add(profile);

                    SceneController reportSubTask = new SceneController(view2.activity, records, false, null);
                    reportSubTask.submitProfileReport();
                }
                catch (Exception ex)
                {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            case 1:
                view2 = (LiveAnnouncementView)target;
                try
                {
                    AppCompatEditText editText = (AppCompatEditText)data;
                    // Saving comes before the program restart; focus is cleared before the
                    // keyboard is hidden for that same edit text, and the announcement list is
                    // refreshed last.
                    ActivityActionHandler.saveAnnouncement(view2.currentAnnouncement);
                    view2.activity.screen.restartProgram(true);
                    editText.clearFocus();
                    view2.activity.hideKeyboard(editText);

                    view2.refreshAnnouncements(true);
                }
                catch (Exception ex)
                {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            case 2:
                try
                {
                    Member profile = (Member)data;
                    ChatOverlayPanel panel = (ChatOverlayPanel) target;
                    panel.activity.screen.showProfileCard(profile);
                }
                catch (Exception ex)
                {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            case 3:
                try
                {
                    EffectPagerAdapter viewAdapter = (EffectPagerAdapter)target;
                    // While initialized is true, further clicks do nothing; this branch sets the
                    // flag before any other work and does not clear it itself.
                    if (viewAdapter.initialized)
                        return;

                    viewAdapter.initialized = true;
                    ActionData action = (ActionData)data;
                    // The view tag carries the chosen index; String.valueOf followed by parseInt
                    // turns an Integer 3 or a String "3" into 3. A non-numeric tag throws
                    // NumberFormatException, which is logged below with initialized already true.
                    if (view.getTag() != null)
                    {
                        // These three fields are static, so every EffectPagerAdapter shares the
                        // selection. With useSelectedViews the index goes to selectedIndex;
                        // otherwise an action with actionType 1 writes lastSelectedId and any
                        // other value writes previousSelectedId.
                        if (viewAdapter.useSelectedViews)
                            EffectPagerAdapter.selectedIndex = Integer.parseInt(String.valueOf(view.getTag()));
                        else
                        {
                            if (action.actionType == 1)
                                EffectPagerAdapter.lastSelectedId = Integer.parseInt(String.valueOf(view.getTag()));
                            else
                                EffectPagerAdapter.previousSelectedId = Integer.parseInt(String.valueOf(view.getTag()));
                        }
                    }

                    // Highlighting runs before the listener is told, and then a TaskRunnable with
                    // selector 28 is posted 500 ms later on the activity's handler.
                    viewAdapter.highlightSelected(viewAdapter.useSelectedViews);
                    viewAdapter.selectionListener.onItemSelected(action);

                    viewAdapter.liveActivity.getHandler().postDelayed(new TaskRunnable(this, 28), 500);
                }
                catch (Exception ex){
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            case 4:
                BroadcastRecorderService service = (BroadcastRecorderService)target;
                try
                {
                    // The millisecond timestamp gives each click its own name,
                    // live_recording_<millis>.mp4 in the media root; createNewFile runs only when
                    // no such file exists yet.
                    String fileName = "live_recording_" + DateUtils.currentTimeMillis();
                    File dir = CameraRecorder.getMediaRoot();
                    File mediaFile = new File(dir, fileName + ".mp4");
                    if (!mediaFile.exists())
                        mediaFile.createNewFile();

                    // copy the recorded file to the media file
                    AppUtils.copyFile(service.recordingFile, mediaFile);

                    // The local recording is deleted only after copying and sharing return; if
                    // either throws, the original file stays and the dialog stays open.
                    AppUtils.shareMedia(service.activity, mediaFile, "V");

                    // delete local recorded file
                    service.recordingFile.delete();

                    // The dialog to close is stored as the tag of the data view.
                    AlertDialog dialog = (AlertDialog)((View)data).getTag();
                    dialog.dismiss();

                    service.activity.showToast(AppUtils.getString(2131953413));
                }
                catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            case 5:
                try
                {
                    Member profile = (Member)data;
                    TrialDialog dialog = (TrialDialog)target;
                    dialog.activity.screen.showProfileCard(profile);
                }
                catch (Exception ex)
                {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            case 6:
                ImageView btn = (ImageView)data;
                try
                {
                    // A null tag means the media is playing: the click sets the tag to "stopped",
                    // swaps the icon, stops the local player and then pauses the publisher. A
                    // non-null tag is cleared and playback resumes in reverse order, publisher
                    // first. All four calls pass the same id, so they act on one media item.
                    Object tag = btn.getTag();
                    SharingController instance = (SharingController)target;
                    if (tag == null)
                    {
                        btn.setTag("stopped");
                        Drawable resume = instance.activity.getDrawable(2131231370);
                        btn.setImageDrawable(resume);

                        // pause audio from local audio player
                        instance.activity.screen.toastHelper.stop(9999593);

                        // pause media from publisher
                        instance.activity.getBroadcaster().serviceHelper.pauseMediaFile(9999593);
                    }
                    else
                    {
                        btn.setTag(null);
                        Drawable pause = instance.activity.getDrawable(2131231373);
                        btn.setImageDrawable(pause);

                        // resume media from publisher
                        instance.activity.getBroadcaster().serviceHelper.resumeMediaFile(9999593);

                        // resume audio from local audio player
                        instance.activity.screen.toastHelper.resume(9999593);
                    }
                }
                catch (Exception ex)
                {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            case 7:
                try
                {
                    MenuItem torchItem = (MenuItem)data;
                    LiveBroadcastScreen screen = (LiveBroadcastScreen)target;

                    // A host only gets its menu title updated. For others, while the torch item is
                    // visible, torchOn is recomputed from the mute state of the current stream,
                    // and that value picks both the item's title and its icon. The menu is shown
                    // in either case.
                    if (screen.isHost())
                    {
                        screen.updateMenuTitle(null);
                    }
                    else
                    {
                        if (torchItem.isVisible())
                        {
                            screen.torchOn = screen.activity.isMuted(screen.room.getStreamId());
                            if (screen.torchOn)
                                torchItem.setTitle(AppUtils.getString(2131952111));
                            else
                                torchItem.setTitle(AppUtils.getString(2131952110));

                            ViewHelper.setMenuItemIcon(screen.optionsMenu.getMenu(), R.id.action_toggle_torch, screen.torchOn ? 2131231484 : 2131231483, 8, 2131100755);
                        }
                    }

                    screen.optionsMenu.show();
                }
                catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            case 8:
                try
                {
                    LinearLayout dialogLayout = (LinearLayout)data;
                    LiveBroadcastScreen screen = (LiveBroadcastScreen)target;

                    // The dialog to close is kept as the layout's tag. The clicked view's tag is
                    // then sent as the status text; a null tag becomes the string "null" through
                    // String.valueOf.
                    AlertDialog dialog = (AlertDialog)dialogLayout.getTag();
                    dialog.dismiss();

                    String type = String.valueOf(view.getTag());
                    screen.sendTypingStatus(type);
                }
                catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            case 9:
                try
                {
                    LiveBroadcastScreen screen = (LiveBroadcastScreen)target;
                    // The warning is shown only while the activity has a pauseHandler; otherwise
                    // the click does nothing.
                    if (screen.activity.pauseHandler != null)
                    {
                        AppDialogs.instance.showBroadcastWarning(screen.activity, false, null, screen.isPrivateStream, new DismissListener2(this, 7));
                    }
                }
                catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            case 10:
                try
                {
                    MatchCandidateController listener = (MatchCandidateController)target;
                    Member profile = (Member)data;
                    listener.broadcastScreen.showProfileCard(profile);
                }
                catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            case 11:
                // hideOverlay and the room lookup run before the try, so a failure in them is not
                // caught by this branch.
                TopListPanel listener = (TopListPanel)target;
                listener.hideOverlay();
                LiveRoom room = ((GroupRecord)data).getType();
                try
                {
                    // The presenter is created on the first such click and kept on the panel, so
                    // later clicks reuse it; the room is stored on it before playback starts.
                    if (listener.dataLoader == null)
                        listener.dataLoader = new LiveBroadcastPresenter(listener.hostActivity);

                    listener.dataLoader.currentBroadcast = room;
                    listener.dataLoader.startPlayback(room, false);
                }
                catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            default:
                try
                {
                    Spinner controller = (Spinner)data;
                    TopListPanel panel = (TopListPanel)target;
                    String text = null;
                    // Only the types "TDI" and "TGE" get a message; any other type passes null
                    // text to the 4000 ms popup shown below the spinner.
                    if ("TDI".equals(panel.type))
                        text = AppUtils.getString(panel.hostActivity, 2131952177);
                    else if ("TGE".equals(panel.type))
                        text = AppUtils.getString(panel.hostActivity, 2131952179);

                    int delay = 4000;
                    UiUtils.showDialog(controller, text, Position.BOTTOM, delay, 2132018012);
                }
                catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
        }
    }
}
