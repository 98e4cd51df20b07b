/*
 * Picks one image from the camera, the gallery or a file browser, depending on the "selectType"
 * extra, uploads it for the current user, then closes. onCreate launches the chosen picker.
 * onActivityResult uploads gallery and browser picks at once, while a camera result only sets
 * captureDone so onResume does the upload. uploadImage sends the image as request type 7 with this
 * activity as listener, and onPostExecute appends the returned fileId to the user's photo ids
 * before finishing.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import app.callback.FileChooser;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.net2.ResultListener;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.util2.StringMathUtils;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.UserProfile3;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SelectImageActivity extends BaseActivity implements ResultListener {
    /**
     * Set only on the camera path, to the temp file the camera writes into; onResume uploads from
     * it.
     */
    public Uri captureUri = null;
    /**
     * Set when the camera returns RESULT_OK and cleared in onResume before uploading, so one
     * capture is uploaded only once.
     */
    private boolean captureDone = false;
    /**
     * Passed to the upload unchanged.
     */
    public String uploadType;
    public String selectType;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // A camera result is uploaded on the next resume. A gallery or file browser pick is
            // uploaded, its content Uri resolved to a file path first.
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    captureDone = true;
                } else {
                    finish();
                }
            } else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
                Uri imgUri = data.getData();
                if (imgUri != null) {
                    String path = AppUtils.getPathFromUri(this, imgUri);
                    uploadImage(FileChooser.toUri(new File(path)));
                }
            } else if (requestCode == 3 && resultCode == -1 && data != null) {
                Uri imgUri = data.getData();
                if (imgUri == null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                    imgUri = data.getClipData().getItemAt(0).getUri();
                }
                if (imgUri != null) {
                    String path = AppUtils.getPathFromUri(this, imgUri);
                    uploadImage(FileChooser.toUri(new File(path)));
                } else {
                    finish();
                }
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpdateUserActivity parentActivity = (UpdateUserActivity) ActivityTracker.findActivity(UpdateUserActivity.class);

        try {
            selectType = getIntent().getStringExtra("selectType");
            uploadType = getIntent().getStringExtra("uploadType");

            if ("C".equals(selectType)) {
                // createTempFile adds its own random part between the "JPEG_<yyyyMMdd_HHmmss>_"
                // prefix and ".jpg", so two captures in the same second still get distinct files.
                String currentTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                File timestamp = File.createTempFile(StringMathUtils.joinThreeStrings("JPEG_", currentTime, "_"), ".jpg", this.getCacheDir());
                captureUri = FileChooser.toUri(timestamp);
                if (captureUri != null) {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // The camera starts only when some app can handle the capture intent; otherwise the
                    // picker closes, as nothing will be captured.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        // The "output" extra tells the camera to write the full image into
                        // captureUri.
                        intent.putExtra("output", captureUri);
                        intent.putExtra("savedFile", captureUri);
                        startActivityForResult(intent, 1);
                    } else {
                        finish();
                    }
                }
            } else if ("F".equals(selectType)) {
                Intent getContentIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                getContentIntent.setType("image/*");
                // Picks from the external image store through a chooser, and the result returns as
                // request 2.
                startActivityForResult(Intent.createChooser(getContentIntent, "Select File"), 2);
            } else if ("E".equals(selectType)) {
                Intent getContentIntent = new Intent("android.intent.action.GET_CONTENT");
                getContentIntent.addCategory("android.intent.category.OPENABLE");
                getContentIntent.setType("image/*");
                // Multiple selection is allowed, but onActivityResult keeps only one image.
                getContentIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
                startActivityForResult(Intent.createChooser(getContentIntent, "File Browser"), 3);
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
            finish();
        }
    }

    // Uses the application context's cache directory
    @Override
    public final File getCacheDir() {
        return getApplicationContext().getCacheDir();
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This runs on every resume, the first one after onCreate included. Once the camera has
        // returned a photo, it uploads and closes.
        if (captureUri != null && captureDone) {
            captureDone = false;
            uploadImage(captureUri);
            finish();
        }
    }

    @Override
    public final void onPostExecute(MainActivity controller, int type, ItemPayload response) {
        try {
            // A disabled response shows its label as a toast, while an enabled one only updates
            // photos for type 7.
            if (response.isEnabled()) {
                if (type == 7) {
                    JSONObject dataResult = response.getExtras();
                    JSONObject data = dataResult.getJSONObject("data");
                    Long fileId = data.getLong("fileId");
                    AppSession sessionInfo = AppSession.instance;
                    UserProfile3[] photos = sessionInfo.currentUser.getPhotos();

                    // The new id goes after the existing ones: photos with ids 11 and 12 plus
                    // fileId 30 give [11, 12, 30], and with no photos the list is just [30].
                    Long[] ids;
                    if (photos != null && photos.length != 0) {
                        ids = new Long[photos.length + 1];

                        for (int i = 0; i < photos.length; i++) {
                            ids[i] = photos[i].getUserId();
                        }

                        ids[photos.length] = fileId;
                    } else {
                        ids = new Long[1];
                        ids[0] = fileId;
                    }

                    AppSession.instance.currentUser.setPhotoIds(AppUtils.toIdList(ids));
                }
            } else {
                controller.showToast(response.getLabel());
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        } finally {
            // Finishing in finally closes the picker after success, failure or an exception alike.
            finish();
        }
    }

    @Override
    public final String onPreExecute(MainActivity controller, int type, Object... param) {
        return null;
    }

    /**
     * The user id is sent as a string and the Uri in its string form; a failure to start the
     * upload is only logged, and the reply arrives in onPostExecute as type 7.
     */
    public final void uploadImage(Uri imageUri) {
        MainActivity controller = (MainActivity) TaskHandler.getInstance().context;

        try {
            ((ImageLoader) MainActivity.appState.activityRef).upload(this, 7, String.valueOf(AppSession.instance.currentUser.getUserId()), imageUri.toString(), uploadType);
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
