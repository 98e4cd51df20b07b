/*
 * Collects and sends an abuse report about one profile. showAbuseTypePicker converts a source code
 * into a preselected label and opens the picker held in draft. The chosen label and typed comment
 * stay in draft, where showScreenshotDialog, sendReport and onPreExecute read them. Reports with
 * an image are written as a PNG and uploaded with tag-wrapped metadata. onPreExecute instead
 * builds a query path for request type 17.
 */
package com.mobile.eris.profile;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.callback.FileChooser;
import app.callback.ImageLoader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.ViewHelper;
import app.dialogs.MultiActionClickListener;
import app.media2.MediaDownloader;
import app.net2.ResultListener;
import R.AppCallbacks;
import app.streaming.mux.TaskHandler;
import app.ui4.AppSession;
import app.util2.StringMathUtils;

import com.huawei.hms.activity.StringFormatter;
import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.DialogClickListener;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Label;

import java.io.File;
import java.util.List;

public final class ReportProfileTask implements ResultListener {
    /**
     * Formatted text of the reported content; it is shown in the dialogs and sent as the report's
     * text when it is not empty.
     */
    public String reportText;
    public final BaseActivity activity;
    public final Long profileId;
    /**
     * Optional; it is added to the request path only when it is non-null.
     */
    public final Long typeId;
    public final PickerDialog draft;

    public ReportProfileTask(BaseActivity activity, Long profileId, Long typeId) {
        this.activity = activity;
        this.profileId = profileId;
        this.typeId = typeId;
        this.draft = new PickerDialog(activity);
    }

    /**
     * draft.selected must already be set, because its title is read without a null check.
     */
    public static void showScreenshotDialog(final ReportProfileTask self, final ReportProfileTask otherTask, final Bitmap bitmap) {
        BaseActivity activity = self.activity;
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.report_image_dialog, (ViewGroup) null);
        ImageView imageView = (ImageView) layout.findViewById(R.id.dialog_image);
        TextView categoryText = (TextView) layout.findViewById(R.id.dialog_category);
        TextView messageText = (TextView) layout.findViewById(R.id.dialog_message);
        TextView reportText = (TextView) layout.findViewById(R.id.report_text);
        
        if (!AppUtils.isNullOrEmpty(self.reportText)) {
            reportText.setText("\"" + Html.fromHtml(self.reportText) + "\"");
            ViewHelper.underlineText(reportText);
            reportText.setVisibility(View.VISIBLE);
        } else {
            reportText.setVisibility(View.GONE);
        }

        imageView.setImageBitmap(bitmap);
        Point screenSize = AppUtils.getScreenSize(activity);
        // The image takes 90% of the screen width and 70% of its height, so a 1080x2400 screen
        // gives 972x1680.
        imageView.getLayoutParams().width = (int) Math.round(screenSize.x * 0.9);
        imageView.getLayoutParams().height = (int) Math.round(screenSize.y * 0.70);
        imageView.setLayoutParams(imageView.getLayoutParams());
        
        categoryText.setText(self.draft.selected.getTitle());
        
