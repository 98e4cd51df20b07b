/*
 * Lists the user's chat wallpapers and lets them fetch, pick, reset or clear them. The list is one
 * comma-separated string stored under WALL_PAPER_ITEMS_PREFIX_ac. onCreate sets up the toolbar,
 * then schedules a follow-up task after one second if the list is empty. It creates the media
 * picker and draws the list. A picked photo comes back in onActivityResult, is re-encoded to a
 * temporary JPEG and added through WallpaperManager, and the list is redrawn. refreshWallpapers
 * rebuilds every row from the stored string each time it runs.
 */
package com.mobile.eris.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import app.callback.FileChooser;
import com.mobile.eris.R;
import app.ui4.ActivityTracker;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui.WallpaperManager;

import java.io.File;
import java.io.FileOutputStream;

public class WallpaperActivity extends BaseActivity {

    /**
     * Set from TaskHandler's context in onCreate.
     */
    public MainActivity mainActivity = null;
    /**
     * Must exist before a request-3 result arrives, since onActivityResult reads the selected
     * paths through it.
     */
    public FileChooser mediaPicker;

    @Override
    public final void onCreate(Bundle instance) {

        super.onCreate(instance);

        try{

            this.setContentView(2131558476);
            mainActivity = (MainActivity)TaskHandler.getInstance().context;

            //Init Toolbar
            Toolbar appToolBar = (Toolbar)this.findViewById(R.id.app_toolbar);
            appToolBar.setTitle(AppUtils.getString(2131953421));

            this.setSupportActionBar(appToolBar);
            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                this.getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            String wallpapersStr = ((ImageLoader) MainActivity.appState.callback).getString("WALL_PAPER_ITEMS_PREFIX_ac");
            // Only an empty or missing list schedules TaskRunnable 16. The delay is 100 * 10 =
            // 1000 ms.
            if(AppUtils.isNullOrEmpty(wallpapersStr)){
                int timeDelayed = 100*10;//1 seconds
                Handler h = new Handler();
                Runnable r = new TaskRunnable(this, 16);
                h.postDelayed(r, timeDelayed);
            }

            //media picker.
            this.mediaPicker = new FileChooser();
            // Runs after mediaPicker is created, so a failure while drawing still leaves the
            // picker ready.
            this.refreshWallpapers();
        }
        catch (Throwable e){
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        try{

            super.onActivityResult(requestCode,resultCode,data);
            // Only request code 3 is handled. Other results just reach the superclass.
            if(requestCode == 3){

                //gather the selected files.
                String selectedPhotos = this.mediaPicker.collectPaths(this,data);
                // The selected paths come back as one string split by "|". Only the part before
                // the first "|" is used. For example, "/a.jpg|/b.jpg" gives "/a.jpg". A result
                // with no "|" adds nothing.
                if(selectedPhotos != null && selectedPhotos.indexOf("|") != -1){

                    String filePath = selectedPhotos.substring(0,selectedPhotos.indexOf("|"));
                    WallpaperManager wallpaperManager = WallpaperManager.instance;
                    // A null bitmap makes filePath null, so nothing is added.
                    Bitmap bitmap = wallpaperManager.decodeScaled(filePath,null,0,true);

                    if(bitmap != null){

                        FileChooser fileChooser = FileChooser.INSTANCE;
                        File destinationFile = FileChooser.createTempFile((MainActivity)TaskHandler.getInstance().context, "tempFile");
                        // The new temporary file is also recorded on
                        // FileChooser.INSTANCE.tempFile.
                        fileChooser.tempFile = destinationFile;

                        FileOutputStream outputStream = new FileOutputStream(destinationFile);
                        // The finally block closes the stream even if compress throws. JPEG
                        // quality 100 is the highest.
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        }
                        finally {
                            outputStream.close();
                        }

                        filePath = destinationFile.getAbsolutePath();
                    }
                    else{
                        filePath = null;
                    }

                    if(filePath != null){
                        // The re-encoded temporary copy is what gets stored, not the original
                        // picked file.
                        wallpaperManager.addLocalWallpaper(filePath);
                        this.refreshWallpapers();
                    }
                }
            }
        }
        catch(Throwable e){
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(2131689499, menu);
        ViewHelper.setMenuItemIcon(menu, R.id.ctx_menu_wall_picker, 2131231165, 6, 2131100755);
        ViewHelper.setMenuItemIcon(menu, R.id.ctx_menu_wall_default, 2131231224, 8, -1);
        ViewHelper.setMenuItemIcon(menu, R.id.ctx_menu_wall_reset, 2131231156, 8, 2131100755);
        ViewHelper.setMenuItemIcon(menu, R.id.ctx_menu_wall_remove, 2131231450, 8, 2131100755);
        // Returning true lets the menu be displayed.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        try{

            if (item.getItemId() == android.R.id.home){
                WallpaperActivity.this.finish();
            }
            else if(item.getItemId() == R.id.ctx_menu_wall_picker){

                // The progress bar is shown before the fetch starts.
                this.showProgressBar();

                WallpaperManager wallpaperManager = WallpaperManager.instance;
                WallpaperCallbacks callbacks      = new WallpaperCallbacks(this);

                try{
                    // The manager's activity and listener are set before execute so results come
                    // back to this screen.
                    wallpaperManager.wallpaperActivity = WallpaperActivity.this;
                    wallpaperManager.listener = callbacks;
                    ((ImageLoader) wallpaperManager.activity.appState.activityRef).execute(wallpaperManager, 83, true, "ac");
                }
                catch(Throwable e){
                    CrashReporter.instance.logError(e,true);
                }
            }
            else if(item.getItemId() == R.id.ctx_menu_wall_default){

                try {
                    // The camera and storage permissions are requested through the top activity,
                    // with WallpaperCallbacks handling the result.
                    ActivityTracker.getTopActivity().requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, new WallpaperCallbacks(this));
                }
                catch(Throwable e){
                    CrashReporter.instance.logError(e,true);
                }
            }
            else if(item.getItemId() == R.id.ctx_menu_wall_reset){

                ((ImageLoader) WallpaperManager.instance.activity.appState.callback).saveString("DEFAULT_WALL_PAPER_PREFIX_ac", "df_chat_background.png");
                // The reset branch first stores df_chat_background.png as the default wallpaper
                // value, then closes the screen.
                WallpaperActivity.this.finish();
            }
            else if(item.getItemId() == R.id.ctx_menu_wall_remove){
                ((ImageLoader) WallpaperManager.instance.activity.appState.callback).remove("WALL_PAPER_ITEMS_PREFIX_ac");
                // Removing the key clears every stored item, so the redraw leaves an empty list.
                this.refreshWallpapers();
            }

            // Every branch, including home and reset, still passes through to the superclass. True
            // is returned only after an exception.
            return super.onOptionsItemSelected(item);
        }
        catch(Throwable e){
            CrashReporter.instance.logError(e, true);
        }

