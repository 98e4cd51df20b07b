/*
 * Click listener for board buttons whose behaviour is fixed by the mode given at construction: 0
 * opens the options menu anchored at the clicked view, and any other value opens the help dialog.
 */
package app.broadcast.ui;

import app.deviceinfo.CrashReporter;

import android.view.View;
import android.widget.ImageView;

public final class ButtonClickListener
    implements android.view.View.OnClickListener
{

    public final void onClick(View view)
    {
        int i = mode;
        switch (i)
        {
        case 0:
            try
            {
                // The clicked view must be an ImageView; any other view throws here and is only
                // logged.
                BoardController.showOptionsMenu(screen, (ImageView)view);
            }
            catch (Exception exception)
            {
                CrashReporter.instance.logError(exception, true);
            }
            return;

        default:
            break;
        }
        try
        {
            screen.hintPopup.showHelpDialog();
        }
        catch (Exception exception)
        {
            CrashReporter.instance.logError(exception, true);
        }
    }

    public final BoardController screen;

    public ButtonClickListener(BoardController boardcontroller, int i)
    {
        mode = i;
        screen = boardcontroller;
    }

    public final int mode;
}
