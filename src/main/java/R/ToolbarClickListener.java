package R;

import android.view.View;

import java.util.Collection;

import app.callback.CallbackRouter;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.dialogs.AppDialogs;
import app.galberio.FaceFilterController;
import app.filter.EffectKind;
import app.filter.FilterManager;
import app.filter.FilterPanel;

/**
 * Handles four buttons on the face effect panel, chosen by kind. Kind 0 clears the applied
 * effects. Kind 1 asks for storage read permission. Kind 2 asks to confirm an action on the
 * selected item. Any other kind opens the style spinner. The first three log their exceptions; the
 * spinner click does not catch them.
 */
public final class ToolbarClickListener implements View.OnClickListener
{
    public final FaceEffectPanel owner;
    public final int kind;

    public ToolbarClickListener(final FaceEffectPanel owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(final View view) {
        final FaceEffectPanel owner = this.owner;
        switch (this.kind) {
            case 0: {
                try {
                    // When isFemale is set, one call clears the applied effect, the three
                    // selections are dropped, and the highlights and hint are reset. Otherwise
                    // each effect page is cleared one by one.
                    if (owner.isFemale) {
                        owner.activity.screen.applyGalbeRio(null, false);
                        owner.selectedCartoon = null;
                        owner.selectedFaceA = null;
                        owner.selectedFaceB = null;
                        owner.adapter.resetHighlights(true);
                        owner.hintView.setVisibility(View.GONE);
                    }
                    else {
                        for (final View view2 : (Collection<View>)owner.adapter.pageViews.values()) {
                            // Pages tagged with a FilterPanel are removed from the active set.
                            // Only pages tagged CARTOON are checked further.
                            if (view2.getTag(2131558525) != null) {
                                final Object tag = view2.getTag(2131558525);
                                if (tag instanceof FilterPanel) {
                                    ((FilterPanel)tag).removeFromActive();
                                    continue;
                                }
                            }
                            if (EffectKind.CARTOON.equals(view2.getTag(2131558525))) {
                                final FaceFilterController faceFilter = owner.activity.screen.faceEffectController;
                                // The cartoon page is deselected only while a face effect
                                // controller exists and its engine output mode is 1. It then
                                // switches to effect mode 2.
                                if (faceFilter == null || faceFilter.engine.outputMode != 1) {
                                    continue;
                                }
                                FilterManager.getInstance().updateSelection(owner.activity, view2, EffectKind.CARTOON, false);
                                owner.applyEffectMode(2);
                            }
                        }
                        // Panels are refreshed and other selections reset only after every page
                        // has been processed.
                        FilterManager.getInstance().refreshPanels(owner.activity);
                        FilterManager.getInstance().resetOthers(owner.activity, null);
                        return;
                    }
                }
                catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            case 1: {
                try {
                    // GameCallbacks mode 2 receives the permission result.
                    owner.activity.requestPermission(new String[] { "android.permission.READ_EXTERNAL_STORAGE" }, new GameCallbacks(owner, 2));
                }
                catch (Exception ex2) {
                    CrashReporter.instance.logError(ex2, true);
                }
                return;
            }
            case 2: {
                try {
                    // Needs a selected item whose time is non-zero; otherwise the click does
                    // nothing. The confirm answer goes through CallbackRouter mode 12 with this
                    // listener.
                    if (owner.selectedItem != null && owner.selectedItem.time != 0L) {
                        AppDialogs.showConfirm(null, AppUtils.getString(2131952652), new CallbackRouter(this, 12));
                    }
                }
                catch (Exception ex3) {
                    CrashReporter.instance.logError(ex3, true);
                }
                return;
            }
            default: {
                owner.styleSpinner.performClick();
                return;
            }
        }
    }
}
