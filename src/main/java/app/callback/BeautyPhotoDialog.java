/*
 * Walks a list of image paths one at a time and, for each, shows a dialog that compares the photo
 * with a natively beautified copy, with a seek bar to change the strength. processNext takes
 * paths[index], advances index, and hands showPreview an ActionCallback that wraps the caller's
 * LoadCallback. Once index passes the end, resultBuilder without its last character goes to
 * onSuccesfull. The dialog, the beautified bitmap and the index are kept on the instance between
 * calls.
 */
package app.callback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.gifts.MultiClickListener;
import app.ui4.ActivityTracker;
import app.ui4.LoadCallback;

import com.common.nativecall.BeautyNative;
import com.mobile.eris.R;

import java.io.File;

public final class BeautyPhotoDialog {

    public static boolean sharedFlag;
    public static BeautyPhotoDialog current;

    public AlertDialog previewDialog;
    public String[] paths;
    public int index;
    public Bitmap beautifiedBitmap;
    public int mode;
    public StringBuilder resultBuilder;

    /**
     * Runs the native calls in a fixed order on the bitmap and returns the result of b().
     * showPreview keeps both this result and the original so it can show them side by side.
     */
    public static Bitmap applyBeauty(Bitmap bitmap, int level) {
        BeautyNative.a().e(bitmap);
        BeautyNative.a().c();
        BeautyNative.a().d(level);
        Bitmap result = BeautyNative.a().b();
        BeautyNative.a().f();
        return result;
    }

    /**
     * Each call uses up one path. After the last path, an empty resultBuilder means the callback
     * is never called at all, so a run that collected nothing ends silently.
     */
    public final void processNext(LoadCallback callback) {
        try {
            if (index < paths.length) {
                String path = paths[index++];
                showPreview(path, new ActionCallback(this, callback, 0));
            } else if (resultBuilder.length() > 0) {
                // Drops the final character before delivery, so "a;b;" would be delivered as
                // "a;b".
                resultBuilder.deleteCharAt(resultBuilder.length() - 1);
                callback.onSuccesfull(resultBuilder.toString());
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    public final void showPreview(String imagePath, ActionCallback callback) {
        try {
            Activity activity = ActivityTracker.getTopActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppThemeDarkDialog);
            View inflater = ActivityTracker.getTopActivity().getViewFromLayout(R.layout.image_beauty_preview, null);
            AppCompatSeekBar seekBar = inflater.findViewById(R.id.seekBar);
            Point screenSize = AppUtils.getScreenSize(activity);
            // The path is replaced by the prepared file's path, and the OK button's listener
            // receives that new path.
            imagePath = app.json.AppUtils.prepareImageFile(new File(imagePath)).getAbsolutePath();
            Bitmap original = BitmapFactory.decodeFile(imagePath);
            ViewGroup container = inflater.findViewById(R.id.imageContainer);
            TextView okButton = inflater.findViewById(R.id.okButton);
            AppCompatButton cancelButton = inflater.findViewById(R.id.cancelButton);

            // The preview is 80% of the screen width. Its height is computed from the image's
            // height, its width and that preview width, then capped at 70% of the screen height.
            // On a 1080x1920 screen that gives 864 wide and at most 1344 high.
            int screenWidth = (int) Math.round(screenSize.x * 0.8);
            int imageHeight = androidx.constraintlayout.motion.widget.a_2.a(original.getHeight(), original.getWidth(), screenWidth);
            int maxHeight = (int) Math.round(screenSize.y * 0.7);
            if (imageHeight > maxHeight) imageHeight = maxHeight;

            // The first beautified copy uses level 300, the same value the seek bar is set to
            // below, so the slider starts where the shown image is.
            beautifiedBitmap = applyBeauty(original, 300);
            if (ImageCompareLayout.instance == null) ImageCompareLayout.instance = new ImageCompareLayout();
            View view = ImageCompareLayout.instance.createView(screenWidth, imageHeight, beautifiedBitmap, original);
            ViewHelper.addViewQuietly(container, view);
            ImageView imageView = view.findViewById(R.id.imageView);

            seekBar.setOnSeekBarChangeListener(new BitmapSeekListener(this, original, imageView));
            seekBar.setProgress(300);

            okButton.setOnClickListener(new MultiClickListener(this, callback, imagePath, inflater, 2));
            cancelButton.setOnClickListener(new MultiClickListener(this, activity, callback, inflater, 3));

            builder.setView(inflater);

            previewDialog = builder.create();
            // The dismiss listener receives the same inflated view and callback as the two
            // buttons.
            previewDialog.setOnDismissListener(new DismissCallback(inflater, callback));
            // When the top activity is already finishing, the dialog is built but not shown.
            if (!activity.isFinishing()) previewDialog.show();
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
            // a path that cannot be previewed moves on to the next one
            callback.onFailed();
        }
    }
}
