package app.dialog;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.deviceinfo.CrashReporter;
import app.draw.toolbar.EditToolbar;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui.TranslationPanel;
import app.ui3.ActionRunnable;
import app.ui3.WordListAdapter;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.drawing.DrawingCanvas;

/**
 * The positive button of a dialog, chosen by mode; owner and arg depend on it:
 * 0 a BuyCoinsScreen and the EditText of a label to place on its canvas;
 * 1 a BuyCoinsScreen and the file name to save its drawing under;
 * 2 a TranslationPanel and the side (Boolean) whose settings are applied;
 * 3 anything and the setting key of a warning not to show again;
 * 4 anything and the View to remove;
 * 5 a WordListAdapter and the question to remove;
 * 6 an EditToolbar and the EditText of a label to place on its canvas;
 * 7 an EditToolbar and the file name to save its drawing under.
 * screen and toolbar both hold owner, and name and path both hold arg, for the tasks that read
 * them (TaskRunnable 0 saves a screen's drawing, ActionRunnable 10 a toolbar's).
 */
public final class PositiveClickListener implements DialogInterface.OnClickListener {

    public final Object owner;
    public final Object screen;
    public final Object toolbar;
    public final Object arg;
    public final Object name;
    public final Object path;
    public final int mode;

    public PositiveClickListener(Object owner, Object arg, int mode) {
        this.owner = owner;
        this.screen = owner;
        this.toolbar = owner;
        this.arg = arg;
        this.name = arg;
        this.path = arg;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            switch (mode) {
                case 0:
                    placeLabel(((BuyCoinsScreen) owner).canvas, (EditText) arg);
                    BuyCoinsScreen.onOptionChosen((BuyCoinsScreen) owner);
                    break;
                case 1:
                    // Writing the file runs off the main thread.
                    new Thread(new TaskRunnable(this, 0)).start();
                    break;
                case 2:
                    TranslationPanel.applySettings((TranslationPanel) owner, (Boolean) arg);
                    break;
                case 3: {
                    MainActivity main = (MainActivity) TaskHandler.getInstance().context;
                    ((ImageLoader) main.appState.imageLoader).putSetting((String) arg, "No");
                    break;
                }
                case 4: {
                    View view = (View) arg;
                    if (view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    break;
                }
                case 5: {
                    WordListAdapter adapter = (WordListAdapter) owner;
                    adapter.answers.remove(arg);
                    adapter.addItems(adapter.answers.keySet().toArray(), true);
                    break;
                }
                case 6:
                    placeLabel(((EditToolbar) owner).canvas, (EditText) arg);
                    break;
                default:
                    new Thread(new ActionRunnable(this, 10)).start();
                    break;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        dialog.dismiss();
    }

    // The next press on the canvas places the entered text there.
    private static void placeLabel(DrawingCanvas canvas, EditText editText) {
        String text = editText.getText() == null ? "" : editText.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        canvas.text = text;
        canvas.setCurrentOperation(4);
    }
}
