/*
 * A general callback object plus a set of static helpers for the app's activities, word-game
 * wagers, live versus battles, media import and export, downloads and GL frame filtering. Each
 * instance carries a taskType and three untyped slots, target, source and context, which a
 * constructor fills. Callbacks cast the slots to the types their branch expects, and switch on
 * taskType where one callback serves several uses. The wager methods share state through context:
 * buildWagerXml with details replaces it with an id list that buildProfileXml then reads, so each
 * profile is written once and referenced afterwards. A static instance, built lazily, holds a
 * HashMap in target for app-wide values.
 */
package app.streaming.mux;

import app.callback.MediaPickerDialog;
import app.callback.DrawableCallback;

import app.deviceinfo.AppUtils;
import app.deviceinfo.ViewHelper;
import app.deviceinfo.SyncManager;
import app.deviceinfo.DateUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.VersusRoundController;
import app.deviceinfo.MediaScanListener;
import app.deviceinfo.DoneCallback;
import app.deviceinfo.LocationCache;
import app.deviceinfo.TextTokenizer;
import app.deviceinfo.DispatchTask;
import app.deviceinfo.DownloadCompletionReceiver;

import app.ui2.GalbeRioRenderer;
import app.broadcast.ui.BroadcastController;
import app.ui2.StoryPageAdapter;
import story.ProgressUpdateTask;

import R.AppCallbacks;
import R.LiveBroadcastScreen;
import R.ChatCommandHandler;
import R.StreamFragment;
import R.UiTask;
import R.TimerState;
import R.ShareTaskCallback;
import R.ImageLoadCallbackImpl;

import app.capture.LiveGiftAnimator;
import app.capture.StreamTask;

import app.ui3.PuzzleGame;
import app.ui3.WordGameManager;
import app.ui3.BoardEffects;
import app.ui3.PlacementState;
import app.ui3.PuzzleData;
import app.ui3.PuzzleEntry;
import app.ui3.ValueCallback;
import app.ui3.BroadcastSettingsDialog;
import app.ui3.SessionController;

import app.bubble.BubbleAnimator;
import app.bubble.EventRelay;
import app.bubble.BubbleBoard;

import app.bubble2.ItemSource;
import app.bubble2.EventCallback;
import app.bubble2.BoardController;

import app.game.Tile;

import app.audiomix.PlaybackListener;
import app.audiomix.VideoExportSpec;
import app.audiomix.MediaItemInfo;
import app.audiomix.StoryPlayer;

import media.edit.VideoProcessor2;
import media.edit.EditJob;
import media.edit.ClipList;

import app.media2.CameraRecorder;

import app.util2.StringMathUtils;

import common.Helpers;

import app.dialog.TaskRunnable;
import app.dialog.AppTask;

import app.dispatch.UiActionTask;

import app.render.RenderOptions;
import render.TextureHolder;

import app.face.CurrentSession;
import app.face.ExportResultTask;

import app.net2.ProfileActions;

import app.effect.InviteCallback;


import pipeline.FrameSource;

import workers.PipelineTask;




import app.levels.ShotPlan;
import app.live.ui.LiveBroadcastController;

import app.game2.HealingItem;
import app.game2.TileCell;
import app.game2.TileData;

import app.ui4.ActivityTracker;
import app.ui4.LoadCallback;
import app.ui4.LoginManager;
import app.ui4.AppSession;
import app.ui4.ProgressDialogHelper;
import app.ui4.MultiCallback;

import com.mobile.eris.R;
import com.mobile.eris.activity.ActivityCallbacks;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.CallbackRunnable;
import com.mobile.eris.activity.DelayedCallbackRunner;
import com.mobile.eris.activity.ExternalSharingActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.LocationMapActivity;
import com.mobile.eris.activity.LoginActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MediaCallActivity;
import com.mobile.eris.activity.TopListActivity;
import com.mobile.eris.activity.UMediaPickerActivity;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.misc.ProcessPhoenix;
import com.mobile.eris.model.CharRecord;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.CharRecordList;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.PayloadWrapper;
import com.mobile.eris.model.TimedRecord;
import com.mobile.eris.profile.UpdateUserFragment;
import com.mobile.eris.profile.RelationListLoader;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.midezo.yasea.IStreamOperation;

import org.webrtc.GlUtil;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Implements many callback interfaces at once, so one object can be handed to whichever component
 * needs a listener. The slot contents must match what the branch chosen by taskType casts them to.
 * A mismatch raises ClassCastException. It is logged through CrashReporter where the cast sits
 * inside a try block, and it reaches the caller where it does not.
 */
public final class TaskHandler implements app.storage.ValueCallback, ActivityCallbacks, BitmapCallback, DrawableCallback, PlaybackListener, ValueCallback, ItemSource, EventCallback, DoneCallback, ProfileActions, IStreamOperation, InviteCallback {

    /**
     * Shared handler, created on first use by getInstance. onAction stores the broadcastable
     * groups in its HashMap target, and onActionFailed casts its context to MainActivity to show a
     * toast.
     */
    public static TaskHandler instance;

    /**
     * Selects the branch each switching callback takes, and so how the slots are read. The switch
     * cases test 3, 4, 6, 9, 11, 12, 16, 19, 20 and 27. Any other value, including the 0, 1, 25
     * and 26 that constructors here assign, takes the default branch of a switch.
     */
    public final int taskType;
    /**
     * The meaning of these untyped slots depends on taskType. For type 25, target is the
     * TextureHolder, source the pending RenderOptions and context the Handler. For the wager
     * methods, target is the WordGameManager, source the PuzzleGame and context the profile id
     * list. Some methods reassign them; renderFrame, for example, clears source after installing a
     * program.
     */
    public Object target;
    public Object source;
    public Object context;

    /**
     * Leaves all three slots null; getInstance builds the shared handler this way and fills target
     * afterwards.
     */
    public TaskHandler(int taskType) { this.taskType = taskType; }

    /**
     * Assigns the slots exactly as passed; the boolean is not stored and does not change the
     * result.
     */
    public TaskHandler(final int taskType, final Object target, final Object source, final Object context,
                       boolean varargs) {
        this.taskType = taskType;
        this.target = target;
        this.source = source;
        this.context = context;
    }

    public TaskHandler(final Object context, final int taskType, final Object target,
                final Object source) {
        this.taskType = taskType;
        this.context = context;
        this.target = target;
        this.source = source;
    }

    /**
     * Builds a type 26 pipeline handler over two frame sources and starts three PipelineTask
     * workers, with modes 1, 0 and 2, through Helpers.runAsync. The slots are assigned before the
     * workers start, because each worker is given this handler and may read it at once on another
     * thread.
     */
    public TaskHandler(FrameSource first, FrameSource second, AppCallbacks callbacks) {
        this.taskType = 26;
        this.target = first;
        this.source = second;
        this.context = callbacks;
        Helpers.runAsync(new PipelineTask(this, 1));
        Helpers.runAsync(new PipelineTask(this, 0));
        Helpers.runAsync(new PipelineTask(this, 2));
    }

    /**
     * Builds a type 25 frame filter. target gets a new TextureHolder whose texture and framebuffer
     * renderFrame creates on first use, and source holds the program that renderFrame installs on
     * its first call.
     */
    public TaskHandler(Handler handler, RenderOptions program) {
        this.taskType = 25;
        this.target = new TextureHolder();
        this.context = handler;
        this.source = program;
    }

    /**
     * Builds a type 0 handler whose target is a ConcurrentLinkedQueue, which several threads can
     * add to and poll without extra locking, and whose context is a fresh plain Object.
     */
    public TaskHandler(TsFlvMuxer host) {
        this.taskType = 0;
        this.target = new ConcurrentLinkedQueue<>();
        this.context = new Object();
    }

    /**
     * Go by the code rather than the parameter names here. The task of activityToBeFront is sent
     * to the back, and then each app task whose base intent names the class of activityToBeBack is
     * moved to the front. Nothing happens when either activity is null or the ActivityManager
     * service is unavailable.
     */
    public static void moveTaskToFront(BaseActivity activityToBeFront, BaseActivity activityToBeBack) {
        if(activityToBeFront==null||activityToBeBack==null)
            return;
        ActivityManager  activityManager=(ActivityManager)activityToBeBack.getSystemService(Context.ACTIVITY_SERVICE);

        if(activityManager == null)
            return;

        List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
        // The first task is sent back before the loop, so the matching task, moved forward
        // afterwards, ends up on top. moveTaskToBack(false) only acts when activityToBeFront is
        // the root of its task.
        activityToBeFront.moveTaskToBack(false);
        for (ActivityManager.AppTask task : appTasks) {

            Intent t=task.getTaskInfo().baseIntent;
            if (activityToBeBack.getClass().getName().equals(t.getComponent().getClassName())) {
                task.moveToFront();
            }
        }
    }

    private void unusedStepF() {
    }

    private void unusedStepG() {
    }

    private void unusedStepH() {
    }

    /**
     * Restarts the application process through ProcessPhoenix. Any exception is logged rather than
     * thrown, so the caller carries on if the restart cannot start.
     */
    public static void restartProcess(BaseActivity activityToBeBack) {

        try {
            ProcessPhoenix.restartApp(activityToBeBack);
        }catch (Exception e){
            CrashReporter.instance.logError(e,true);
        }
    }

    /**
     * Opens LocationMapActivity in view-only mode for the given coordinates. It starts from
     * ActivityTracker's top activity and assumes there is one.
     */
    public static void openLocationMap(Double latitude, Double longitude) {

        Intent myIntent = new Intent(ActivityTracker.getTopActivity(), LocationMapActivity.class);
        myIntent.putExtra("LAT", latitude);
        myIntent.putExtra("LNG", longitude);
        myIntent.putExtra("MAP_ONLY_VIEW", true);
        ActivityTracker.getTopActivity().startActivity(myIntent);

    }

    /**
     * Resolves the member profile described by awmStr. When awmStr carries a wg_uqr id, the full
     * profile is looked up in the whole message aMediaSource, under the block wg_bc plus that id,
     * as appendUniqueProfile writes it; id 42 reads the wg_bc42 block. If that block is blank, or
     * there is no id, the profile is parsed from awmStr itself. Both paths use the wg prefix.
     */
    public static Member parseWagerProfile(String aMediaSource, final String awmStr) {
        Member resultProfile;

        final String id = AppUtils.extractTag(0, awmStr, "wg_uqr");
        if (AppUtils.hasValue(id)) {
            String blockName = "wg_bc" + id;
            String blockXml = AppUtils
                    .extractTag(0, aMediaSource, blockName);
            if (!AppUtils.isBlank(blockXml)) {
                resultProfile = AppUtils.parseMember(
                        blockXml, "wg");
            } else {
                resultProfile = AppUtils.parseMember(awmStr,
                        "wg");
            }
        } else {
            resultProfile = AppUtils.parseMember(awmStr, "wg");
        }
        return resultProfile;
    }

