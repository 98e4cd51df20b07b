package app.ui2;

import android.view.KeyEvent;
import android.view.View;

public final class StoryKeyListener implements View.OnKeyListener {

    public final StoryPageAdapter controller;
    public final StoryViewHolder holder;

    public StoryKeyListener(StoryPageAdapter storyPageAdapter, StoryViewHolder storyViewHolder) {
        this.controller = storyPageAdapter;
        this.holder = storyViewHolder;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Only an Enter press sends the comment and consumes the key. Releases and other keys
        // pass on.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        this.controller.activity.sendComment(this.holder.commentInput, null);
        return true;
    }
}