        if (self.draft.getInputText() != null) {
            messageText.setText(self.draft.getInputText());
        } else {
            messageText.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132017575);
        builder.setView(layout);
        String positiveText = AppUtils.getString(R.string.text_report);
        // The Report button passes this task, the bitmap and otherTask to MultiActionClickListener
        // with code 8.
        builder.setPositiveButton(positiveText, new MultiActionClickListener(self, 8, bitmap, otherTask));
        String negativeText = AppUtils.getString(R.string.text_cancel);
        builder.setNegativeButton(negativeText, new DismissDialogListener(7));
        builder.create().show();
    }
    public static void sendReport(ReportProfileTask self, Bitmap bitmap) {
        PickerDialog draft = self.draft;
        try {
            // The bitmap is written to a temporary PNG first, because the upload sends a file path
            // rather than the image itself.
            File tempFile = FileChooser.createTempFile(self.activity, "live_screenshot");
            ImageLoader.writePng(bitmap, tempFile);
            
            StringBuilder sb = new StringBuilder();
            sb.append("<profileId>" + self.profileId + "</profileId>");
            
            // The comment and text tags are added only when those values are not empty, while
            // profileId and abuseType are always included.
            if (!AppUtils.isNullOrEmpty(draft.getInputText())) {
                sb.append("<comment>" + draft.getInputText() + "</comment>");
            }
            if (!AppUtils.isNullOrEmpty(self.reportText)) {
                sb.append("<text>" + self.reportText + "</text>");
            }
            sb.append("<abuseType>" + draft.selected.getCode() + "</abuseType>");
            
            MediaDownloader chunk = new MediaDownloader();
            chunk.sendMediaRequest(new AppCallbacks(15), AppSession.instance.currentUser.getUserId(), tempFile.getAbsolutePath(), "BSS", DateUtils.generateId(), null, sb.toString());
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
    /**
     * Returns the profile label whose code matches, and falls back to the first label when none
     * does; an empty label list makes get(0) throw.
     */
    public static Label findAbuseType(String type) {
        for (Label label : (List<Label>) AppSession.instance.userProfile.getLabels()) {
            if (type.equals(label.getCode())) {
                return label;
            }
        }
        return (Label) AppSession.instance.userProfile.getLabels().get(0);
    }
    // Maps a report source code to the matching abuse type
    public static Label mapAbuseCode(String input) {
        // Both "CH" and "LB" lead to the "ABC" label, and any unlisted code returns null.
        if ("CH".equals(input)) {
            return findAbuseType("ABC");
        }
        if ("PR".equals(input)) {
            return findAbuseType("IPR");
        }
        if ("LP".equals(input)) {
            return findAbuseType("STN");
        }
        if ("LB".equals(input)) {
            return findAbuseType("ABC");
        }
        if ("PH".equals(input)) {
            return findAbuseType("IPH");
        }
        if ("GR".equals(input)) {
            return findAbuseType("IGR");
        }
        if ("SP".equals(input)) {
            return findAbuseType("IST");
        }
        return null;
    }
    public final void showAbuseTypePicker(String userId, String messageText) {
        int selectedIndex = 0;
        try {
            // The text is stored before the picker opens, so later dialogs and requests can read
            // it.
            reportText = AppUtils.formatText(messageText, false);
            MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
            
            // The userId argument is treated as a report source code here; a null result leaves
            // selectedIndex at 0.
            Label abuseCode = mapAbuseCode(userId);
            if (abuseCode != null && abuseCode.getCode() != null) {
                // selectedIndex counts the labels ahead of the match, so a match at the third
                // label gives 2.
                for (Label label : (List<Label>) AppSession.instance.userProfile.getLabels()) {
                    if (abuseCode.getCode().equals(label.getCode())) {
                        break;
                    }
                    selectedIndex++;
                }
            }
            
            DialogClickListener listener = new DialogClickListener(this, userId, abuseCode, activity, 2);
            this.draft.showPickerDialog(AppSession.instance.userProfile.getLabels(), selectedIndex, this.reportText, listener);            
        } catch (Throwable ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
    @Override
    public final void onPostExecute(MainActivity activity, int requestType, ItemPayload payload) {

    }
    @Override
    public final String onPreExecute(MainActivity activity, int requestType, Object... extras) {
        // Only request 17 with a chosen abuse type builds a path; every other case returns null.
        // For example, typeId 4 and a comment add "&typeId=4" and "&comment=" followed by the
        // Uri-encoded comment.
        if (requestType == 17 && this.draft.selected != null) {
            StringBuilder sb = new StringBuilder();
            StringFormatter.appendString(R.string.action_report_charm, new Object[0], sb, "?accountId=");
            
            AppSession session = AppSession.instance;
            String path = sb.append(session.currentUser.getUserId()).append("&profileId=").append(this.profileId).append("&abuseType=").append(this.draft.selected.getCode()).append("&lang=").append(session.currentUser.getUrl()).toString();
            
            if (this.typeId != null) {
                path += "&typeId=" + this.typeId;
            }
            
            if (!AppUtils.isNullOrEmpty(this.draft.getInputText())) {
                path = StringMathUtils.newBuilderPair(path, "&comment=").append(Uri.encode(this.draft.getInputText())).toString();
            }
            // The text parameter is appended last, so the path is returned directly here.
            if (!AppUtils.isNullOrEmpty(this.reportText)) {
                return StringMathUtils.newBuilderPair(path, "&text=").append(Uri.encode(this.reportText)).toString();
            }
            
            return path;
        }
        return null;
    }
}
