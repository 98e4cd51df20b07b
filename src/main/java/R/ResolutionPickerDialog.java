/*
 * Shows a dialog for choosing a preview resolution, a quality level and a bitrate for a live
 * broadcast, backed by a StreamConfig stored in a static field. onCreateDialog inflates the
 * layout, builds that config from the user's profile the first time, checks the matching quality
 * radio button, and then fills the resolution list and the bitrate field. Clicking a row records
 * the width and height and stores them on the hosting activity's BroadcastController. The static
 * onResolutionConfirmed restarts that controller's preview. Both the resolution updates and the
 * restart only happen when the host is a LiveVideoBroadcastActivity.
 */
package R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import app.broadcast.VideoRendererRegistry;
import app.ui4.AppSession;
import app.deviceinfo.CrashReporter;
import app.dialog.DialogActionListener;
import app.deviceinfo.AppUtils;
import app.json.AppUtils2;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.model.StreamConfig;

import java.util.ArrayList;
import java.util.List;

public class ResolutionPickerDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Static, so the quality settings persist across dialog instances and are only built from the
     * profile while the field is still null.
     */
    public static StreamConfig qualityConfig;
    /**
     * Set by onItemClick only when the picked size differs from the current one; nothing in this
     * class sets it back to false.
     */
    public boolean changed = false;

    /**
     * The selection in pixels: first taken from the pair AppUtils2.getSizeInRange returns in
     * populateResolutions, then replaced on each list click.
     */
    public int selectedWidth;
    public int selectedHeight;

    public ListView resolutionList;
    public AppCompatEditText bitrateField;
    public final ResolutionListAdapter resolutionAdapter = new ResolutionListAdapter(this);

    /**
     * In WebRTC mode it stops the current user's viewer through the renderer registry; otherwise
     * it stops the controller's preview. Either way startPreview then runs, so the preview
     * restarts with whatever previewResolution setResolution stored last.
     */
    public static void onResolutionConfirmed(ResolutionPickerDialog dlg) {
        if (dlg.getActivity() instanceof LiveVideoBroadcastActivity) {
            LiveVideoBroadcastActivity liveActivity = (LiveVideoBroadcastActivity) dlg.getActivity();
            BroadcastController broadcastController = liveActivity.getController();
            // This dereference sits outside the try block, so a null controller throws a
            // NullPointerException to the caller instead of being logged.
            broadcastController.getClass();
            try {
                if (broadcastController.liveActivity.webRtcMode) {
                    VideoRendererRegistry vrr = VideoRendererRegistry.getInstance();
                    vrr.stopViewer(AppSession.instance.currentUser.getUserId(), false);
                } else {
                    broadcastController.stopPreview();
                }

                broadcastController.startPreview();
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    /**
     * The quality level lives in the config's audio encoder field: "low" hides the hint, and any
     * other value, including null, shows a fixed string.
     */
    public static void updateQualityHint(View parent, StreamConfig streamConfig) {
        AppCompatTextView qualityHint = parent.findViewById(2131362761);
        if ("low".equals(streamConfig.getAudioEncoder())) {
            qualityHint.setVisibility(View.GONE);
        } else {
            qualityHint.setVisibility(View.VISIBLE);
            qualityHint.setText(AppUtils.getString(2131952072));
        }
    }

    /**
     * The resolution is always stored on the controller. It is only pushed to the publisher
     * outside WebRTC mode, where a publisher failure is printed but the stored value stays.
     */
    public final void setResolution(IntPair resolution) {
        if (getActivity() instanceof LiveVideoBroadcastActivity) {
            LiveVideoBroadcastActivity liveActivity =
                    (LiveVideoBroadcastActivity) getActivity();
            BroadcastController controller = liveActivity.getController();
            controller.getClass();
            try {
                controller.previewResolution = resolution;
                if (!controller.liveActivity.webRtcMode) {
                    try {
                        controller.publisher.setPreviewResolution(resolution.first, resolution.second);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    /**
     * Copies every adapter entry into a list of Size objects, then asks AppUtils2.getSizeInRange
     * for a pair based on the profile's preview width and height. When a pair comes back, it
     * becomes the selection, is pushed through setResolution, and the adapter is told to redraw.
     * The bitrate field is filled from the config whether or not a pair was found.
     */
    public final void populateResolutions(StreamConfig streamConfig) {
        List<Size> sizes = new ArrayList<>();
        int j = 0;
        // The loop ends only through the return once j reaches the adapter's size; an empty
        // adapter passes an empty list to getSizeInRange.
        while (true) {
            ResolutionListAdapter adapter = this.resolutionAdapter;
            if (j >= adapter.items.size()) {
                IntPair pair = AppUtils2.getSizeInRange(
                        getActivity(),
                        sizes,
                        AppSession.instance.userProfile.getStreamConfig().getPreviewWidth(),
                        AppSession.instance.userProfile.getStreamConfig().getPreviewHeight());
                if (pair != null) {
                    this.selectedWidth = pair.first;
                    this.selectedHeight = pair.second;
                    setResolution(pair);
                    streamConfig.setCameraIndex(this.selectedWidth);
                    adapter.notifyDataSetChanged();
                }
                this.bitrateField.setText(String.valueOf(streamConfig.getMaxBitrate()));
                return;
            }
            IntPair item = adapter.getItem(j);
            sizes.add(new Size(item.first, item.second));
            j++;
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Style 1 is DialogFragment.STYLE_NO_TITLE.
        setStyle(1, 2132018019);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The positive button's listener is the DialogActionListener from app.dialog, not the one
        // in this package, and it receives this fragment with code 12.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 2132017570)
                        .setPositiveButton(
                                AppUtils.getString(2131952469),
                                new DialogActionListener(this, 12));

        View layout = getActivity().getLayoutInflater().inflate(2131558718, null);
        this.resolutionList = (ListView) layout.findViewById(2131363164);
        this.resolutionList.setAdapter(this.resolutionAdapter);
        this.resolutionList.setOnItemClickListener(this);
        // Mode 1 is ListView.CHOICE_MODE_SINGLE, so at most one row is checked.
        this.resolutionList.setChoiceMode(1);
        this.bitrateField = (AppCompatEditText) layout.findViewById(2131362763);
        RadioGroup qualityGroup = (RadioGroup) layout.findViewById(2131364463);
        // Builds the shared config once: quality starts at "low", and the preview size, video
        // height, camera index, bitrate, beauty flag and stream URLs are copied from the profile's
        // config. Later dialogs reuse this object as it is.
        if (qualityConfig == null) {
            StreamConfig streamConfig = new StreamConfig();
            qualityConfig = streamConfig;
            StreamConfig userConfig =
                    AppSession.instance.userProfile.getStreamConfig();
            streamConfig.setAudioEncoder("low");
            streamConfig.setPreviewHeight(userConfig.getPreviewHeight());
            streamConfig.setPreviewWidth(userConfig.getPreviewWidth());
            streamConfig.setVideoHeight(userConfig.getVideoHeight());
            streamConfig.setCameraIndex(userConfig.getCameraIndex());
            streamConfig.setMaxBitrate(userConfig.getMaxBitrate());
            streamConfig.setBeautyEnabled(userConfig.isBeautyEnabled());
            streamConfig.setHlsUrl(userConfig.getHlsUrl());
            streamConfig.setPrimaryUrl(userConfig.getPrimaryUrl(null));
            streamConfig.setRelayUrl(userConfig.getRelayUrl(null));
            streamConfig.setCdnUrl(userConfig.getCdnUrl(null));
        }
        // The three checks are independent; an encoder value other than these three leaves no
        // button checked by this code.
        if ("low".equals(qualityConfig.getAudioEncoder())) {
            qualityGroup.check(2131364461);
        }
        if ("normal".equals(qualityConfig.getAudioEncoder())) {
            qualityGroup.check(2131364462);
        }
        if ("high".equals(qualityConfig.getAudioEncoder())) {
            qualityGroup.check(2131364460);
        }
        // The hint and the list are filled, and the button is checked, before the change listener
        // is attached, so this initial setup never reaches QualityRadioListener.
        updateQualityHint(layout, qualityConfig);
        populateResolutions(qualityConfig);
        qualityGroup.setOnCheckedChangeListener(new QualityRadioListener(this, layout));
        builder.setView(layout);
        return builder.create();
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            IntPair resolution = resolutionAdapter.getItem(position);
            if (this.selectedWidth != resolution.first || this.selectedHeight != resolution.second) {
                this.changed = true;
            }
            this.selectedWidth = resolution.first;
            this.selectedHeight = resolution.second;
            setResolution(resolution);
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
        }
    }
}
