/*
 * Handles clicks on the buttons of a translation settings panel, with the kind given at
 * construction picking one of three actions. Each action gets an AccountRecord from the owning
 * TranslationPanel through getOrCreateSettings, stores it as the details of the panel session's
 * messages bundle and only then calls submitSettings. Kind 1 first fills the record's name and
 * label from the two language spinners, and every kind other than 0 also dismisses the panel's
 * dialog. Any Throwable is logged through CrashReporter and not passed on to the click dispatch.
 */
package app.ui;

import android.view.View;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import com.mobile.eris.model.AccountRecord;
import com.mobile.eris.model.ProfileBundle2;

public final class ButtonClickListener implements View.OnClickListener {
    /**
     * 0 saves without closing the dialog, 1 applies the spinner choices before saving and closing,
     * and any other value saves and closes.
     */
    public final int kind;
    public final TranslationPanel owner;

    public ButtonClickListener(TranslationPanel translationPanel, int i) {
        this.kind = i;
        this.owner = translationPanel;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:

                TranslationPanel translationPanel = owner;
                try {
                    // Both flags are true here and in kind 1; the default branch passes false as
                    // the second one.
                    AccountRecord accountRecord = translationPanel.getOrCreateSettings(true, true);
                    // This branch has no null check on the messages bundle, so a null bundle
                    // throws, ends in the catch and nothing is submitted.
                    ProfileBundle2 currentSession = translationPanel.session.messages;
                    currentSession.setDetails(accountRecord);
                    translationPanel.submitSettings();
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 1:
                TranslationPanel translationPanel2 = owner;
                try {
                    AccountRecord accountRecord = translationPanel2.getOrCreateSettings(true, true);
                    // A negative position means nothing is selected; the name then falls back to
                    // the one already in the session's details, but only if that is not blank,
                    // otherwise the record keeps its own name.
                    if (translationPanel2.fromSpinner.getSelectedItemPosition() < 0) {
                        ProfileBundle2 currentSession = translationPanel2.session.messages;
                        if (currentSession != null && currentSession.getDetails() != null
                                && !AppUtils.isBlank(
                                        translationPanel2.session.messages.getDetails().getName())) {
                            accountRecord
                                    .setName(translationPanel2.session.messages.getDetails().getName());
                        }
                    } else {
                        // The spinner lists display names, and languageNameToCode turns the
                        // selected text into the value stored as the name.
                        accountRecord.setName(
                                (String) translationPanel2.languageNameToCode.get(
                                        translationPanel2.fromSpinner.getSelectedItem().toString()));
                    }
                    // Same fallback rule as above, applied to the target spinner and the label.
                    if (translationPanel2.toSpinner.getSelectedItemPosition() < 0) {
                        ProfileBundle2 currentSession2 = translationPanel2.session.messages;
                        if (currentSession2 != null && currentSession2.getDetails() != null
                                && !AppUtils.isBlank(
                                        translationPanel2.session.messages.getDetails().getLabel())) {
                            accountRecord
                                    .setLabel(translationPanel2.session.messages.getDetails().getLabel());
                        }
                    } else {
                        accountRecord.setLabel(
                                (String) translationPanel2.languageNameToCode.get(
                                        translationPanel2.toSpinner.getSelectedItem().toString()));
                    }
                    // Here a null bundle skips the save and submit, but the dialog is still
                    // dismissed.
                    ProfileBundle2 currentSession3 = translationPanel2.session.messages;
                    if (currentSession3 != null) {
                        currentSession3.setDetails(accountRecord);
                        translationPanel2.submitSettings();
                    }
                    translationPanel2.dialog.dismiss();
                } catch (Throwable e2) {
                    CrashReporter.instance.logError(e2, true);
                }
                return;
            default:
                TranslationPanel translationPanel3 = owner;
                try {
                    AccountRecord accountRecord = translationPanel3.getOrCreateSettings(true, false);
                    ProfileBundle2 currentSession = translationPanel3.session.messages;
                    currentSession.setDetails(accountRecord);
                    translationPanel3.submitSettings();
                    translationPanel3.dialog.dismiss();
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
        }
    }
}
