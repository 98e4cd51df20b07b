package app.ui;

import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Views of one gallery row of MediaListAdapter, kept as the row's tag.
 */
public final class ButtonRowHolder {
    public RelativeLayout container;
    public AppCompatButton button;
}