    /**
     * Builds the charge request for a wager: action charge, the diamond amount, the noBlock flag
     * under g_coinUsed, and the winner's profile id from getJoinedAt. With 5 diamonds and noBlock
     * true, the first three elements hold charge, 5 and true. winner.model must not be null.
     */
    public static String buildChargeXml(final PuzzleEntry winner, final int nDiamond, final boolean noBlock) {
        final StringBuffer xmlBuffer = new StringBuffer("<" + "wg_action" + ">" + "charge" + "</"
                + "wg_action" + ">");

        xmlBuffer.append("<" + "wg_diamond" + ">" + nDiamond + "</"
                + "wg_diamond" + ">");

        xmlBuffer.append("<" + "g_coinUsed" + ">" + noBlock + "</"
                + "g_coinUsed" + ">");

        xmlBuffer.append("<" + "wg_winprofileid" + ">" + winner.model.getJoinedAt() + "</"
                + "wg_winprofileid" + ">");

        return xmlBuffer.toString();
    }

    /**
     * Writes the full XML of a profile at most once per message. The id from getJoinedAt is
     * checked against idList. A new id is wrapped in a wg_bc plus id element, such as wg_bc42, and
     * added to idList, so buildProfileXml later emits only a wg_uqr reference to it. A null model,
     * or an id already listed, adds nothing.
     */
    public static void appendUniqueProfile(final StringBuffer xmlBuffer, final ArrayList idList, final Member model) {
        if (model != null
                && !idList.contains(model
                .getJoinedAt())) {
            String blockName = "wg_bc" + model.getJoinedAt();
            xmlBuffer.append("<" + blockName + ">");
            xmlBuffer.append(AppUtils
                    .buildMemberXml(model, "wg"));
            xmlBuffer.append("</" + blockName + ">");
            idList
                    .add(model.getJoinedAt());
        }
    }

