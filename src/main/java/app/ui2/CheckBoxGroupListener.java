/*
 * Handles clicks for a group of four checkboxes in the post settings dialog. Each listener holds
 * all four boxes and their labels, and its mode decides which boxes a check clears and the order
 * in which the boxes go to PostSettingsDialog.saveSettings. In mode 0, checking unchecks the first
 * three boxes, then saves, then may show a popup. In every other mode, checking unchecks only the
 * first box before saving. Each failure is logged through CrashReporter and swallowed, so a click
 * never throws out of the listener.
 */
package app.ui2;

import android.view.View;
import android.widget.CheckBox;

import app.deviceinfo.CrashReporter;
import com.mobile.eris.custom.LabelWithCheckBox;

public final class CheckBoxGroupListener implements View.OnClickListener {

    // Selects which checkbox of the group this listener is attached to.
    public final int mode;
    /**
     * Dialog passed first to saveSettings and, in mode 0, to showPopup.
     */
    public final PostSettingsDialog owner;
    public final CheckBox firstBox;
    public final CheckBox secondBox;
    public final CheckBox thirdBox;
    public final CheckBox fourthBox;
    public final LabelWithCheckBox firstLabel;
    public final LabelWithCheckBox secondLabel;
    public final LabelWithCheckBox thirdLabel;
    public final LabelWithCheckBox fourthLabel;

    /**
     * Stores the four boxes and four labels as given; mode comes last, and any value other than 0
     * behaves like 1.
     */
    public CheckBoxGroupListener(
            PostSettingsDialog owner,
            CheckBox firstBox,
            CheckBox secondBox,
            CheckBox thirdBox,
            CheckBox fourthBox,
            LabelWithCheckBox firstLabel,
            LabelWithCheckBox secondLabel,
            LabelWithCheckBox thirdLabel,
            LabelWithCheckBox fourthLabel,
            int mode) {
        this.mode = mode;
        this.owner = owner;
        this.firstBox = firstBox;
        this.secondBox = secondBox;
        this.thirdBox = thirdBox;
        this.fourthBox = fourthBox;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
        this.fourthLabel = fourthLabel;
    }

    @Override
    public void onClick(View view) {
        boolean isChecked;
        switch (mode) {
            case 0: {
                try {
                    // The clicked view is cast to CheckBox. If that cast or the read fails, the
                    // error is logged and the method returns before any box changes or any
                    // settings are saved.
                    isChecked = ((CheckBox) view).isChecked();
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                    return;
                }
                CheckBoxGroupListener itemListener = this;
                try {
                    // Only a check clears boxes: firstBox, secondBox and thirdBox are set false
                    // and fourthBox keeps its state. setChecked does not fire click listeners, so
                    // this does not re-enter onClick.
                    if (isChecked) {
                        firstBox.setChecked(false);
                        secondBox.setChecked(false);
                        thirdBox.setChecked(false);
                    }

                    // Boxes go to saveSettings in their natural order, first to fourth, followed
                    // by the labels in the same order.
                    PostSettingsDialog.saveSettings(
                            itemListener.owner,
                            itemListener.firstBox,
                            itemListener.secondBox,
                            itemListener.thirdBox,
                            itemListener.fourthBox,
                            itemListener.firstLabel,
                            itemListener.secondLabel,
                            itemListener.thirdLabel,
                            itemListener.fourthLabel);
                    // The box state is read again after saving. The popup is anchored to the
                    // clicked view only while the box is still checked, so unchecking never opens
                    // it.
                    if ((((CheckBox) view).isChecked())) {
                        PostSettingsDialog.showPopup(itemListener.owner, view);
                    }
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }

                return;
            }
            // Cases 1, 2 and 3 run identical code.
            case 1: {
                try {
                    isChecked = ((CheckBox) view).isChecked();
                    CheckBoxGroupListener itemListener = this;
                    // A check here clears only firstBox. For example, a mode 2 click that checks a
                    // box sets firstBox false, leaves the other boxes alone, then saves.
                    if (isChecked) {
                        itemListener.firstBox.setChecked(false);
                    }

                    // Unlike mode 0, the boxes are passed rotated as secondBox, thirdBox,
                    // fourthBox, firstBox, while the labels keep their first-to-fourth order.
                    PostSettingsDialog.saveSettings(
                            itemListener.owner,
                            itemListener.secondBox,
                            itemListener.thirdBox,
                            itemListener.fourthBox,
                            itemListener.firstBox,
                            itemListener.firstLabel,
                            itemListener.secondLabel,
                            itemListener.thirdLabel,
                            itemListener.fourthLabel);
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }

                return;
            }
            case 2: {
                try {
                    isChecked = ((CheckBox) view).isChecked();
                    CheckBoxGroupListener itemListener = this;
                    if (isChecked) {
                        itemListener.firstBox.setChecked(false);
                    }

                    PostSettingsDialog.saveSettings(
                            itemListener.owner,
                            itemListener.secondBox,
                            itemListener.thirdBox,
                            itemListener.fourthBox,
                            itemListener.firstBox,
                            itemListener.firstLabel,
                            itemListener.secondLabel,
                            itemListener.thirdLabel,
                            itemListener.fourthLabel);
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }

                return;
            }
            case 3:
            // Any mode other than 0, 1 or 2 lands here and behaves like mode 1.
            default: {
                try {
                    isChecked = ((CheckBox) view).isChecked();
                    CheckBoxGroupListener itemListener = this;
                    if (isChecked) {
                        itemListener.firstBox.setChecked(false);
                    }

                    PostSettingsDialog.saveSettings(
                            itemListener.owner,
                            itemListener.secondBox,
                            itemListener.thirdBox,
                            itemListener.fourthBox,
                            itemListener.firstBox,
                            itemListener.firstLabel,
                            itemListener.secondLabel,
                            itemListener.thirdLabel,
                            itemListener.fourthLabel);
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }

                return;
            }
        }
    }
}
