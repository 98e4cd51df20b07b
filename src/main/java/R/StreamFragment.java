/*
 * Shows one tab of live broadcasts in a grid and wires the activity's start and group-list
 * buttons. The view is built once and cached. Loading is driven by visibility: when the tab
 * becomes visible, broadcasts load at once if the view exists; otherwise pendingLoad is set and
 * onViewCreated loads them. Loading lazily creates one LiveBroadcastPresenter per fragment, using
 * the tab's streamType after mapStreamType translates it. As a ResultListener, request code 104
 * first builds a stream URL in onPreExecute, then requests media permissions in onPostExecute when
 * the returned payload is enabled.
 */
package R;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ItemPayload;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.dialog.TaskRunnable;
import app.net2.ResultListener;
import app.streaming.mux.TaskHandler;
import app.ui.AttachListener;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;

import net.midezo.yasea.SrsEncoder;

public class StreamFragment extends Fragment implements ResultListener {
    public FloatingActionButton groupListButton;
    public MainActivity activity;
    public int streamType;
    // set when the fragment became visible before its view existed
    public boolean pendingLoad = false;
    public GridView gridView = null;
    public FloatingActionButton startButton;
    public View rootView = null;
    public LiveBroadcastPresenter presenter = null;
    public ViewGroup controlsContainer;

    public static String buildStreamUrl(Context context, Long streamerId) {
        if (context == null) {
            // A null context falls back to the top tracked activity.
            context = ActivityTracker.getTopActivity();
        }

        // For streamer 42 on a 5000 kbps uplink this gives the base string followed by
        // "?mainStreamerId=42&upSpeedKbps=5000&hevc=true" or "&hevc=false".
        StringBuilder builder = (new StringBuilder()).append(AppUtils.getString(2131953124));
        builder.append("?mainStreamerId=").append(streamerId);
        builder.append("&upSpeedKbps=");
        int upSpeedKbps;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network this chain can fail, for example when the capabilities object
            // is null.
            upSpeedKbps = manager.getNetworkCapabilities(manager.getActiveNetwork()).getLinkUpstreamBandwidthKbps();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            // A failed lookup is reported as -1 rather than aborting the URL.
            upSpeedKbps = -1;
        }
        builder.append(upSpeedKbps);
        builder.append("&hevc=").append(SrsEncoder.isHevcSupported());
        return builder.toString();
    }

    // Maps a tab position to the broadcast list type, which differs between app packages.
    public static int mapStreamType(int streamType) {
        // When the running package name matches this literal, every input comes back unchanged:
        // case 2 falls through to the default.
        if ("com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName())) {
            switch (streamType) {
                case 0:
                    streamType = 0;
                    return streamType;
                case 1:
                    streamType = 1;
                    return streamType;
                case 2:
                    streamType = 2;
                default:
                    return streamType;
                case 3:
                    streamType = 3;
                    return streamType;
            }
        } else {
            // Here 0, 1 and 2 break out to the final return as 4, 5 and 6. 3 gives 7, 4 gives 10,
            // 5 gives 8, 6 gives 3, 7 gives 9, and anything else is unchanged.
            switch (streamType) {
                case 0:
                    streamType = 4;
                    break;
                case 1:
                    streamType = 5;
                    break;
                case 2:
                    streamType = 6;
                    break;
                case 3:
                    streamType = 7;
                    return streamType;
                case 4:
                    return 10;
                case 5:
                    return 8;
                case 6:
                    return 3;
                case 7:
                    return 9;
                default:
                    return streamType;
            }
        }

        return streamType;
    }

    public final void loadBroadcasts() {
        // Without a grid there is nowhere to show results, so nothing loads.
        if (this.gridView != null) {
            try {
                if (this.rootView != null) {
                    this.groupListButton.setVisibility(View.GONE);
                    // The group-list button stays visible only for mapped type 3, so on the other
                    // package tab 6 shows it.
                    if (mapStreamType(this.streamType) == 3) {
                        this.groupListButton.setVisibility(View.VISIBLE);
                    }
                }

                InlinePreviewManager.getInstance().dismissOverlay(null);
                if (this.presenter == null) {
                    // Created once and then reused, so the list type stays fixed at the value from
                    // the first load.
                    this.presenter = new LiveBroadcastPresenter(this.gridView, mapStreamType(this.streamType));
                }
                LiveBroadcastPresenter presenter = this.presenter;
                presenter.resetPaging();
                // Paging is reset before page 0 and the first-page reload, so each visible tab
                // starts from the top.
                presenter.loadPage(0);
                presenter.reloadFirstPage("broadcastlist", String.valueOf(presenter.listType), null);
            } catch (Throwable e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Later calls return the cached view instead of inflating again.
            if (this.rootView == null) {
                this.activity = (MainActivity) TaskHandler.getInstance().context;
                View layoutVideo = inflater.inflate(2131558544, container, false);
                this.rootView = layoutVideo;
                this.gridView = layoutVideo.findViewById(2131362470);
                // The controls belong to the activity, not this fragment, so each tab rebinds the
                // same buttons.
                this.controlsContainer = this.activity.findViewById(2131362348);
                this.controlsContainer.setVisibility(View.INVISIBLE);
                // The container is hidden first; a task posted 100 ms later runs with code 29.
                this.controlsContainer.postDelayed(new TaskRunnable(this, 29), 100L);
                this.startButton = this.controlsContainer.findViewById(2131364625);
                this.rootView.addOnAttachStateChangeListener(new AttachListener(this, 2));
                this.startButton.setVisibility(View.VISIBLE);
                this.startButton.setOnClickListener(new StreamButtonListener(this, 0));
                this.groupListButton = this.controlsContainer.findViewById(2131362478);
                this.groupListButton.setOnClickListener(new StreamButtonListener(this, 1));
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
        // If setup threw before rootView was set, this returns null.
        return this.rootView;
    }

    @Override
    public final void onPostExecute(MainActivity activity, int requestCode, ItemPayload itemPayload) {
        // Permission handling continues in TaskHandler with code 7, which carries the payload and
        // activity.
        if (requestCode == 104 && itemPayload.isEnabled()) {
            ((MainActivity) TaskHandler.getInstance().context).requestPermission(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS"}, new TaskHandler(this, 7, itemPayload, activity));
        }
    }

    @Override
    public final String onPreExecute(MainActivity activity, int requestCode, Object... args) {
        String result = null;
        if (requestCode == 104) {
            Context context = this.getContext();
            // Any request code other than 104 yields null.
            result = buildStreamUrl(context, AppSession.instance.currentUser.getId());
        }

        return result;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.pendingLoad) {
            loadBroadcasts();
            // Cleared after loading so a later onViewCreated does not load again.
            this.pendingLoad = false;
        }

    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Each time the tab becomes visible with a view, the list reloads from page 0.
            if (this.rootView != null) {
                loadBroadcasts();
            } else {
                this.pendingLoad = true;
            }
        }
    }
}
