/*
 * Click listener for an ImageView owned by a WordGameManager: kind 0 refreshes the sound button
 * with true, and any other kind opens the options menu through the manager's static helper.
 */
package app.ui3;

import android.view.View;
import android.widget.ImageView;

import app.deviceinfo.CrashReporter;

public final class ClickHandler2 implements View.OnClickListener {
    public final int kind;
    public final WordGameManager owner;
    public final ImageView view;

    public ClickHandler2(WordGameManager wordGameManager, ImageView imageView, int kind) {
        this.kind = kind;
        this.owner = wordGameManager;
        this.view = imageView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        // The stored image view is used rather than the onClick argument, so the listener always
        // acts on the view given at construction.
        ImageView imageView = this.view;
        WordGameManager wordGameManager = this.owner;
        switch (i) {
            case 0:
                try {
                    wordGameManager.updateSoundButton(imageView, true);
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            default:
                try {
                    WordGameManager.showOptionsMenu(wordGameManager, imageView);
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
        }
    }
}
