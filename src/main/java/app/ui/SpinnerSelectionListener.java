/*
 * Forwards each spinner selection to TranslationPanel.showSelectedLanguage with the owner, the
 * selected position and a flag that is true only for kind 0 and false for every other kind;
 * clearing the selection does nothing.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final TranslationPanel owner;

    public SpinnerSelectionListener(TranslationPanel translationPanel, int i) {
        this.kind = i;
        this.owner = translationPanel;
    }

    private final void onNothingSelectedFrom(AdapterView<?> adapterView) {
    }

    private final void onNothingSelectedTo(AdapterView<?> adapterView) {
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        switch (kind) {
            case 0:
                TranslationPanel.showSelectedLanguage(owner, true, i);
                return;
            default:
                TranslationPanel.showSelectedLanguage(owner, false, i);
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
        int kind = this.kind;
    }
}
