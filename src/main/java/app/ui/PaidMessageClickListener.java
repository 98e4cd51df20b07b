package app.ui;

import android.content.DialogInterface;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.BaseActivity;

/**
 * The positive button of the chat input's paid message dialog (showPreviewDialog): the user agreed
 * to pay, so the message held back by the dialog is sent as a gift ("G"), a sticker ("S") or plain
 * text. activity is read by DialogActionListener's top-up kind.
 */
public final class PaidMessageClickListener implements DialogInterface.OnClickListener {
    public final ChatInputPanel panel;
    public final boolean isGift;
    public final boolean isSticker;
    public final String htmlContent;
    public final BaseActivity activity;

    public PaidMessageClickListener(ChatInputPanel panel, boolean isGift, boolean isSticker, String htmlContent, BaseActivity activity) {
        this.panel = panel;
        this.isGift = isGift;
        this.isSticker = isSticker;
        this.htmlContent = htmlContent;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
            String type = isGift ? "G" : (isSticker ? "S" : null);
            panel.createMessage(null, panel.recipientId, htmlContent, type, panel.lastSubject, 0);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
