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
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        // 0 is KeyEvent.ACTION_DOWN and 66 is KEYCODE_ENTER, so only an Enter press sends the
        // comment and consumes the key. Releases and other keys pass on.
        if (keyEvent.getAction() != 0 || i != 66) {
            return false;
        }
        this.controller.activity.sendComment(this.holder.commentInput, null);
        return true;
    }
}
