/*
 * One callback object for UMediaEditActivity that serves three listener roles: activity callbacks,
 * GIF media selection and toolbar toggles. The mode passed at construction picks the behaviour.
 * Mode 0 opens a file picker in onAction, and any other mode opens the location map there.
 * onToggled shows the activity's popup for every mode. onMediaSelected places the chosen GIF on
 * the canvas through an OverlayController. openStoryDefinition saves the canvas scene and starts
 * StoryDefinitionActivity with it.
 */
package com.mobile.eris.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.giphy.sdk.core.models.Media;

import pl.droidsonroids.gif.GifImageView;

import app.callback.FileChooser;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import common.TransitionSettings;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.LocationCache;
import app.deviceinfo.SceneController;
import app.deviceinfo.VersusRoundController;
import app.draw.toolbar.OverlayController;
import app.draw.toolbar.ToggleListener;
import media.edit.EditJob;
import picker.MediaSelectionListener;
import app.streaming.mux.TaskHandler;

public final class UMediaEditCallbacks implements ActivityCallbacks, MediaSelectionListener, ToggleListener {

    public final UMediaEditActivity activity;
    /**
     * Mode values used in the shown code are 0, 1, 2, 3 and 5. Only 0 leads to its own branch in
     * onAction.
     */
    public final int mode;

    public UMediaEditCallbacks(UMediaEditActivity activity, int mode){
        this.mode = mode;
        this.activity  = activity;
    }

    /**
     * Builds the intent for StoryDefinitionActivity, adding the media type, the serialized scene
     * as "config" and the story post when one exists.
     */
    public void openStoryDefinition(EditJob mediaType) {

        try{

            Intent intent = new Intent(this.activity, StoryDefinitionActivity.class);
            intent.putExtra("mediaType", mediaType);

            // Created on demand so that serializeScene always has a watcher over the canvas
            // container.
            if(this.activity.keyboardWatcher == null){
                this.activity.keyboardWatcher = new SceneController(this.activity, this.activity.canvasContainer, true);
            }

            intent.putExtra("config", this.activity.keyboardWatcher.serializeScene());
            // The storyPost extra is added only when a post is set, so the receiving screen finds
            // no such key otherwise.
            if(this.activity.storyPost != null){
                intent.putExtra("storyPost", this.activity.storyPost);
            }

            activity.startActivity(intent);

            //Effect
            TransitionSettings.getInstance();
            // Android applies overridePendingTransition to the transition just started, so it must
            // come right after startActivity.
            this.activity.overridePendingTransition(2130771982, 2130771983);
        }
        catch(Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * The switch has only a default branch, so no mode does anything on reset.
     */
    @Override
    public void onReset() {
        switch (this.mode) {
            default:{
                break;
            }
        }
    }

    /**
     * Like onReset, this does nothing for any mode.
     */
    @Override
    public void onRefresh() {
        switch (this.mode) {
            default:{
                break;
            }
        }
    }

    @Override
    public void onMediaSelected(Media media) {

        UMediaEditActivity mainActivity = this.activity;

        try{

            // The overlay is given a mode-3 callbacks object, so toggles on the placed GIF reach
            // onToggled and open the popup.
            OverlayController canvasController = new OverlayController(mainActivity.canvasContainer, true, new UMediaEditCallbacks(mainActivity,3),0);

            // Uses the GIF URL of the fixed-height rendition of the selected media.
            String strImageURL = media.getImages().getFixedHeight().getGifUrl();

            GifImageView gifImageView = new GifImageView(mainActivity.canvasContainer.getContext());
            // The GIF view is a square 128 dp on each side, converted to pixels for the layout
            // params.
            int dimen = AppUtils.dpToPx(mainActivity.canvasContainer.getContext(), 128);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dimen, dimen);
            gifImageView.setLayoutParams(layoutParams);
            canvasController.showGifImage(gifImageView, strImageURL, false);

            //dismiss the drawer,
            mainActivity.hideDrawer();
        }
        catch (Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * All four branches make the same showPopup call, so the mode does not change the result.
     */
    @Override
    public void onToggled(View child, boolean isChecked) {
        switch (this.mode){
            case 3:{
                activity.showPopup(child, isChecked);
                break;
            }
            case 4:{
                activity.showPopup(child, isChecked);
                break;
            }
            case 6:{
                activity.showPopup(child, isChecked);
                break;
            }
            default:{
                activity.showPopup(child, isChecked);
                break;
            }
        }
    }

    @Override
    public void onAction() {

        try{
            switch (mode) {
                case 0: {
                    // The picker result comes back to the activity's onActivityResult under
                    // request code 26.
                    this.activity.startActivityForResult(FileChooser.createPickerIntent(6, false), 26);
                    break;
                }
                default: {
                    // Coordinates fall back in order. The cached last location comes first, then
                    // the current user's stored coordinates, then 0.0, 0.0.
                    double latitude  = 0.0;
                    double longitude = 0.0;
                    MainActivity mainActivity = (MainActivity)TaskHandler.getInstance().context;
                    VersusRoundController appState = MainActivity.appState;
                    if(LocationCache.lastLocation != null){

                        mainActivity = (MainActivity)TaskHandler.getInstance().context;
                        latitude = LocationCache.lastLocation.latitude;
                        mainActivity = (MainActivity)TaskHandler.getInstance().context;
                        longitude = LocationCache.lastLocation.longitude;
                    }
                    else{
                        AppSession appSession = AppSession.instance;
                        if(appSession.currentUser != null){
                            // Each coordinate is null-checked on its own. A user with a latitude
                            // but no longitude gives (latitude, 0.0).
                            latitude = appSession.currentUser.getLatitude() != null ? appSession.currentUser.getLatitude() : 0.0;
                            longitude = appSession.currentUser.getLongitude() != null ? appSession.currentUser.getLongitude() : 0.0;
                        }
                    }

                    Context context = ActivityTracker.getTopActivity();
                    Intent webIntent = new Intent(context, LocationMapActivity.class);
                    webIntent.putExtra("LAT", latitude);
                    webIntent.putExtra("LNG", longitude);
                    // PROFILE_ID is added only when a user is signed in.
                    if(AppSession.instance.currentUser != null){
                        webIntent.putExtra("PROFILE_ID", AppSession.instance.currentUser.getUserId());
                    }
                    // Opens the map in editable mode, asking it to obtain a location. The result
                    // returns under request code 28.
                    webIntent.putExtra("MAP_ONLY_VIEW", false);
                    webIntent.putExtra("MAP_OBTAIN_LOCATION", true);
                    this.activity.startActivityForResult(webIntent, 28);
                    break;
                }
            }
        }
        catch (Throwable e){
            // Throwable is caught, so errors as well as exceptions from the casts or the map
            // launch are logged rather than thrown.
            CrashReporter.instance.logError(e, true);
        }
    }
}
