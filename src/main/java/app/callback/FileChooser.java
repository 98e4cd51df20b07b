/*
 * Lets the user pick or capture images, video or audio, turns the returned intent into a
 * pipe-joined path string, and uploads it for the current user. buildPickerIntent stores the
 * upload kind, mode flags and, for camera capture, a temp file in instance fields.
 * onActivityResult for request 3 then runs collectPaths and upload, which may route paths through
 * BeautyPhotoDialog before uploadToServer sends them as request type 7. onPostExecute reads the
 * same flags to decide whether the returned file ids go to attachments, links or the IdCallback,
 * so one instance must carry a pick from intent to reply.
 */
package app.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.media2.CameraRecorder;
import app.streaming.mux.TaskHandler;
import app.net2.ResultListener;
import app.ui3.IndexUtils;
import app.ui4.ActivityTracker;
import app.ui4.AdAwareAdapter;
import app.ui4.AppSession;
import app.ui4.LoadCallback;
import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ItemPayload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FileChooser implements ResultListener {

    /**
     * Optional adapter given the updated attachment or link ids after a successful upload.
     */
    public AdAwareAdapter callback;
    /**
     * Receives each uploaded id for message, verification and group uploads; null skips
     * notification.
     */
    public IdCallback listener;
    /**
     * Upload kind sent with the request; upload also uses it to decide whether BeautyPhotoDialog
     * may run.
     */
    public String uploadType;
    /**
     * Set by buildPickerIntent; onPostExecute checks forMessage before verification or isGroup.
     */
    public boolean forMessage, verification, isGroup;
    /**
     * URI count from the last collectPaths call, reset to zero at its start.
     */
    public int selectedCount;
    public static final FileChooser INSTANCE = new FileChooser();
    /**
     * Camera output file from the last capture intent, consulted first by collectPaths.
     */
    public File tempFile;

    /**
     * Makes a uniquely named file in the app cache; if that throws, returns a File named exactly
     * tempFileName under the media root without creating it.
     */
    public static File createTempFile(Context context, String tempFileName){
        try{
            return File.createTempFile(tempFileName, null, context.getApplicationContext().getCacheDir());
        }catch(Exception e){return new File(CameraRecorder.getMediaRoot(), tempFileName);
      }
    }

    /**
     * Prefers a FileProvider content URI with authority packageName + ".provider", but keeps it
     * only if AppUtils.getRealPath resolves it to an existing file; otherwise, on any exception,
     * or with no top activity or a null file, it falls back to tryAsFileUri.
     */
    public static Uri toUri(File f) {
        try{
            BaseActivity a = ActivityTracker.getTopActivity();
        Uri tempFileUri = a != null && f != null ? FileProvider.getUriForFile(a,
                a.getApplicationContext().getPackageName() + ".provider", f) : tryAsFileUri(f);
        final String filePath = AppUtils.getRealPath(a, tempFileUri);
        return filePath != null && new File(filePath).exists() ? tempFileUri : tryAsFileUri(f);
        }catch (Exception e) {
            return tryAsFileUri(f);
          }

    }

    // Plain file URI, or the parsed absolute path if that cannot be built.
    private static Uri tryAsFileUri(File f) {
        try {
            return Uri.fromFile(f);
        } catch (Exception e) {
            return Uri.parse(f.getAbsolutePath());
        }
    }

    public FileChooser() {}

    public FileChooser(IdCallback listener) {
        this.listener = listener;
    }

    public FileChooser(AdAwareAdapter callback, IdCallback listener) {
        this.callback = callback;
        this.listener = listener;
    }

    /**
     * IndexUtils.matches is tried against 6, then 7, then 9, so the first match picks images,
     * video or audio; if none matches, any type is allowed but narrowed to images and videos by
     * EXTRA_MIME_TYPES.
     */
    public static Intent createPickerIntent(int contentType, boolean singleContent) {
        try {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }catch (Exception e) {
            CrashReporter.instance.logError(e, true);
          }
        Intent pickerIntent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        int titleText = 0;
        if(IndexUtils.matches(contentType, 6)){
            pickerIntent.setType("image/*");
            titleText = R.string.choose;
        }else if(IndexUtils.matches(contentType, 7)){
            pickerIntent.setType("video/*");
            titleText = R.string.selectAvideoFile;
        }else if(IndexUtils.matches(contentType, 9)){
            pickerIntent.setType("audio/*");
            titleText = R.string.selectAudioFile;
        }else{
            pickerIntent.setType("*/*");
            String[] mimetypes = {"image/*", "video/*"};
            pickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
            titleText = R.string.selectAfile;
        }
        // Multiple selection is offered only when singleContent is false.
        if(!singleContent)pickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        pickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        return Intent.createChooser(pickerIntent, AppUtils.getString(titleText));
    }

    /**
     * Returns null when nothing was collected. Since collectPaths ends every path with '|', one
     * file still gives an array: "/a.jpg|" splits to ["/a.jpg"] because split drops trailing empty
     * strings.
     */
    public final String[] splitPaths(BaseActivity a, Intent data){
        String path = collectPaths(a, data);
        String[] paths = path != null && path.indexOf("|") != -1 ? path.split("\\|") : null;
        return paths;
    }

    /**
     * Tries sources in order and stops at the first that yields any URI: the temp file, clip data,
     * the data URI, the EXTRA_STREAM list, then the temp file again if it exists. Each URI becomes
     * its real path, or its string after a toast, followed by '|', so two files give "/a|/b|".
     * Returns null when none were found.
     */
    public final String collectPaths(BaseActivity a, Intent data){

        selectedCount = 0;
        List<Uri> uris = new ArrayList<>();
        File cacheFile = tempFile;
           // The temp file is used when no intent came back or when the returned URI's text
           // contains the temp file path.
           if(cacheFile != null && (data == null || (data.getData() != null && data.getData().toString().contains(cacheFile.toString())))){
               uris.add(FileChooser.toUri(cacheFile));
           }
        if(uris.size() == 0 && data != null && data.getClipData() != null && data.getClipData().getItemCount() > 0) {
            for(int i =0; i< data.getClipData().getItemCount(); i++){
                if(!AppUtils.isEmptyUri(data.getClipData().getItemAt(i).getUri())){
                    uris.add(data.getClipData().getItemAt(i).getUri());
                }
            }
        }
        if(uris.size() == 0 && data != null && !AppUtils.isEmptyUri(data.getData())){
            uris.add(data.getData());
        }

           if(uris.size() == 0 && data != null) {
               ArrayList<Parcelable> listUri = null;
               listUri = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
               if(listUri != null && listUri.size() > 0) {
                   for (Parcelable parcel : listUri)
                       uris.add((Uri) parcel);
               }
           }
            // Last resort when the temp file exists but the intent carried nothing usable.
            if(uris.size() == 0 && cacheFile != null && cacheFile.exists()){
                uris.add(FileChooser.toUri(cacheFile));
            }
            if(uris.size() > 0){
                StringBuilder path = new StringBuilder();
                for (Uri uri : uris) {
                    if (uri != null) {
                        String filePath = AppUtils.getRealPath(a, uri);
                        if (AppUtils.isBlank(filePath)) {
                            ActivityTracker.getTopActivity().showToast("Path problem : " + uri);
                            filePath = uri.toString();
                        }
                        path.append(filePath + "|");
                    }
                }
                selectedCount = uris.size();
                return path.toString();
            }
        return null;
      }

    /**
     * A rejected user gets a toast and null. Otherwise the upload kind is chosen by checking
     * forMessage, then forVerification, then singleSelect. The result is a capture intent writing
     * to a fresh temp file when cacheResult is set, else an image chooser that allows multiple
     * picks except for verification.
     */
    public final Intent buildPickerIntent(boolean forMessage, boolean cacheResult, boolean forVerification, boolean singleSelect) {
        if (AppSession.instance.currentUser.isRejected()) {
            BaseActivity activity = ActivityTracker.getTopActivity();
            activity.showToast(AppUtils.getString(R.string.profIssue));
            return null;
        }

        try {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }catch (Exception e) {
            CrashReporter.instance.logError(e, true);
         }
        final BaseActivity a = ActivityTracker.getTopActivity();
        this.forMessage = forMessage;
        // Cleared first so a previous pick's mode does not carry into this one.
        this.verification = false;
        this.isGroup = false;
        if (forMessage)
            uploadType = "fileSendUploaderForMsg";
        else if (forVerification) {
             uploadType = "verificationPhoto";
             this.verification = forVerification;
        }else if (singleSelect) {
            uploadType = "groupPhoto";
            this.isGroup = singleSelect;
        }else uploadType = "profilePhoto";

        if (cacheResult) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("return-data", true);
            // Kept in the field so collectPaths can find the capture result later.
            tempFile = createTempFile(a, "tempFile");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileChooser.toUri(tempFile));
            return intent;
        }else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            if (!forVerification) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            return Intent.createChooser(intent, AppUtils.getString(R.string.choose));
        }
    }

    /**
     * Only request code 3 with RESULT_OK is handled, and nothing is uploaded when no path is
     * found.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseActivity a = ActivityTracker.getTopActivity();
        if (resultCode == Activity.RESULT_OK && requestCode == 3){
            String path = collectPaths(a, data);
            if(path != null) upload(path);
        }
    }

    /**
     * Message and profile uploads pass through BeautyPhotoDialog when its sharedFlag is set, one
     * path at a time, and the dialog's result goes to uploadToServer. Otherwise, and for
     * verification and group uploads, the joined string is sent as is.
     */
    public final void upload(String path){
    if("fileSendUploaderForMsg".equals(uploadType) || "profilePhoto".equals(uploadType)){
      if (BeautyPhotoDialog.current == null) BeautyPhotoDialog.current = new BeautyPhotoDialog();
      BeautyPhotoDialog bpd = BeautyPhotoDialog.current;
      LoadCallback listener2 = new LoadCallback() {
          @Override
          public final void onSuccesfull(final Object... newPaths) {
              uploadToServer((String) newPaths[0]);
            }
          @Override
          public final void onFailed(final Object... newPaths) {
              // Only a failure whose first argument is an Exception shows the upload-problem
              // message.
              if(newPaths.length > 0 && newPaths[0] instanceof Exception) {
                  ((Exception)newPaths[0]).printStackTrace();
                  BaseActivity topActivity = ActivityTracker.getTopActivity();
                  if(topActivity != null) topActivity.showMsg(AppUtils.getString(R.string.upProb));
              }
            }
        };
        if (BeautyPhotoDialog.sharedFlag) {
            // Resets the dialog's progress before a new batch of '|'-separated paths.
            bpd.resultBuilder = new StringBuilder();
            bpd.index = 0;
            bpd.paths = path.split("\\|");
            bpd.processNext(listener2);
            return;
        }
        listener2.onSuccesfull(path);
    }else uploadToServer(path);
  }

    /**
     * Sends the joined paths as request type 7 with the user id and uploadType, with this object
     * as listener so onPostExecute gets the reply; any Throwable, including a failed handler cast,
     * is logged.
     */
    public final void uploadToServer(String path) {
      final MainActivity a = (MainActivity) TaskHandler.getInstance().context;
      try {
        ((app.storage.ImageLoader) MainActivity.instance.requestHandler).upload(this, 7,
                  String.valueOf(AppSession.instance.currentUser.getUserId()), path, uploadType);
      } catch (Throwable e) {
          CrashReporter.instance.logError(e, true);
       }
    }

    /**
     * Handles only request type 7. Each '|'-separated fileIds entry is parsed as a Long: "12|34"
     * gives 12 and 34. Message ids are appended to attachments and sent to the listener,
     * verification or group ids only go to the listener, and other ids are appended to links.
     * Without fileIds, the upload-problem message appears with the reply label or first item. A
     * parse error is logged after earlier ids are applied.
     */
    @Override
    public final void onPostExecute(MainActivity a, int requestType, ItemPayload rm) {
        try {
        if(7 == requestType) {
            final String[] uploadResponse = rm == null || rm.getExtras() == null || rm.getExtras().get("fileIds") == null || rm.getExtras().get("fileIds").toString().length() <= 0 ? null
                    : rm.getExtras().get("fileIds").toString().split("\\|");
            if(uploadResponse != null && uploadResponse.length > 0) {
                for(final String idText : uploadResponse) {
                   final Long fileId = Long.parseLong(idText);
                   if(forMessage) {
                    AppSession.instance.currentUser.setAttachments(AppUtils.appendId(AppSession.instance.currentUser.getAttachments(), fileId));
                    if(this.listener != null) this.listener.onId(fileId);
                   }else if(verification || isGroup) {
                       if(this.listener != null) this.listener.onId(fileId);
                   }else AppSession.instance.currentUser.setLinks(AppUtils.appendId(AppSession.instance.currentUser.getLinks(), fileId));
                   }
                // The adapter is refreshed once after all ids; every non-message case also
                // refreshes the user.
                if(this.callback != null) {
                    if(forMessage) this.callback.updateItems(AppSession.instance.currentUser.getAttachments());
                    else {
                        this.callback.updateItems(AppSession.instance.currentUser.getLinks());
                        ((MainActivity) TaskHandler.getInstance().context).refreshUser();
                      }
                  }
          }else {
            BaseActivity topActivity = ActivityTracker.getTopActivity();
            if(rm != null && !AppUtils.isBlank(rm.getLabel())) topActivity.showMsg(AppUtils.getString(R.string.upProb) + ":" + rm.getLabel());
            else {
                String itemsInfo = rm != null && rm.getItems() != null && rm.getItems().length > 0 ? ", files:" + rm.getItems()[0] : "";
                topActivity.showMsg(AppUtils.getString(R.string.upProb) + ":" + itemsInfo);
           }
       }
      }
    }catch (Throwable e) {
        CrashReporter.instance.logError(e, true);
      }
    }

    @Override
    public final String onPreExecute(MainActivity a, int requestType, Object... params) {
        return null;
    }

}
