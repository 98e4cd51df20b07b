/*
 * Reacts to spinner selections on a FaceEffectPanel in one of two ways, chosen by kind. Kind 0
 * follows the activity's face effect controller, then its engine, then the engine's swap session,
 * and stores the picked position there as a frame index; it stops quietly at any null link. Any
 * other kind reloads the panel's face items for its gender setting, unless the style spinner
 * carries a tag. Exceptions on both paths are logged through CrashReporter and not thrown back to
 * the adapter.
 */
package R;

import android.view.View;
import android.widget.AdapterView;

import app.galberio.FaceFilterController;
import app.galberio.FaceRenderer;
import app.galberio.GalbeRioRenderer;
import app.deviceinfo.CrashReporter;

public final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {

    /**
     * 0 selects the frame-index path in onItemSelected; every other value selects the face-item
     * reload.
     */
    public final int kind;
    public final FaceEffectPanel owner;

    public ItemSelectedListener(FaceEffectPanel owner, int kind) {
        this.kind = kind;
        this.owner = owner;

    }

    private void handleSelection(AdapterView<?> adapter) {
    }

    private void handleClear(AdapterView<?> adapterView) {
    }

    @Override
    public final void onItemSelected(AdapterView adapter, View view, int position, long id) {
        FaceEffectPanel owner;
        FaceFilterController controller;
        GalbeRioRenderer engine;
        FaceRenderer session;
        boolean isFemale;
        switch (this.kind) {
            case 0:
                try {

                    owner = (FaceEffectPanel) this.owner;
                    controller = owner.activity.screen.faceEffectController;
                    if (controller != null) {
                        engine = controller.engine;
                        if (engine != null) {
                            session = engine.swapSession;
                            if (session != null) {
                                // Positions start at 0 while frame indexes start at 1, so the
                                // first entry, position 0, sets frameIndex 1.
                                int trackIndex = position + 1;
                                session.frameIndex = trackIndex;
                            }
                        }
                    }
                } catch (Exception exc) {
                    CrashReporter.instance.logError(exc, true);

                }
                break;
            default:
                owner = (FaceEffectPanel) this.owner;
                try {
                    // A non-null tag makes this callback skip the reload, and clearing it lets the
                    // next selection reload again.
                    if (owner.styleSpinner.getTag() == null) {
                        isFemale = owner.isFemale;
                        owner.loadFaceItems(isFemale);
                    } else {
                        owner.styleSpinner.setTag(null);

                    }
                } catch (Exception exc) {
                    CrashReporter.instance.logError(exc, true);

                }
                break;

        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
        int i;
        i = this.kind;

    }
}
