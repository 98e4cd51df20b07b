/*
 * Holds the views of one story page for a RecyclerView. The constructor only passes the root view
 * on, so the adapter must assign each field before any listener uses it.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.story.StoriesProgressView;

public final class StoryViewHolder extends RecyclerView.ViewHolder {
    public ImageView avatar;
    public TextView caption;
    public TextView commentCount;
    public ImageView commentIcon;
    public ViewGroup header;
    public ImageViewObserver imageObserver;
    public ViewGroup likeContainer;
    public TextView likeCount;
    public ImageView likeIcon;
    public ImageView moreButton;
    public TextView statusLabel;
    public ViewGroup menuContainer;
    public TextView dateLabel;
    public StoriesProgressView progressView;
    public TextView shareCount;
    public ViewGroup shareContainer;
    public ViewGroup storyContainer;
    public ViewGroup progressContainer;
    public TextView timestamp;
    public TextView username;
    public TextView viewCount;
    public ImageView viewIcon;
    /**
     * StoryActionClickListener reads this view's tag: non-null sends a reaction, and null opens
     * the sticker popup above the button.
     */
    public ImageView playButton;
    public Long storyId;
    public ImageView thumbnail;
    public ImageView preview;
    /**
     * StoryActionClickListener reads this field to raise the keyboard or send the comment, and
     * StoryKeyListener reads it when Enter is pressed.
     */
    public EditText commentInput;
    public ImageView sendButton;
    public ViewGroup replyContainer;

    public StoryViewHolder(View itemView) {
        super(itemView);
    }

}