        return true;
    }


    /**
     * update wallpaper items.
     */
    public final void refreshWallpapers(){

        // Rebuilds the list from the stored string on every call. It is used at startup, after
        // adding a picked file and after removal.
        String wallpapersStr = ((ImageLoader) MainActivity.appState.callback).getString("WALL_PAPER_ITEMS_PREFIX_ac");
        LinearLayout wallpapersLayout = (LinearLayout) this.findViewById(R.id.wallpaper_items);
        // Old rows are cleared first so repeated calls do not duplicate them.
        wallpapersLayout.removeAllViews();

        if(!AppUtils.isNullOrEmpty(wallpapersStr)){

            String wallpapers[] = wallpapersStr.split(",");
            int padding = AppUtils.dpToPx(this, 20);
            int margin  = AppUtils.dpToPx(this, 30);
            int displayWidth = AppUtils.getScreenSize(this).x;
            int displayHeight = AppUtils.getScreenSize(this).y;
            // The height becomes the larger of the two screen sides. Portrait 1080 by 2160 gives
            // previews 1080 - 324 = 756 wide and 2160 - 1080 = 1080 tall. Landscape 2160 by 1080
            // gives 1512 by 1080.
            displayHeight = displayHeight < displayWidth ? displayWidth : displayHeight;
            int imagePreviewWidth = (displayWidth - (displayWidth*30/100));
            int imagePreviewHeight = (displayHeight - (displayHeight*50/100));

            //generate wallpaper layout.
            for(String wallpaper: wallpapers){

                RelativeLayout wallLayout = new RelativeLayout(this);
                RelativeLayout.LayoutParams wallLayoutParams = new RelativeLayout.LayoutParams(imagePreviewWidth, imagePreviewHeight);
                wallLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                wallLayoutParams.setMargins(0, 0, 0, margin);
                wallLayout.setLayoutParams(wallLayoutParams);
                wallLayout.setBackgroundColor(this.getResources().getColor(2131099691));

                //add wallpaper preview.
                RelativeLayout.LayoutParams tagLayoutParams = new RelativeLayout.LayoutParams(imagePreviewWidth, imagePreviewHeight);
                tagLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                tagLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                ImageView tag = new ImageView(this);
                tag.setLayoutParams(tagLayoutParams);
                tag.setScaleType(ImageView.ScaleType.FIT_XY);
                try {
                    //stored entries carry a three-character prefix before the file path.
                    if (wallpaper.startsWith("df_") || wallpaper.startsWith("ls_") || wallpaper.startsWith("rs_")) {
                        tag.setImageBitmap(BitmapFactory.decodeFile(wallpaper.substring(3)));
                    }
                }
                catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                ViewHelper.addViewQuietly(wallLayout,tag);

                //add action button
                ImageView groupImg = new ImageView(this);
                groupImg.setImageResource(2131231451);

                RelativeLayout.LayoutParams groupImgParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(this, 50), AppUtils.dpToPx(this, 50));
                groupImgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                groupImgParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                groupImgParams.setMargins(padding, padding, padding, padding);

                groupImg.setLayoutParams(groupImgParams);
                // The corner button uses listener mode 0 and the preview uses mode 1, both tied to
                // this row's full stored entry.
                groupImg.setOnClickListener(new WallpaperClickListener(this, wallpaper, 0));
                ViewHelper.addViewQuietly(wallLayout, groupImg);

                //add listeners.
                tag.setOnClickListener(new WallpaperClickListener(this, wallpaper, 1));

                //add panel to root.
                ViewHelper.addViewQuietly(wallpapersLayout, wallLayout);
            }
        }
    }
}