    /**
     * Setting the secure flag is skipped for users whose type is "L", and it needs AppSession's
     * current user to be set. Clearing the flag applies to every user.
     */
    public static void setSecureFlag(BaseActivity stickyActivity, boolean secure) {

        if(secure) {

            // Blocks screenshots and screen recording of the window
            if(!"L".equals(AppSession.instance.currentUser.getType())) {
                stickyActivity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        }else{
            stickyActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Chooses the activity transition and reports whether the close animation was arranged.
     * Entering plays the open animations and returns false. Leaving with an intent marks that
     * intent with activity_enter_show_animation, and returns true, when either the current
     * activity or the intent's target is the live broadcast or top list screen. Leaving without an
     * intent plays the close animations, and returns true, only when this activity was itself
     * started with that mark. Exceptions are logged, and the value computed so far is returned.
     */
    public static boolean handleEnterAnimation(BaseActivity activity, Intent intent, final boolean isEnter){

        boolean inputMethodVisibility = false;
        try{
            if(isEnter){
                activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);

            }else{

                if(intent != null){
                    // An intent with no component, such as one built from an action only, leaves
                    // the class name null, so only the instanceof checks can match.
                    String intentClassName = null;
                    if(intent.getComponent() != null
                            && intent.getComponent().getClassName() != null)
                    {
                        intentClassName = intent.getComponent().getClassName();
                    }

                    if(activity instanceof LiveVideoBroadcastActivity
                            || activity instanceof TopListActivity
                            || (LiveVideoBroadcastActivity.class.getName().equals(intentClassName))
                            || (TopListActivity.class.getName().equals(intentClassName)))
                    {

                        // The mark travels with the started activity's intent. When that activity
                        // later leaves, the no-intent branch below finds it and plays the close
                        // animations.
                        intent.putExtra("activity_enter_show_animation", true);
                        inputMethodVisibility = true;

                    }
                }else{

                    if(activity.getIntent() != null &&
                            activity.getIntent().getBooleanExtra("activity_enter_show_animation", false)){
                        activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
                        inputMethodVisibility = true;
                    }
                }
            }
        }catch (Exception e){
            CrashReporter.instance.logError(e,true);
        }
        return  inputMethodVisibility;
    }

    public Object getContext() {
        return context;
    }

    public Object getTarget() {
        return target;
    }

    /**
     * Keeps the screen on while the activity shows, or lets it turn off again.
     */
    public static void setKeepScreenOn(BaseActivity activity, boolean keepOn) {
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Finishes the open activity of that class, if there is one.
     */
    public void finishActivity(Class activityClass) {
        BaseActivity activity = ActivityTracker.findActivity(activityClass);
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Returns the shared handler. The first call creates it as a type 1 handler with an empty
     * HashMap in target and a null context. Later calls return the same object, so values put in
     * its map are seen app-wide.
     */
    public static TaskHandler getInstance() {
        if(instance == null) {
            TaskHandler handler = new TaskHandler(1);
            new HashMap<>();
            handler.target = new HashMap<>();
            handler.context = null;
            instance = handler;
        }
        return instance;
    }

    /**
     * Turns a share intent into a list of URIs, returning null when the intent has no MIME type.
     * Shared text yields at most one web URI cut from the text. Streams are returned as received
     * when the extra sharing_realpaths is "true". Otherwise they are copied into numbered
     * temporary files, and the local paths are returned parsed as URIs. A stream that can be
     * neither copied nor resolved to a path is dropped, so the result can be shorter than the
     * input, or empty.
     */
    public static ArrayList collectSharedUris(BaseActivity activity, Intent externalIntent, boolean forcePicker) {

        String intentType = externalIntent.getType();
        if(intentType == null)
            return null;

        boolean isSharedImage = intentType.startsWith("image/");//External image share
        boolean isSharedVideo = intentType.startsWith("video/");
        boolean isSharedText = intentType.startsWith("text/");
        ArrayList<Uri> textUris = new ArrayList<Uri>();
        ArrayList<Uri> sharedUris = new ArrayList<Uri>();

        // forcePicker skips the action and type checks. A text type still takes the text branch,
        // and every other type, even one that is neither image nor video, reads EXTRA_STREAM.
        if (forcePicker || ((Intent.ACTION_SEND.equals(externalIntent.getAction())
                || Intent.ACTION_SEND_MULTIPLE.equals(externalIntent.getAction())) && (isSharedImage || isSharedVideo || isSharedText))) {
            if (isSharedText) {
                String sharedText = null;
                if(externalIntent.getExtras()!=null)
                {
                    sharedText = externalIntent
                            .getStringExtra(Intent.EXTRA_TEXT);
                    if (sharedText != null) {
                        sharedText = sharedText.trim();
                    }
                }

                // Text without http yields no URI. The method then falls through with an empty
                // stream list and returns an empty list, or that empty stream list when
                // sharing_realpaths is set.
                if (sharedText != null && sharedText.contains("http")) {

                    // Text that starts with http is kept whole. Otherwise it is cut from the first
                    // http to the first space after it: "look httpABC more" becomes "httpABC more"
                    // and then "httpABC".
                    if(!sharedText.startsWith("http")){
                        sharedText = sharedText.substring(sharedText.indexOf("http"));
                        if(sharedText.indexOf(" ")!=-1){
                            sharedText = sharedText.substring(0, sharedText.indexOf(" "));
                        }
                        sharedText = sharedText.trim();
                    }

                    textUris.add(Uri.parse(sharedText));

                    return textUris;
                }
            } else {
                // Both the single EXTRA_STREAM value and its list form are read, so SEND and
                // SEND_MULTIPLE intents go through the same code.
                Parcelable parcelable = externalIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (parcelable != null && parcelable instanceof Uri) {
                    sharedUris.add((Uri) parcelable);
                }

                List<Uri> mediaList = externalIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if(mediaList != null){
                    sharedUris.addAll(mediaList);
                }
            }
        }

        // With sharing_realpaths set to "true", the stream URIs are returned unchanged and nothing
        // is copied.
        if(externalIntent.getExtras() != null && "true".equals(externalIntent.getExtras().getString("sharing_realpaths"))){
            return sharedUris;
        }

        // i is raised before use, so the temporary names run from temp_external_sharing_file_0
        // upward; the third URI is copied to temp_external_sharing_file_2.
        int i = 0;
        if (sharedUris.size() > 0) {

            for(Uri externalUri : sharedUris){

                i++;
                String tempFileName = "temp_external_sharing_file_" + (i-1);
                String tempLocalPath;

                // Image shares are copied to the thumbnail file location. Video and any other
                // streams go to the video file location.
                if (isSharedImage) {
                    tempLocalPath = CameraRecorder.getThumbnailFile(tempFileName).getAbsolutePath();
                } else {
                    tempLocalPath = CameraRecorder.getVideoFile(tempFileName).getAbsolutePath();
                }

                //Copy to local storage
                FileInputStream inputStream = null;
                FileOutputStream outputStream = null;
                ParcelFileDescriptor parcelFileDescriptor = null;

                try {

                    // The content is read through a read-only descriptor from the ContentResolver,
                    // and copied in 4096-byte chunks until read returns -1.
                    parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(externalUri, "r");
                    if (parcelFileDescriptor != null) {
                        FileDescriptor fileDescriptor = parcelFileDescriptor
                                .getFileDescriptor();

                        inputStream = new FileInputStream(fileDescriptor);
                        outputStream = new FileOutputStream(
                                tempLocalPath);

                        // Transfer bytes from in to out
                        byte[] buf = new byte[4096];
                        int size = 0;
                        while ((size = inputStream.read(buf)) != -1) {
                            outputStream.write(buf, 0, size);
                        }
                    }

                } catch (Exception e) {
                    // A failed copy clears the path, so the fallback below tries to resolve a real
                    // file path for the URI instead.
                    CrashReporter.instance.logError(e,false);
                    tempLocalPath = null;
                } finally{
                    // Each stream and the descriptor are closed here whatever the outcome. An
                    // error while closing is ignored, so it cannot replace the result of the copy.
                    try{
                        if(inputStream != null){
                            inputStream.close();
                        }

                        if(outputStream != null){
                            outputStream.close();
                        }

                        if(parcelFileDescriptor != null){
                            parcelFileDescriptor.close();
                        }
                    }catch (Exception e){
                    }
                }

                // Fallback for a failed copy: AppUtils.getPathFromUri resolves the URI to a file
                // path. A URI that yields no path is left out of the result.
                if (tempLocalPath == null) {
                    tempLocalPath = AppUtils.getPathFromUri(activity, externalUri);
                }

                if(tempLocalPath != null)
                    textUris.add(Uri.parse(tempLocalPath));
            }
        }

        return textUris;
    }

    /**
     * Opens or resumes the media call screen for a contact. Call types CAA and CAV launch only
     * when the user's RECEIVE_MEDIA_CALL setting allows it; other types skip that check. An open
     * call with a different contact is ended and a fresh call started. An open call with a running
     * timer is resumed with its own contact. Otherwise a fresh call starts. With onlyResume set,
     * only the resume case launches anything, and nothing launches while the live broadcast screen
     * is on top.
     */
    public static void startMediaCall(Order person, String callType, boolean onlyResume) {
        try {
            if ((!"CAA".equals(callType) && !"CAV".equals(callType))
                    || UpdateUserFragment.getInstance().checkForNotification(AppSession.instance.currentUser.getSettings(), "RECEIVE_MEDIA_CALL")) {
                MediaCallActivity callActivity = (MediaCallActivity) ActivityTracker.findActivity(MediaCallActivity.class);
                Order currentPerson;
                boolean resumeCall;
                // A different contact is detected only when both contacts and the open call's id
                // are non-null. The same contact with a running timer falls to the resume branch.
                if (callActivity != null && (currentPerson = callActivity.contact) != null && person != null
                        && currentPerson.getId() != null
                        && !callActivity.contact.getId().equals(person.getId())) {
                    callActivity.endCall();
                    resumeCall = false;
                } else if (callActivity != null && callActivity.callTimer != null) {
                    // Resuming replaces the requested person with the contact already in the call,
                    // so the call screen keeps its current peer.
                    person = callActivity.contact;
                    resumeCall = true;
                } else {
                    resumeCall = false;
                }

                if (!onlyResume || resumeCall) {
                    BaseActivity topActivity = ActivityTracker.getTopActivity();
                    if (!(topActivity instanceof LiveVideoBroadcastActivity)) {
                        Intent intent = new Intent(topActivity, MediaCallActivity.class);
                        if (resumeCall) {
                            // Only a resumed call gets these fixed intent flags; a fresh call
                            // starts with none.
                            intent.setFlags(67239936);
                        }
                        intent.putExtra("PERSON", person);
                        intent.putExtra("CALL_TYPE", callType);
                        ActivityTracker.getTopActivity().startActivity(intent);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Sends a versus message with command code 450 through the live broadcast screen held in
     * target, and does nothing while that screen is inactive. A null profileId sends the message
     * to the session's own user id instead of another profile.
     */
    public void sendVersusMessage(String message, Long profileId) {
        final LiveBroadcastScreen screen = (LiveBroadcastScreen) target;
        if (screen.isActive()) {
            if (profileId == null) {
                ChatCommandHandler handler = screen.chatCommandHandler;
                handler.sendToServer(handler.screen.session.getUserId(), message, 450);
                return;
            }
            screen.chatCommandHandler.sendToServer(profileId, message, 450);
        }
    }

    /**
     * Builds a vs element holding the update action, the battle id from state when state is given,
     * and the status, then sends it to profileId. The optional battle id is added before the
     * status, so vs_status is always last.
     */
    public void sendVersusUpdate(Long profileId, TimerState state, int status) {
        StringBuilder messageXml = new StringBuilder();
        StringBuilder versusXml = new StringBuilder();
        versusXml.append(AppUtils.wrapTag("vs_action", "update"));
        if (state != null) {
            versusXml.append(AppUtils.wrapTag("vs_bid", String.valueOf(state.battleId)));
        }
        sendVersusMessage(messageXml.append(AppUtils.wrapTag("vs",
                versusXml.append(AppUtils.wrapTag("vs_status", String.valueOf(status))).toString())).toString(), profileId);
    }

    /**
     * Reports a winner diamond transfer with the sender, receiver and amount. The null profile id
     * makes sendVersusMessage address it to the session's own user id.
     */
    public void sendWinnerDiamond(Long fromProfileId, Long toProfileId, int amount) {
        sendVersusMessage("" + AppUtils.wrapTag("vs",
                AppUtils.wrapTag("vs_action", "winnerdiamond")
                        + AppUtils.wrapTag("vs_fromProfileId", String.valueOf(fromProfileId))
                        + AppUtils.wrapTag("vs_toProfileId", String.valueOf(toProfileId))
                        + AppUtils.wrapTag("vs_amount", String.valueOf(amount))), null);
    }

    /**
     * Switches between the given broadcast activity and the main activity held in context. When
     * externalClass is the broadcast activity's own class, the main task is sent back and the
     * broadcast task brought forward; otherwise the reverse. Those task moves happen only when
     * returnToMain is set. The intent reorders an existing instance to the front. It is started
     * only when returnToMain is off or the API level is above 30; otherwise the task moves alone
     * make the switch. Errors are logged.
     */
    public void openActivity(LiveVideoBroadcastActivity currentActivity, Class externalClass) {
        Intent mainIntent = null;
        try{
            if(currentActivity.getClass().getName().equals(externalClass.getName())){
                if (currentActivity.returnToMain) {
                    moveTaskToFront((MainActivity) context, currentActivity);
                }
                mainIntent = new Intent(currentActivity, externalClass);
            }else{
                if (currentActivity.returnToMain) {
                    moveTaskToFront(currentActivity, (MainActivity) context);
                }
                mainIntent = new Intent((MainActivity) context, externalClass);
            }

            if (!currentActivity.returnToMain || Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
            {
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                currentActivity.startActivity(mainIntent);
            }
        }catch (Exception e){
            CrashReporter.instance.logError(e,true);
        }
    }

    /**
     * Writes a profile as a wg_uqr reference when its id is already in the list held in context,
     * and as full member XML otherwise. buildWagerXml with details fills that list while writing
     * the wg_uql dictionary. Every later profile in the same message therefore becomes a short
     * reference, which parseWagerProfile resolves. With a null context the full XML is always
     * written.
     */
    public String buildProfileXml(Member model) {
        final ArrayList idList = (ArrayList) context;
        if (idList != null && idList.contains(model.getJoinedAt())) {
            return "<" + "wg_uqr" + ">"
                    + model.getJoinedAt()
                    + "</" + "wg_uqr" + ">";
        }

        return AppUtils.buildMemberXml(model, "wg");
    }

    /**
     * Serialises the current wager round of the WordGameManager in target, reading puzzle state
     * from the PuzzleGame in source. The header always carries id, diamond amount, question,
     * answer, answered text, time, auto flag and level. The coin amount is added only when the
     * manager's mode is enabled, and the puzzle fields only while the puzzle game is active. With
     * includeDetails, the profile dictionary and the capped lists of replies, winners, buyers and
     * guesses follow. parseWagerXml reads the same tags back.
     */
    public String buildWagerXml(final boolean includeDetails) {
        final StringBuffer xmlBuffer = new StringBuffer();
        final WordGameManager progress = (WordGameManager) target;
        final Long previousId = progress.round.serial;

        xmlBuffer.append("<" + "wg_id" + ">" + progress.round.serial + "</"
                + "wg_id" + ">");

        // Both branches write the diamond amount from round.height; only the coin element from
        // round.width depends on the mode. On the receiving side, parseWagerXml uses the presence
        // of wg_coin to pick the mode.
        if(progress.isModeEnabled())
        {
            xmlBuffer.append("<" + "wg_coin" + ">" + progress.round.width + "</"
                    + "wg_coin" + ">");

            xmlBuffer.append("<" + "wg_diamond" + ">" + progress.round.height + "</"
                    + "wg_diamond" + ">");
        }else{
            xmlBuffer.append("<" + "wg_diamond" + ">" + progress.round.height + "</"
                    + "wg_diamond" + ">");
        }

        xmlBuffer.append("<" + "wg_question" + ">" + progress.round.name + "</"
                + "wg_question" + ">");
        xmlBuffer.append("<" + "wg_answer" + ">" + progress.round.label + "</"
                + "wg_answer" + ">");
        xmlBuffer.append("<" + "wg_answered" + ">" + progress.round.caption + "</"
                + "wg_answered" + ">");
        xmlBuffer.append("<" + "wg_time" + ">" + progress.round.depth + "</"
                + "wg_time" + ">");
        xmlBuffer.append("<" + "wg_auto" + ">" + progress.round.enabled + "</"
                + "wg_auto" + ">");
        xmlBuffer.append("<" + "wg_level" + ">" + progress.round.count + "</"
                + "wg_level" + ">");
        final PuzzleGame puzzleGame = (PuzzleGame) source;
        if (puzzleGame.active) {
            xmlBuffer.append("<" + "wg_puzzletype" + ">" + progress.round.hint + "</"
                    + "wg_puzzletype" + ">");
            xmlBuffer.append("<" + "wg_iwtime" + ">" + progress.roundLimit + "</"
                    + "wg_iwtime" + ">");
            xmlBuffer.append("<" + "wg_cwtime" + ">" + progress.round.index + "</"
                    + "wg_cwtime" + ">");
            if (!AppUtils.isBlank(progress.round.source)) {
                xmlBuffer.append("<" + "wg_puzzleinfo" + ">" + progress.round.source + "</"
                        + "wg_puzzleinfo" + ">");
            }
        }

        // The detail sections depend on this order. The wg_uql dictionary comes first and holds
        // every profile from tiles, scores, cells and both guess lists, so the sections after it
        // can refer to those profiles by id.
        if (includeDetails) {

            xmlBuffer.append("<" + "wg_uql" + ">");
            // Every detailed build puts a fresh id list in context, and the list stays there
            // afterwards. Later calls to buildProfileXml, for example from buildReplyXml, then
            // emit references for the ids listed here.
            context = new ArrayList<Long>();

            if (progress.round.tiles != null
                    && progress.round.tiles.size() > 0) {
                for (PuzzleEntry answer : (ArrayList<PuzzleEntry>) progress.round.tiles) {
                    appendUniqueProfile(xmlBuffer,
                            (ArrayList) context, answer.model);
                }
            }

            if (progress.scores != null
                    && progress.scores.size() > 0) {
                for (PuzzleEntry winner : (ArrayList<PuzzleEntry>) progress.scores) {
                    appendUniqueProfile(xmlBuffer,
                            (ArrayList) context, winner.model);
                }
            }

            if (progress.round.cells != null
                    && progress.round.cells.size() > 0) {
                for (PlacementState cell : (ArrayList<PlacementState>) progress.round.cells) {
                    appendUniqueProfile(xmlBuffer,
                            (ArrayList) context, cell.piece);
                }
            }

            if (!progress.pendingGuesses
                    .isEmpty()) {
                for (int i = 0; i < progress.pendingGuesses
                        .size(); i++) {
                    appendUniqueProfile(xmlBuffer,
                            (ArrayList) context,
                            ((PuzzleEntry) progress.pendingGuesses
                                    .get(i)).model);
                }
            }

            if (!progress.completedGuesses
                    .isEmpty()) {
                for (int i = 0; i < progress.completedGuesses.size(); i++) {
                    appendUniqueProfile(xmlBuffer,
                            (ArrayList) context,
                            ((PuzzleEntry) progress.completedGuesses.get(i)).model);
                }
            }

            xmlBuffer.append("</" + "wg_uql" + ">");

            // At most seven replies are written: cnt is raised after each entry, and the loop
            // breaks once it passes 6, so a round with ten tiles sends the first seven. The
            // winners section below uses the same cap, while all buyers are written.
            if (progress.round.tiles != null
                    && progress.round.tiles.size() > 0) {

                xmlBuffer.append("<" + "wg_replies" + ">");
                int cnt = 0;
                for (PuzzleEntry answer : (ArrayList<PuzzleEntry>) progress.round.tiles) {
                    xmlBuffer.append("<" + "wg_reply" + ">");
                    xmlBuffer.append(buildAnswerXml(answer));
                    xmlBuffer.append("</" + "wg_reply" + ">");

                    cnt++;
                    if (cnt > 6) {
                        break;
                    }
                }
                xmlBuffer.append("</" + "wg_replies" + ">");
            }

            if (progress.scores != null
                    && progress.scores.size() > 0) {

                xmlBuffer.append("<" + "wg_winners" + ">");
                int cnt = 0;
                for (PuzzleEntry winner : (ArrayList<PuzzleEntry>) progress.scores) {

                    xmlBuffer.append("<" + "wg_winnerm" + ">");
                    StringBuffer winnerStr = new StringBuffer();

                    winnerStr.append("<" + "wg_wdiamond" + ">" + winner.count + "</"
                            + "wg_wdiamond" + ">");

                    if (winner.model != null) {
                        winnerStr.append(buildProfileXml(winner.model));
                    }

                    xmlBuffer.append(winnerStr.toString());
                    xmlBuffer.append("</" + "wg_winnerm" + ">");

                    cnt++;
                    if (cnt > 6) {
                        break;
                    }
                }
                xmlBuffer.append("</" + "wg_winners" + ">");
            }

            if (progress.round.cells != null
                    && progress.round.cells.size() > 0) {

                xmlBuffer.append("<" + "wg_buyers" + ">");
                // Each buyer carries its row under wg_index and its column under wg_price,
                // followed by its profile as a reference.
                for (PlacementState cloth : (ArrayList<PlacementState>) progress.round.cells) {
                    xmlBuffer.append("<" + "wg_buyer" + ">");
                    xmlBuffer.append("<" + "wg_index" + ">" + cloth.row + "</"
                            + "wg_index" + ">");
                    xmlBuffer.append("<" + "wg_price" + ">" + cloth.column + "</"
                            + "wg_price" + ">");
                    xmlBuffer.append(buildProfileXml(cloth.piece));
                    xmlBuffer.append("</" + "wg_buyer" + ">");
                }
                xmlBuffer.append("</" + "wg_buyers" + ">");
            }

            // The reply stack is taken from the on-screen response buttons rather than from
            // completedGuesses. Each button whose tag is a PuzzleEntry contributes that entry.
            LinearLayout gameView = (LinearLayout) puzzleGame.controller.rootLayout
                    .findViewById(R.id.responseButtons);

            ArrayList<PuzzleEntry> replies = null;
            if (gameView.getChildCount() > 0) {
                replies = new ArrayList<PuzzleEntry>();
                // Children are scanned from last to first, and the scan stops after six of them.
                // With ten children it visits indices 9 down to 4, because 10 - 4 = 6 meets the
                // break test. Buttons without a PuzzleEntry tag are skipped, so there may be fewer
                // than six replies.
                for (int i = gameView.getChildCount() - 1; i >= 0; i--) {
                    LinearLayout replyBtn = (LinearLayout) gameView.getChildAt(i);
                    if (replyBtn != null && replyBtn.getTag() instanceof PuzzleEntry) {
                        replies.add((PuzzleEntry) replyBtn.getTag());
                    }

                    if (gameView.getChildCount() - i >= 6) {
                        break;
                    }
                }
            }

            if (replies != null && replies.size() > 0) {

                xmlBuffer.append("<" + "wg_ustack" + ">");
                for (int i = 0; i < replies.size(); i++) {
                    PuzzleEntry answer = replies.get(i);
                    xmlBuffer.append("<" + "wg_ustacki" + ">");
                    xmlBuffer.append(buildAnswerXml(answer));
                    xmlBuffer.append("</" + "wg_ustacki" + ">");

                    // The break after index 5 caps wg_ustack at six entries, matching the six
                    // buttons scanned above.
                    if (i >= 5) {
                        break;
                    }
                }
                xmlBuffer.append("</" + "wg_ustack" + ">");
            }

            if (progress.pendingGuesses != null
                    && progress.pendingGuesses.size() > 0) {

                xmlBuffer.append("<" + "wg_rstack" + ">");
                for (int i = 0; i < progress.pendingGuesses.size(); i++) {
                    PuzzleEntry answer = (PuzzleEntry) progress.pendingGuesses
                            .get(i);
                    xmlBuffer.append("<" + "wg_rstacki" + ">");
                    xmlBuffer.append(buildAnswerXml(answer));
                    xmlBuffer.append("</" + "wg_rstacki" + ">");

                    // Pending guesses are capped at twenty: index 19 is written, then the loop
                    // stops.
                    if (i >= 19) {
                        break;
                    }
                }
                xmlBuffer.append("</" + "wg_rstack" + ">");
            }
        }

        return xmlBuffer.toString();
    }

    /**
     * Builds the message announcing one reply to all: action reply, notify all, the current round
     * id and the reply fields. Whether profiles are written in full or as references depends on
     * the id list left in context by the last detailed buildWagerXml.
     */
    public String buildReplyXml(PuzzleEntry winner) {
        final StringBuffer xmlBuffer = new StringBuffer();

        xmlBuffer.append("<" + "wg_action" + ">" + "reply" + "</"
                + "wg_action" + ">");
        xmlBuffer.append("<" + "wg_notify" + ">" + "all" + "</"
                + "wg_notify" + ">");

        final WordGameManager progress = (WordGameManager) target;
        xmlBuffer.append("<" + "wg_id" + ">" + progress.round.serial + "</"
                + "wg_id" + ">");

        xmlBuffer.append(buildAnswerXml(winner));

        return xmlBuffer.toString();
    }

    /**
     * Reads one reply or winner element. A non-null model is used as given; otherwise
     * parseWagerProfile resolves the profile against the whole message. The diamond count and id
     * are read in both modes, while ignoreAnswer, used for winners, skips the answer text and
     * flags. A numeric tag that is present but not numeric throws NumberFormatException to the
     * caller.
     */
    public PuzzleEntry parseAnswerXml(final String aMediaSource, final Member model, final String winnerM, final boolean ignoreAnswer) {
        PuzzleEntry reply = new PuzzleEntry();
        reply.model = model == null ? parseWagerProfile(aMediaSource, winnerM) : model;

        String value = AppUtils.extractTag(0, winnerM, "wg_wdiamond");
        if (!AppUtils.isBlank(value)) {
            reply.count = Integer.parseInt(value);
        }

        value = AppUtils.extractTag(0, winnerM, "wg_id");
        if (!AppUtils.isBlank(value)) {
            reply.timestamp = Long.parseLong(value);
        }

        if (!ignoreAnswer) {
            reply.text = AppUtils.extractTag(0, winnerM,
                    "wg_manswer");

            // Boolean.valueOf yields false for a missing or non-true tag, so absent flags read as
            // false.
            reply.hidden = Boolean.valueOf(AppUtils
                    .extractTag(0, winnerM,
                            "wg_swinner"));

            // The winner flag is read only for an entry not marked wg_swinner. A hidden entry
            // keeps the default selected value of a new PuzzleEntry.
            if (!reply.hidden) {
                reply.selected = Boolean.valueOf(AppUtils.extractTag(0, winnerM,
                        "wg_winner"));
            }

            value = AppUtils.extractTag(0, winnerM, "wg_hideclue");
            if (!AppUtils.isBlank(value)) {
                reply.locked = Boolean.parseBoolean(value);
            }

            reply.pending = Boolean.valueOf(AppUtils.extractTag(0, winnerM,
                    "wg_loser"));
            reply.label = AppUtils.extractTag(0, winnerM,
                    "wg_rtype");
            value = AppUtils.extractTag(0, winnerM, "wg_tryCount");
            if (!AppUtils.isBlank(value)) {
                reply.attempts = Integer.parseInt(value);
            }

            // wg_rtime is read only while the puzzle game is active. This mirrors buildAnswerXml,
            // which writes it only then, and only for a positive priority.
            if (((PuzzleGame) source).active) {
                value = AppUtils.extractTag(0, winnerM, "wg_rtime");
                if (AppUtils.hasValue(value)) {
                    reply.priority = Integer.parseInt(value);
                }
            }
        }

        return reply;
    }

    /**
     * Parses a versus announcement, returning null when there is no vs element or its action is
     * not "new". The time, both diamond counts and both gift counts are required numbers, so a
     * missing or non-numeric one throws NumberFormatException. The guest profile id and battle id
     * are optional. The guest and self sender lists come from repeated gsender and ssender blocks,
     * and may be empty.
     */
    public TimerState parseVersusXml(final String pageUrl) {
        String current = "vs";
        final String messageXml = AppUtils.extractTag(0, pageUrl, current);
        if (AppUtils.isBlank(messageXml)) {
            return null;
        }

        final String versusAction = AppUtils
                .extractTag(0, messageXml, "vs_action");
        if (!"new".equals(versusAction)) {
            return null;
        }

        final TimerState timerData = new TimerState();
        final int time = Integer
                .parseInt(AppUtils.extractTag(0, messageXml, "time"));
        timerData.time = time;

        final int gpt1 = Integer.parseInt(AppUtils.extractTag(
                0, messageXml, "gdcnt"));
        timerData.guestDiamonds = gpt1;

        final int gpt2 = Integer.parseInt(AppUtils.extractTag(
                0, messageXml, "sdcnt"));
        timerData.selfDiamonds = gpt2;

        current = "gprofileid";
        String value = AppUtils.extractTag(0, messageXml, current);
        if (!AppUtils.isBlank(value)) {
            timerData.guestProfileId = Long
                    .parseLong(value);
        }

        current = "vs_bid";
        value = AppUtils.extractTag(0, messageXml, current);
        if (!AppUtils.isBlank(value)) {
            timerData.battleId = Long.parseLong(value);
        }

        current = "bstatus";
        value = AppUtils.extractTag(0, messageXml, current);
        // As a side effect, the broadcast status goes straight into context, which must then be the
        // room (LiveRoom), whose quality is the versus status.
        if (!AppUtils.isBlank(value)) {
            ((LiveRoom) context).setQuality(Integer.parseInt(value));
        }

        current = "ggcnt";
        timerData.guestGiftCount = Integer.parseInt(AppUtils.extractTag(0, messageXml, current));

        current = "sgcnt";
        timerData.selfGiftCount = Integer.parseInt(AppUtils.extractTag(0, messageXml, current));

        current = "gsender";
        String blockStart = current;

        int index = 0;
        ArrayList<Member> senders = new ArrayList<Member>();
        // Each pass asks AppUtils.extractNextBlock for a gsender block from index and parses it
        // with the vs prefix. A null result ends the list.
        while (true) {
            String blockXml = AppUtils
                    .extractNextBlock(index, messageXml,
                            blockStart);
            if (blockXml == null) {
                break;
            }

            senders.add(AppUtils
                    .parseMember(blockXml, "vs"));
            // index grows by each block's length, so the next search starts past the block just
            // read. The ssender loop below restarts from zero with a fresh list.
            index += blockXml.length();
        }

        timerData.guestSenders = senders;

        blockStart = "ssender";
        index = 0;
        senders = new ArrayList<Member>();
        while (true) {
            String blockXml = AppUtils
                    .extractNextBlock(index, messageXml,
                            blockStart);
            if (blockXml == null) {
                break;
            }

            senders.add(AppUtils
                    .parseMember(blockXml, "vs"));
            index += blockXml.length();
        }

        timerData.selfSenders = senders;

        return timerData;
    }

    /**
     * Loads a wager message into the WordGameManager in target, undoing buildWagerXml. A new
     * PuzzleData is made when createResponse is set or there is no round. Otherwise the current
     * round is updated in place and keeps any field the message lacks, such as tiles when no
     * wg_replies section is present. Each list section is replaced only when its opening tag
     * appears. Required numbers, such as wg_time, and wg_diamond in diamond mode, throw
     * NumberFormatException when missing.
     */
    public void parseWagerXml(final String aMediaSource, final String sourceInfo, final boolean createResponse) {
        final WordGameManager progress = (WordGameManager) target;

        if (createResponse || progress.round == null) {
            progress.round = new PuzzleData();
        }

        String value = AppUtils.extractTag(0, aMediaSource, "wg_id");
        if (!AppUtils.isBlank(value)) {
            progress.round.serial = Long.parseLong(value);
        }

        // A present wg_coin selects coin mode, stores the width and takes the allowed modes from
        // the manager's config. Without it, the diamond amount is read and the allowed modes are
        // cleared. In coin mode wg_diamond is not read, so round.height keeps its earlier value.
        value = AppUtils.extractTag(0, aMediaSource, "wg_coin");
        if (!AppUtils.isBlank(value)) {
            progress.round.width = Integer
                    .parseInt(value);
            SessionController.sAllowedModes = progress.getConfig().modeCode;
        } else {
            progress.round.height = Integer
                    .parseInt(AppUtils.extractTag(0, aMediaSource, "wg_diamond"));
            SessionController.sAllowedModes = null;
        }

        progress.round.name = AppUtils.extractTag(0, aMediaSource,
                "wg_question");
        // Asterisks in the answer become @ before it is stored and split into entries by
        // TextTokenizer, so "a*b" is stored and tokenised as "a@b".
        progress.round.label = AppUtils.extractTag(0, aMediaSource,
                "wg_answer").replace('*', '@');
        progress.round.entries = TextTokenizer
                .tokenize(progress.round.label);

        progress.round.caption = AppUtils.extractTag(0, aMediaSource,
                "wg_answered");
        progress.round.extras = progress.buildMaskedList();

        progress.round.depth = Integer.parseInt(AppUtils.extractTag(0, aMediaSource,
                "wg_time"));

        progress.round.enabled = Boolean.valueOf(AppUtils.extractTag(0, aMediaSource,
                "wg_auto"));
        // The puzzle type comes from the caller's sourceInfo, not from the wg_puzzletype tag that
        // buildWagerXml writes.
        progress.round.hint = sourceInfo;

        value = AppUtils.extractTag(0, aMediaSource, "wg_level");
        if (!AppUtils.isBlank(value)) {
            progress.round.count = Integer
                    .parseInt(value);
        }

        // Puzzle info and both time limits are read only while the puzzle game in source is
        // active, just as they are written only then.
        if (((PuzzleGame) source).active) {

            progress.round.source = AppUtils.extractTag(0, aMediaSource,
                    "wg_puzzleinfo");

            value = AppUtils.extractTag(0, aMediaSource, "wg_iwtime");
            if (!AppUtils.isBlank(value)) {
                progress.roundLimit = Integer.parseInt(value);
            }

            value = AppUtils.extractTag(0, aMediaSource, "wg_cwtime");
            if (!AppUtils.isBlank(value)) {
                progress.round.index = Integer.parseInt(value);
            }
        }

        String blockStart = "<" + "wg_replies" + ">";
        int index = aMediaSource.indexOf(blockStart);
        // A section counts only when its opening tag is found past offset 0. Messages built by
        // buildWagerXml always open with wg_id, so their sections never start at 0. The block
        // search is given the section's offset as its start.
        if (index > 0) {
            progress.round.tiles = new ArrayList<PuzzleEntry>();

            String blockStart1 = "wg_reply";
            while (true) {

                String blockXml = AppUtils.extractNextBlock(index, aMediaSource,
                        blockStart1);
                if (blockXml == null) {
                    break;
                }
                PuzzleEntry safe = parseAnswerXml(aMediaSource, null, blockXml,
                        false);
                progress.round.tiles
                        .add(safe);
                index += blockXml.length();
            }
        }

        blockStart = "<" + "wg_winners" + ">";
        index = aMediaSource.indexOf(blockStart);
        if (index > 0) {
            // Winners are cleared and refilled in the existing list. They are read with
            // ignoreAnswer set, so only their diamond count, id and profile are kept.
            progress.scores.clear();

            String blockStart1 = "wg_winnerm";
            while (true) {
                String blockXml = AppUtils.extractNextBlock(index, aMediaSource,
                        blockStart1);
                if (blockXml == null) {
                    break;
                }
                progress.scores.add(parseAnswerXml(aMediaSource,
                        null, blockXml, true));
                index += blockXml.length();
            }
        }

        blockStart = "<" + "wg_buyers" + ">";
        index = aMediaSource.indexOf(blockStart);
        if (index > 0) {
            ArrayList<PlacementState> safes = new ArrayList<PlacementState>();
            String blockStart1 = "wg_buyer";
            while (true) {
                String blockXml = AppUtils.extractNextBlock(index, aMediaSource,
                        blockStart1);
                if (blockXml == null) {
                    break;
                }
                PlacementState repeat = new PlacementState();
                repeat.row = Integer.parseInt(AppUtils.extractTag(0, blockXml,
                        "wg_index"));
                repeat.column = Integer.parseInt(AppUtils.extractTag(0, blockXml,
                        "wg_price"));
                repeat.piece = parseWagerProfile(aMediaSource, blockXml);

                safes.add(repeat);
                index += blockXml.length();
            }

            progress.round.cells = safes;
        }

        blockStart = "<" + "wg_ustack" + ">";
        index = aMediaSource.indexOf(blockStart);
        if (index > 0) {
            // The ustack section refills completedGuesses, although buildWagerXml builds that
            // section from the on-screen reply buttons.
            progress.completedGuesses.clear();

            String blockStart1 = "wg_ustacki";
            while (true) {
                String blockXml = AppUtils.extractNextBlock(index, aMediaSource,
                        blockStart1);
                if (blockXml == null) {
                    break;
                }
                progress.completedGuesses
                        .push(parseAnswerXml(aMediaSource,
                                null, blockXml, false));
                index += blockXml.length();
            }
        }

        blockStart = "<" + "wg_rstack" + ">";
        index = aMediaSource.indexOf(blockStart);
        if (index > 0) {
            progress.pendingGuesses.clear();

            String blockStart1 = "wg_rstacki";
            while (true) {
                String blockXml = AppUtils.extractNextBlock(index, aMediaSource,
                        blockStart1);
                // return ends the method just as a break would, since this is the last section.
                if (blockXml == null) {
                    return;
                }
                progress.pendingGuesses.push(parseAnswerXml(
                        aMediaSource, null, blockXml, false));
                index += blockXml.length();

            }
        }
    }

    /**
     * Writes the fields of one reply that parseAnswerXml reads back by tag name: answer text,
     * winner, loser, type, try count, hidden clue and diamond count. Neither wg_swinner nor wg_id
     * is written here.
     */
    public String buildAnswerXml(PuzzleEntry winner) {
        final StringBuffer xmlBuffer = new StringBuffer();

        xmlBuffer.append("<" + "wg_manswer" + ">" + winner.text + "</"
                + "wg_manswer" + ">");
        xmlBuffer.append("<" + "wg_winner" + ">" + winner.selected + "</"
                + "wg_winner" + ">");
        xmlBuffer.append("<" + "wg_loser" + ">" + winner.pending + "</"
                + "wg_loser" + ">");
        xmlBuffer.append("<" + "wg_rtype" + ">" + winner.label + "</"
                + "wg_rtype" + ">");
        xmlBuffer.append("<" + "wg_tryCount" + ">" + winner.attempts + "</"
                + "wg_tryCount" + ">");
        xmlBuffer.append("<" + "wg_hideclue" + ">" + winner.locked + "</"
                + "wg_hideclue" + ">");

        xmlBuffer.append("<" + "wg_wdiamond" + ">" + winner.count + "</"
                + "wg_wdiamond" + ">");

        // The reply time is added only in an active puzzle game and only for a positive priority,
        // so a zero priority is never sent.
        if (((PuzzleGame) source).active && winner.priority > 0) {
            xmlBuffer.append("<" + "wg_rtime" + ">" + winner.priority + "</"
                    + "wg_rtime" + ">");
        }

        // The profile goes through buildProfileXml, so it is a wg_uqr reference when its id is
        // already in the list held in context.
        if (winner.model != null) {
            xmlBuffer.append(buildProfileXml(winner.model));
        }

        return xmlBuffer.toString();
    }

    /**
     * Handles a chosen puzzle photo duration for the MediaPickerDialog in source, which
     * ensureSession creates from the broadcast activity in target; context must hold the
     * WordGameManager. A value of zero or less hands the record with id aMediaType to the dialog's
     * listener, switches the panel to mode 2 and returns true. A positive value updates the item's
     * timestamp. When the item is the game's current photo, it also sets that photo's third id to
     * the time aEnabled days from now. Every other path, including a logged error, returns false.
     */
    public boolean sendPuzzleAnswer(final int aEnabled, final Long aMediaType) {
        WordGameManager progress = (WordGameManager) context;
        try {
            ensureSession();
            if (aEnabled <= 0) {

                MediaPickerDialog dialog = (MediaPickerDialog) source;
                ArrayList<Long> ids = new ArrayList<>();
                ids.add(aMediaType);
                CharRecord[] lstRecords = Helpers.collectRecords(dialog.activity, dialog.mediaType, ids);
                // collectRecords must return at least one record here. An empty result throws,
                // which is logged and leads to false.
                dialog.listener.onMediaSelected(lstRecords[0]);
                ((LiveVideoBroadcastActivity) target).screen.getPanelController().setMode(2, true);
                return true;
            }

            ((MediaPickerDialog) source).updateItemTimestamp(aEnabled, aMediaType);

            CharRecord activeRecord = progress.game.currentPhoto;
            if (activeRecord != null && aMediaType.equals(activeRecord.getFirstId())) {
                // Example: aEnabled 3 stores the time three days from now, as computed by
                // DateUtils.addDays.
                progress.game.currentPhoto.setThirdId(DateUtils.addDays(aEnabled).getTime());
                return false;
            }

        } catch (Exception ex) {
            CrashReporter.instance.logError(ex,true);
        }
        return false;

    }

    /**
     * Filters one RGBA frame on the GPU and reads the result into output; it must run on a thread
     * with a current GL context. A pending program in source replaces the current one once. The
     * texture and framebuffer are created on first use, and their storage is reallocated only when
     * the frame size changes. frame and output must each hold width times height times 4 bytes,
     * for example 1,228,800 bytes for 640 by 480.
     */
    public void renderFrame(byte[] frame, int width, int height, ByteBuffer output) {
        RenderOptions pendingProgram = (RenderOptions) source;
        TextureHolder holder = (TextureHolder) target;
        // The previous program is marked uninitialised and its GL program deleted before the new
        // one is initialised. source is then cleared, so the swap happens once per program handed
        // in.
        if (pendingProgram != null) {
            RenderOptions previousProgram = holder.program;
            holder.program = pendingProgram;
            if (previousProgram != null) {
                previousProgram.initialized = false;
                GLES20.glDeleteProgram(previousProgram.programId);
            }
            holder.program.init();
            holder.program.onSizeChanged(width, height);
            source = null;
        }
        holder.program.onSizeChanged(width, height);
        // A zero dimension is rejected before any texture storage is allocated for it.
        if (width == 0 || height == 0) {
            throw new IllegalArgumentException("invalid size of texture");
        }
        // Storage is reallocated only when the size changes. Texture and framebuffer ids of 0 mean
        // not yet created; once created, they are reused for later sizes.
        if (holder.width != width || holder.height != height) {
            if (holder.textureId == 0) {
                holder.textureId = GlUtil.generateTexture(GLES20.GL_TEXTURE_2D);
            }
            if (holder.framebufferId == 0) {
                int[] framebuffers = new int[1];
                GLES20.glGenFramebuffers(1, framebuffers, 0);
                holder.framebufferId = framebuffers[0];
            }
            holder.width = width;
            holder.height = height;
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, holder.textureId);
            // The null data pointer reserves storage of the new size without uploading pixels;
            // each frame is uploaded later with glTexSubImage2D.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, holder.width, holder.height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, holder.framebufferId);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, holder.textureId, 0);
            // An incomplete framebuffer is unbound before the exception, so no broken render
            // target stays bound.
            int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                throw new IllegalStateException(StringMathUtils.appendInt(status, "Framebuffer not complete, status: "));
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        // Upload the frame, run the filter into the framebuffer and read the result back
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, holder.framebufferId);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, holder.textureId);
        GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(frame));
        // The program draws the frame texture into the bound framebuffer, using TextureHolder's
        // shared vertex and texture coordinate buffers.
        holder.program.draw(holder.textureId, TextureHolder.vertexBuffer, TextureHolder.textureBuffer);
        // glReadPixels writes into output from its current position, so the buffer must have
        // enough space remaining.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, output);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Creates the puzzle media dialog on first use, from the broadcast activity that must be in
     * target, so the puzzle helpers can be called in any order.
     */
    public void ensureSession() {
        if ((MediaPickerDialog) source == null) {
            source = new MediaPickerDialog(((LiveVideoBroadcastActivity)target), "media_type_puzzle");
        }

    }

    /**
     * Looks up a recent puzzle record by comparing recordId with the string form of each record's
     * first id. A null id, an empty list, no match or a logged error all return null.
     */
    public CharRecord findRecord(String recordId) {
        ensureSession();
        MediaPickerDialog dialog = (MediaPickerDialog) source;
        try {
            CharRecordList mediaList = SyncManager.getInstance().getRecentItems(dialog.mediaType);
            if (mediaList != null && mediaList.getRecords() != null && mediaList.getRecords().size() > 0) {
                for (CharRecord record : (List<CharRecord>) mediaList.getRecords()) {
                    if (recordId != null && recordId.equals(String.valueOf(record.getFirstId()))) {
                        return record;
                    }
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
        return null;
    }

    /**
     * Returns the local .jpg file for fileName in the puzzle media type's photo location, creating
     * the dialog first if needed.
     */
    public File getPuzzleFile(String fileName) {
        ensureSession();
        return CameraRecorder.getLocalPhotoFile(((MediaPickerDialog) source).mediaType, fileName, ".jpg");
    }

    /**
     * Completion callback. Type 16 hands the items and tile to the timer controller on the UI
     * thread. Type 27 plays the row effects and applies the pending shot. Every other type
     * finishes a tile placement: the cell is deactivated, any rewards in the tile data are granted
     * with an energy animation, queued events run and the recorder is marked finished.
     */
    @Override
    public void onFinished() {

        switch (taskType) {
            case 16:
                try {
                    final GalbeRioRenderer presenter = ((BubbleBoard) context).game.timerController;
                    final ArrayList items = (ArrayList) target;
                    final Tile tile = (Tile) source;
                    // The UiActionTask is posted to the activity's root layout, so it runs on the
                    // UI thread whatever thread onFinished is called on.
                    BaseActivity.getRootLayout(((BroadcastController) presenter.primary).activity)
                            .post(new UiActionTask(presenter, items, tile, null, 8));
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;

            case 27: {
                final BoardEffects effects;
                try {
                    effects = (BoardEffects) target;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }

                final BoardController board = (BoardController) context;
                try {
                    if (effects != null) {
                        // Row effects play before the shot is applied; a null effects object skips
                        // only the animation.
                        BoardController.playRowAnimation(board, effects);
                    }
                    final ShotPlan action = (ShotPlan) source;
                    // The shot is applied only while holding board.lock, as every other path
                    // that applies one does.
                    synchronized (board.lock) {
                        if (action != null) {
                            ((LiveBroadcastController) board.context).eventSink.applyShot(action);
                        }
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            }

            default: {
                final ShareTaskCallback task = (ShareTaskCallback) context;
                // default: context must be a ShareTaskCallback (branch 1: board, cell, target data). If the cell cannot be deactivated,
                // nothing else runs for this placement.
                final BoardController board = (BoardController) task.source;
                final TileCell cell = (TileCell) task.socket;
                try {
                    cell.setActive(false);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }

                final TileData data = (TileData) task.sessionId;
                try {
                    if (!AppUtils.isBlank(data.text)) {
                        // Rewards come as "code-amount" pairs separated by '^'
                        String[] rewards = data.text.split("\\^");
                        // The text is cleared before the rewards are applied, so the same data
                        // does not grant them again.
                        data.text = null;
                        HealingItem[] healingItems = new HealingItem[rewards.length];
                        int total = 0;
                        int slot = 0;
                        for (String reward : rewards) {
                            // Each pair splits on '-'. For "a-3^b-5" with both codes known, the
                            // rewards give 3 and 5 uses, total 8. A pair without an amount throws
                            // ArrayIndexOutOfBoundsException, which is logged and skips the
                            // animation and the queued events.
                            String[] parts = reward.split("-");
                            String code = parts[0];
                            HealingItem match = null;
                            for (HealingItem item : HealingItem.values()) {
                                if (item.code.equals(code)) {
                                    match = item;
                                    break;
                                }
                            }
                            // An unknown code leaves its slot null, but slot still advances, so
                            // each position in healingItems matches the reward at the same
                            // position in the text.
                            if (match != null) {
                                healingItems[slot] = match;
                                // The amount is stored in the matched item's maxUses and added to
                                // total in the same expression.
                                total += match.maxUses = Integer.parseInt(parts[1]);
                            }
                            slot++;
                        }
                        // The cell's total grows by the sum of all matched amounts, 8 in the
                        // example above, before the energy animation starts.
                        cell.total += total;
                        BoardController.playEnergy((BoardController) task.source, cell,
                                app.json.AppUtils2.copyPoint((Point) target), new EventRelay(this, 27), true, healingItems);
                    }

                    // Queued events run for the source point even when the tile carried no
                    // rewards. The recorder is then marked finished, and a DispatchTask built with
                    // 19 is queued on the UI thread.
                    board.triggerQueuedEvents(data, (Point) source, null);
                    ((LiveBroadcastController) board.context).recorder.markFinished();
                    ((LiveBroadcastController) board.context).activity.runOnUiThread(new app.effects.DispatchTask(this, 19));
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            }
        }
    }

    /**
     * Bitmap callback. Type 4 shows the story image and fits it to its parent. Every other type
     * marks the preview view once and schedules a UiTask built with 14 through the live broadcast
     * screen's root view.
     */
    @Override
    public void onBitmapReady(final Bitmap bitmap) {

        switch (taskType) {
            case 4:

                final ImageViewObserver imageView = (ImageViewObserver) target;
                final MediaItemInfo mediaContainer = (MediaItemInfo) source;
                final StoryPageAdapter adapter = (StoryPageAdapter) context;

                try {

                    imageView.setVisibility(View.VISIBLE);
                    imageView.setTag(R.id.context_tag, mediaContainer.cacheKey);

                    // A view with no measured width has not been laid out yet. Fitting is
                    // therefore posted to the view's queue through an AppTask instead of running
                    // at zero width.
                    if (imageView.getMeasuredWidth() > 0) {
                        StoryPlayer.fitBitmapToParent(imageView, bitmap);
                    } else {
                        imageView.post(new AppTask(adapter, 8, imageView, bitmap));
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;

            default:

                final View previewView = (ImageViewObserver) target;

                try {
                    // The tag serves as a once-only guard: after the first bitmap sets it to
                    // "mode-preview", later bitmaps for the same view schedule nothing.
                    if (previewView.getTag() == null) {
                        previewView.setTag("mode-preview");
                        ((LiveBroadcastScreen)context).rootView.postDelayed(new UiTask(this, 14), 1L);
                    }

                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);

                }
                break;
        }
    }


    /**
     * Value callback for the broadcast settings dialog in context. Type 12 stores the minimum
     * coins and refreshes the label in target from the edit text in source, choosing the format
     * string by whether the user is premium. Every other type stores the maximum price and writes
     * twice the value into both edit texts, so 15 shows as 30 in each.
     */
    @Override
    public void setValue(final int value) {

        switch (taskType) {
            case 12:

                try {
                    final BroadcastSettingsDialog holder = (BroadcastSettingsDialog) context;
                    holder.minCoins = value;
                    ((TextView) target).setText(
                            AppUtils.getFormattedString(holder.broadcastActivity,
                                    holder.isPremiumUser() ? R.string.pref_volume_empty_display : R.string.pref_mixer_mute_display,
                                    ((AppCompatEditText) source).getText().toString()));
                } catch (final Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;

            default:

                final BroadcastSettingsDialog holder1 = (BroadcastSettingsDialog) context;

                try {
                    // maxPrice is stored first, so the second edit text can show it doubled as
                    // well.
                    holder1.maxPrice = value;
                    ((AppCompatEditText) target).setText(String.valueOf(Math.round(value * 2)));
                    ((AppCompatEditText) source).setText(String.valueOf(Math.round(holder1.maxPrice * 2.0F)));
                } catch (final Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }

                break;
        }
    }

    /**
     * Playback start callback. Type 11 releases the VideoProcessor2 in context. Type 19 and every
     * other type run a runnable built with 1 on the UI thread of the sharing or media picker
     * activity in context.
     */
    @Override
    public void onPlay() {

        switch (taskType) {
            case 11:
                VideoProcessor2.release((VideoProcessor2) context);
                break;

            case 19:
                DelayedCallbackRunner callbackRunner = new DelayedCallbackRunner(this, 1);
                ((ExternalSharingActivity) context).runOnUiThread(callbackRunner);
                break;

            default:
                CallbackRunnable callbackRunnable = new CallbackRunnable(this, 1);
                ((UMediaPickerActivity)context).runOnUiThread(callbackRunnable);
                break;
        }

    }

    /**
     * Drops the cached entry keyed by the string in source, then reports failure to the
     * LoadCallback in target. If removing the entry throws, the failure callback is not reached
     * and the error is only logged.
     */
    @Override
    public void onError() {

        try {
            LocationCache.removeCache((String) source);
            ((LoadCallback)target).onFailed();
        } catch (final Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Asks the BubbleAnimator in context to remove the bubble view held in target and pass it on
     * to the callback in source.
     */
    @Override
    public void onEvent(TaskHandler handler) {
        final EventCallback callback = (EventCallback) source;
        final TaskHandler next = (TaskHandler) target;

        try {
            ((BubbleAnimator) context).removeBubbleView(next, callback);
        } catch (Exception ex) {
            // If removal throws, the callback is called directly with the same handler, so the
            // event chain still continues; the error is logged after it.
            callback.onEvent(next);
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Deletes the GL texture and framebuffer of the TextureHolder in target, and must run on the
     * GL thread. GL ignores ids that are still 0, and a null holder does nothing.
     */
    public void releaseTextures() {
        try {
            TextureHolder holder = (TextureHolder) target;
            if (holder != null) {
                GLES20.glDeleteTextures(1, new int[]{holder.textureId}, 0);
                GLES20.glDeleteFramebuffers(1, new int[]{holder.framebufferId}, 0);
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Progress callback that turns absolute progress values into increments. Each branch subtracts
     * the last value it saw and stores the new one. A negative step, such as a restart from 0.9 to
     * 0.1, is clamped to 0, so the bar never moves back.
     */
    @Override
    public void onProgress(final float value) {

        switch (taskType) {
            case 11:
                try {
                    VideoProcessor2 processor = (VideoProcessor2) context;
                    ProgressDialogHelper progressDialog = processor.dialog;
                    if (progressDialog != null) {
                        // Example: lastProgress 0.3 and value 0.45 give a step of 0.15, added as
                        // 1.5 because of the factor of ten. This branch calls the dialog directly
                        // on the calling thread.
                        float progress = value - processor.lastProgress;
                        processor.lastProgress = value;
                        if (progress < 0) {
                            progress = 0;
                        }

                        progressDialog.addProgress(progress * 10.0F);
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;

            case 19:
                try {
                    final ProgressDialogHelper helper = (ProgressDialogHelper) source;

                    if (helper != null) {
                        ExternalSharingActivity sharingActivity = (ExternalSharingActivity) this.context;
                        float progress = value - sharingActivity.progress;
                        sharingActivity.progress = value;
                        float progress1 = progress;
                        if (progress1 < 0) {
                            progress1 = 0;
                        }

                        // The sharing and picker branches post the raw step to the UI thread
                        // through ProgressUpdateTask, built with 3 here and 4 below, without the
                        // factor of ten used for type 11.
                        sharingActivity.runOnUiThread(new ProgressUpdateTask(this, progress1, 3));
                    }
                } catch (final Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;

            default:

                try {
                    final ProgressDialogHelper helper = (ProgressDialogHelper) source;

                    if (helper != null) {
                        UMediaPickerActivity mediaPickerActivity = (UMediaPickerActivity) context;
                        float progressTmp = value - mediaPickerActivity.progress;
                        mediaPickerActivity.progress = value;
                        float progressPercent = progressTmp;
                        if (progressPercent < 0) {
                            progressPercent = 0;
                        }
                        mediaPickerActivity.runOnUiThread(new ProgressUpdateTask(this, progressPercent, 4));
                    }
                } catch (final Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
        }
    }

    /**
     * Posts an ExportResultTask built with 0 to the session activity's UI thread; the parameters
     * are not passed on.
     */
    @Override
    public void onSuccesfull(final Object... aParams) {
        ((CurrentSession) context).activity.runOnUiThread(new ExportResultTask(this, 0));
    }

    /**
     * Failure counterpart of onSuccesfull, posting an ExportResultTask built with 1.
     */
    @Override
    public void onFailed(final Object... aParams) {
        ((CurrentSession) context).activity.runOnUiThread(new ExportResultTask(this, 1));
    }

    /**
     * Adapts a single-result callback to the varargs LoadCallback in target by wrapping the result
     * in a one-element array.
     */
    @Override
    public void onSuccess(Object result) {
        Object[] params = {result};
        ((LoadCallback) target).onSuccesfull(params);
    }

    /**
     * Completion callback. Type 11 hands the exported file on to the next edit job. Type 19 and
     * the default open the media editor from the sharing or picker activity, then run a follow-up
     * runnable built with 0 on the UI thread. Type 20 retries a login.
     */
    @Override
    public void onDone() {

        switch (taskType) {
            case 11:
                try {
                    EditJob editJob = ((EditJob) target);
                    // The export's output file becomes the job's source file before processJob
                    // receives the job.
                    editJob.sourceFile = ((VideoExportSpec) source).outputFile;
                    ((VideoProcessor2) context).processJob(editJob);

                } catch (final Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;

            case 19:
                final ExternalSharingActivity activity = (ExternalSharingActivity) context;
                try {
                    ExternalSharingActivity.openMediaEdit(activity, (ClipList) target);
                    activity.runOnUiThread(new DelayedCallbackRunner(this, 0));
                } catch (final Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;

            case 20:
                // The pending flag is cleared before login is called. login receives the two
                // strings held in target and source, together with the login activity in context.
                VersusRoundController mainGlobals = MainActivity.appState;
                ((LoginManager) mainGlobals.loginManager).isRequestPending = false;

                LoginManager loginManager = (LoginManager) mainGlobals.loginManager;
                loginManager.login((String)target,(String)source,(LoginActivity) context,false);
                break;

            default:

                final UMediaPickerActivity mediaPickerActivity = (UMediaPickerActivity) context;
                try {
                    mediaPickerActivity.mediaListener.launchMediaEdit((ClipList) target);

                    mediaPickerActivity.runOnUiThread(new CallbackRunnable(this, 0));

                } catch (final Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
        }
    }

    /**
     * Enqueues a download with a completion notification and returns its DownloadManager id. With
     * a MultiCallback, the file goes to the public Downloads directory and a timer polls the
     * download every two seconds. Without one, the manager's default location is used and no timer
     * runs. Any timer from an earlier call on this handler is cancelled first. A completion
     * receiver is registered on currentActivity, exported only when the top activity is
     * MainActivity.
     */
    public long enqueueDownload(BaseActivity currentActivity, String fileUrl, final LoadCallback callback,
                                final MultiCallback multiCallback,
                                final String notiTitle,
                                final String notiDesc) {

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl))
                .setTitle(notiTitle)
                .setDescription(notiDesc)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        if (multiCallback != null) {
            String fileName = null;
            // The file name is everything after the last slash, kept only when it contains .apk;
            // otherwise the package name plus .apk is used. A URL ending in /app-v2.apk saves
            // app-v2.apk. A URL ending in a slash gives an empty name and falls back.
            int fileNameIndex = fileUrl.lastIndexOf("/") != -1 ? fileUrl.lastIndexOf("/") + 1 : -1;
            if (fileNameIndex != -1) {
                fileName = fileUrl.substring(fileNameIndex);
            }

            if (fileName == null || !fileName.contains(".apk")) {
                fileName = currentActivity.getPackageName() + ".apk";
            }
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        }

        request.allowScanningByMediaScanner();
        final DownloadManager downloadManager = (DownloadManager) currentActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        final long downloadID = downloadManager.enqueue(request);
        final Long dID = downloadID;

        // source holds the polling Timer between calls, so at most one timer per handler polls at
        // a time. It is cancelled and cleared even when the new download has no MultiCallback.
        Timer timer = (Timer) source;
        if (timer != null) {
            timer.cancel();
            source = null;
        }

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadID);
        if (multiCallback != null) {
            timer = new Timer();
            source = timer;
            // The first poll runs after 2000 ms, then every 2000 ms until the timer is cancelled.
            timer.scheduleAtFixedRate(new DispatchTask(downloadManager,
                    query, multiCallback), 2000, 2000);
        }

        // The receiver is given the id, manager, query and callback for this download, and is
        // registered for ACTION_DOWNLOAD_COMPLETE.
        DownloadCompletionReceiver receiver = new DownloadCompletionReceiver(this,
                dID, downloadManager, query, callback);

        final BaseActivity activity = ActivityTracker.getTopActivity();
        currentActivity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                activity instanceof MainActivity ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        return downloadID;
    }

    /**
     * Action callback. Type 3 copies the temporary media file in target into public storage, under
     * a folder named after the app; the letter in source picks the directory and MIME type. Every
     * other type restarts the live broadcast screen with the configuration from the ItemPayload in
     * target, started from the MainActivity in source.
     */
    @Override
    public void onAction() {

        switch (taskType) {
            case 3: {
                final String tempPath = (String) source;
                final File tempFile = (File) target;

                InputStream inputStream;
                String fileName;
                String directoryName;
                String mimeType;
                Uri mediaContentUri;
                int sdkVersion;
                try {
                    // The temporary file's modified time is set to now before it is copied.
                    tempFile.setLastModified(DateUtils.currentTimeMillis());

                    // The new name is the part before the first dot, plus "_" and a generated id,
                    // so clip.v1.mp4 becomes clip_ followed by the id. A name with no dot makes
                    // substring throw; that is logged and nothing is saved.
                    fileName = tempFile.getName().substring(0, tempFile.getName().indexOf(".")) + "_" +
                            DateUtils.generateId();

                    inputStream = null;
                    // G and P go to DCIM as GIF or JPEG images, V to Movies as MP4 video, and A to
                    // Podcasts as MP4 audio.
                    if ("G".equals(tempPath)) {

                        directoryName = Environment.DIRECTORY_DCIM;
                        mimeType = "image/gif";

                        mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("P".equals(tempPath)) {

                        directoryName = Environment.DIRECTORY_DCIM;
                        mimeType = "image/jpeg";

                        mediaContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("V".equals(tempPath)) {

                        directoryName = Environment.DIRECTORY_MOVIES;
                        mimeType = "video/mp4";

                        mediaContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("A".equals(tempPath)) {

                        directoryName = Environment.DIRECTORY_PODCASTS;
                        mimeType = "audio/mp4";

                        mediaContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        // Any other letter leaves the directory, MIME type and collection null.
                        directoryName = null;
                        mimeType = null;
                        mediaContentUri = null;
                    }

                    sdkVersion = Build.VERSION.SDK_INT;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }

                final BaseActivity currentActivity = (BaseActivity) context;
                try {
                    OutputStream outputStream;
                    File destFile;
                    // From Android 10, the file is inserted through MediaStore with name, type and
                    // relative path, which creates its media entry. Earlier versions write into
                    // the public directory directly and scan the file afterwards.
                    if(sdkVersion >= Build.VERSION_CODES.Q)
                    {
                        ContentResolver contentResolver = currentActivity.getContentResolver();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, directoryName + File.separator + ApplicationExt.getInstance().appName);

                        outputStream = contentResolver.openOutputStream(contentResolver.insert(mediaContentUri, contentValues));
                        destFile = null;
                    } else {
                        // On older versions the copy keeps the temporary file's own name, not the
                        // generated one, and the app folder is created when missing.
                        String storyFileLocation = Environment.getExternalStoragePublicDirectory(directoryName).toString() + File.separator + ApplicationExt.getInstance().appName;
                        File dir = new File(storyFileLocation);
                        if (!dir.exists())
                            dir.mkdir();
                        destFile = new File(storyFileLocation, tempFile.getName());
                        outputStream = new FileOutputStream(destFile);
                    }

                    // Transfer bytes from in to out
                    try {
                        inputStream = new FileInputStream(tempFile);
                        byte[] buffer = new byte[1024*4];

                        int read;
                        // Copies in 4 KB chunks; the output is flushed before both streams are
                        // closed in the finally block.
                        while ((read = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, read);
                        }
                        outputStream.flush();
                    } finally {
                        try{
                            outputStream.close();
                            inputStream.close();
                        }catch(Exception except)
                        {
                            except.printStackTrace();
                        }
                    }

                    // Only the pre-Android 10 path needs a media scan, since MediaStore already
                    // holds the inserted entry.
                    if (destFile != null) {
                        MediaScannerConnection.scanFile(currentActivity,
                                new String[]{destFile.getAbsolutePath()},
                                new String[]{mimeType},
                                new MediaScanListener());
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            }

            default:

                try {

                    // Any running live broadcast activity is finished before the new one is
                    // started.
                    final BaseActivity activity = ActivityTracker.findActivity(LiveVideoBroadcastActivity.class);
                    if (activity != null) {
                        activity.finish();
                    }

                    // The fragment's context is null once it is detached, and the top activity is
                    // used instead.
                    Context parentActivity = ((StreamFragment) context).getContext();
                    parentActivity = parentActivity == null ? ActivityTracker.getTopActivity() : parentActivity;

                    Intent intent = new Intent(parentActivity, LiveVideoBroadcastActivity.class);
                    intent.putExtra("MEMBER_BROADCAST_TYPE", 1);

                    // The payload's data is parsed into the stream configuration, the broadcasting
                    // protocol and the broadcastable groups. The configuration is stored only when
                    // present, and the groups go into the shared handler's map.
                    PayloadWrapper firstItems = app.json.AppUtils.parseConfigResponse(((ItemPayload) target).getData());

                    if(firstItems.getPayload() != null){
                        AppSession.instance.userProfile.setStreamConfig(firstItems.getPayload());
                    }

                    intent.putExtra("BROADCASTING_PROTOCOL", firstItems.getKind());
                    ((HashMap) getInstance().target).put("BROADCASTABLE_GROUPS", firstItems.getChildren());

                    ((MainActivity) source).startActivity(intent);

                } catch (final Throwable th) {
                    CrashReporter.instance.logError(th, true);
                }
                break;
        }
    }

    /**
     * Action failure callback. Type 3 stays silent; every other type shows a toast through the
     * MainActivity held in the shared handler's context.
     */
    @Override
    public void onActionFailed() {

        switch (taskType) {
            case 3:
                break;

            default:
                ((MainActivity) getInstance().context).showToast(2131952891);
                break;
        }
    }

    /**
     * Clears limit B in the record's category settings and resets the header text to "+ " followed
     * by the friends string. It then reloads the relation list from page 0, unless the header's
     * tag is "noupdate".
     */
    @Override
    public void onReset() {

        final TextView headerText = (TextView) source;

        try {
            ((TimedRecord) target).getCategory().getLimitSettings().setLimitB(null);
            headerText.setText("+ " + AppUtils.getString(R.string.friends));

            if("noupdate".equals(headerText.getTag())){
                return;
            }

            final RelationListLoader loader = (RelationListLoader) context;

            loader.loadPage(0);

        }catch(Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onRefresh() {

        final int actionType = taskType;
    }

    /**
     * Drawable callback for GIF overlays. Type 6 adds the view at the container's origin, type 9
     * adds a gift animation sized to the drawable, and every other type plays the survived
     * animation on the board.
     */
    @Override
    public void onDrawableReady(final Drawable externalDrawable) {

        switch(taskType) {

            case 6:

                final GifImageView gifImageView2 = (GifImageView) source;

                try {
                    ViewHelper.addViewQuietly((ViewGroup) target, gifImageView2);
                    gifImageView2.setX(0.0F);
                    gifImageView2.setY(0.0F);

                    // The follow-up TaskRunnable built with 25 is posted to the GIF view, so it
                    // runs after the view has been added.
                    gifImageView2.post(new TaskRunnable(this, 25));

                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;

            case 9:

                final UiTask wrapper = (UiTask) context;
                final GifImageView gifImageView1 = (GifImageView) source;

                try {
                    // An event with id 109 is tracked before the view is added. If adding the view
                    // fails, the branch stops without sizing it.
                    AppUtils.trackEvent(109);
                    ViewHelper.addViewQuietly(((RelativeLayout) target), gifImageView1);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex,false);
                    return;
                }

                // The view is sized from the drawable's intrinsic size, then placed at a fifth of
                // the container's y position, so a y of 1000 puts it at 200.
                final StreamTask task = ((StreamTask) wrapper.payload);
                try {
                    LiveGiftAnimator.sizeGifView(task.controller, gifImageView1, externalDrawable.getIntrinsicWidth(),
                            externalDrawable.getIntrinsicHeight(), task.streamKey);

                    gifImageView1.setY((int)Math.round(AppUtils.getViewPoint((RelativeLayout) target).y
                            * 0.2));
                    // The drawable is passed along in a UiTask built with 26 and posted to the GIF
                    // view.
                    gifImageView1.post(new UiTask(this,externalDrawable,26));
                    return;

                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                }
                return;

            default:

                try {
                    // default: the drawable must be a GifDrawable and context a
                    // ImageLoadCallbackImpl (board owner, cell target). It animates from the target point to the source point.
                    final GifDrawable drawable = (GifDrawable) externalDrawable;

                    final ImageLoadCallbackImpl callback = (ImageLoadCallbackImpl) context;

                    BoardController.playSurvived((BoardController) callback.owner,
                            (TileCell) callback.target, drawable, (Point) target, (Point) source, new EventRelay(this, 26));
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;

        }
    }

}
