/*
 * Routes clicks from the custom level dialog's buttons to actions on a CustomLevelDialog, and the
 * mode given at construction picks the action. Mode 0 either validates the input or, in coin mode
 * with a count entered, sends a request for that count. Mode 1 dismisses the main dialog, modes 4
 * and 5 dismiss the settings dialog, and mode 2 opens the settings dialog. Mode 3 starts a
 * BackgroundTask seeded with the level's colour. Any other mode builds and shows an editor dialog
 * for the selected level's text and wires its buttons to further listeners. Exceptions in mode 0,
 * mode 3 and the default branch go to CrashReporter and are not rethrown.
 */
package app.customgame;

import app.dialog.ClickHandler;

import app.gifts.MultiClickListener;

import app.media2.ClickHandler2;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import app.ui.ViewDismissClickListener;

import app.ui3.ActionAdapter;
import app.ui3.CallbackHandler;

import app.ui4.RectOp;

import app.bubble.EventRelay;

import app.effects.LevelLabel;

import app.live.overlay.ReactionOverlay;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import app.json.AppUtils2;

import app.tasks.BackgroundTask;

import com.mobile.eris.R;

public final class DialogActionListener implements View.OnClickListener {

    /**
     * Fixed at construction, so each instance always performs the same action; CustomLevelDialog
     * creates one instance per button it wires.
     */
    public final int mode;
    public final CustomLevelDialog owner;

    public DialogActionListener(CustomLevelDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                // In coin mode with a count entered, request that count first; otherwise validate the input.
                CustomLevelDialog owner = this.owner;
                try {
                    // Validation runs if any one of three checks fails: not coin mode, the
                    // ReactionOverlay flag off, or an empty count field. The request is sent only
                    // when all three pass.
                    if (!owner.isCoinMode() || !ReactionOverlay.checkedByDefault || !AppUtils.hasText(owner.countEdit.getText().toString())) {
                        CustomLevelDialog.validateInput(owner);
                        return;
                    }
                    // An exception from parsing or from the request lands in the catch below, so a
                    // click never throws out of onClick in this mode.
                    int count = CustomLevelDialog.parseIntText(owner.countEdit);
                    // The request's result is handled by an ActionAdapter built with this listener
                    // and mode 4.
                    RectOp.instance.request(count, new ActionAdapter(this, 4));
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            }
            case 1: {
                // Dismisses without a null check, so owner.dialog must already exist when this
                // button can be clicked.
                this.owner.dialog.dismiss();
                return;
            }
            case 2: {
                this.owner.showSettingsDialog();
                return;
            }
            case 3: {
                CustomLevelDialog owner = this.owner;
                int levelColor = owner.level.bgColor;
                // Built before the try, so an exception from constructing it is not caught here.
                CallbackHandler callback = new CallbackHandler(this, 13);
                try {
                    // The level's colour, the picker's first swatch, is read before the task
                    // starts. Its result comes back through EventRelay mode 9 wrapping
                    // CallbackHandler mode 13.
                    new BackgroundTask(owner.presenter.activity, levelColor, new EventRelay(callback, 9)).start();
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            }
            case 4: {
                // Assumes settingsDialog has already been created, because it is dereferenced
                // without a check.
                this.owner.settingsDialog.dismiss();
                return;
            }
            case 5: {
                // Does the same thing as mode 4; the two modes serve different buttons of the
                // settings dialog.
                this.owner.settingsDialog.dismiss();
                return;
            }
            default: {
                CustomLevelDialog owner = this.owner;
                BroadcastOverlayController presenter = owner.presenter;
                // Every step up to show runs inside the try, so a failure anywhere leaves no
                // editor dialog on screen and is only reported.
                try {
                    Activity activity = presenter.activity;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132017570);
                    View layout = activity.getLayoutInflater().inflate(2131558509, null);
                    AppCompatEditText field = layout.findViewById(R.id.photo_field);
                    ViewGroup content = layout.findViewById(R.id.live_custome_dialog_content);
                    Point screenSize = AppUtils.getScreenSize(activity);
                    // The content width is 90% of the screen width, rounded. For example, a 1080
                    // px wide screen gives round(972.0) = 972.
                    int maxWidth = (int) Math.round(screenSize.x * 0.9);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    content.setLayoutParams(layoutParams);
                    // The field's height reuses maxWidth, so the field is as tall as the content
                    // is wide, for example 972 by 972.
                    LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maxWidth);
                    field.setLayoutParams(fieldParams);
                    // The layout is passed to the handlers because the Dialog that shows it is
                    // stored later as its tag, after all handlers are attached.
                    layout.findViewById(R.id.save_btn).setOnClickListener(new ClickHandler(17, owner, field, layout, false));
                    LevelLabel selected = owner.levelList.get(owner.selectedIndex);
                    View youtubeBtn = layout.findViewById(R.id.customize_dialog_btn_youtube);
                    View llypeBtn = layout.findViewById(R.id.customize_dialog_btn_llype);
                    // Only tutorial levels get the two extra buttons and their handlers. Other
                    // levels hide them with GONE so they take no space.
                    if (selected.isTutorial) {
                        youtubeBtn.setVisibility(View.VISIBLE);
                        llypeBtn.setVisibility(View.VISIBLE);
                        youtubeBtn.setOnClickListener(new ClickHandler(18, owner, selected, layout, false));
                        llypeBtn.setOnClickListener(new MultiClickListener(owner, field, selected, layout, 11));
                    } else {
                        youtubeBtn.setVisibility(View.GONE);
                        llypeBtn.setVisibility(View.GONE);
                    }
                    layout.findViewById(R.id.import_btn).setOnClickListener(new ClickHandler2(field, 18));
                    // Cancel receives only the layout, so it can reach the shown Dialog only
                    // through the tag set below.
                    layout.findViewById(R.id.cancel_btn).setOnClickListener(new ViewDismissClickListener(layout, 3));
                    ((ImageView) layout.findViewById(R.id.customize_dialog_level1)).setImageBitmap(AppUtils2.loadCandyBitmap(activity, "blocker1"));
                    ((ImageView) layout.findViewById(R.id.customize_dialog_level2)).setImageBitmap(AppUtils2.loadCandyBitmap(activity, "blocker2"));
                    ((ImageView) layout.findViewById(R.id.customize_dialog_level3)).setImageBitmap(AppUtils2.loadCandyBitmap(activity, "blocker3"));
                    ((ImageView) layout.findViewById(R.id.customize_dialog_level4)).setImageBitmap(AppUtils2.loadCandyBitmap(activity, "blocker4"));
                    ((ImageView) layout.findViewById(R.id.customize_dialog_level5)).setImageBitmap(AppUtils2.loadCandyBitmap(activity, "blocker5"));
                    // The field is prefilled with the level's stored text from levelStore, so
                    // saving without edits writes back the same text.
                    field.setText(owner.levelStore.readLevelText(selected));
                    builder.setTitle(selected.label);
                    // When the activity is finishing, nothing is created or shown, and the layout
                    // keeps no tag.
                    if (!activity.isFinishing()) {
                        builder.setView(layout);
                        Dialog dialog = builder.create();
                        dialog.show();
                        // The tag is set after show, so the layout carries the dialog only once it
                        // is on screen.
                        layout.setTag(dialog);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            }
        }
    }
}
