/*
 * Binds chat posts to list rows. getView reuses a recycled message_bubble row and its ViewHolder,
 * or inflates a new one, and returns early when the row already shows the same clean post.
 * Otherwise it fills the date header, the reply quote and an attachment chosen by the post's note
 * code, then pads the HTML text and calls applyBubbleStyle, layoutReactions and showUnreadBanner
 * in that order. applyBubbleStyle picks the side, bubble drawable and avatar from isRead and from
 * whether the previous post has another owner, and plays each gift animation once per sender.
 * After every addItems or mergeItems, refreshItems keeps at most one trailing id -1 placeholder in
 * group chats.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.gifts.ActionDispatcher;
import app.gifts.GiftPanel;
import app.media2.AudioPlayer;
import app.media2.ClickHandler;
import app.storage.ImageLoader;
import app.ui4.ActivityTracker;
import app.ui4.AdAwareAdapter;
import app.ui4.AppSession;
import app.util2.StringMathUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.common.util.CollectionUtils;
import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.Post;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

public final class MessageAdapter extends AdAwareAdapter {
    /**
     * Supplies inputController (tag extraction, batch counts, gift panel), controller (the item
     * list searched for reply quotes) and isGroup().
     */
    public ChatActivity chatActivity;
    /**
     * Used as the Context for every view, drawable and dp conversion built for GIF, gift and
     * reaction views.
     */
    public BaseActivity chatContext;
    /**
     * Read for the selection helper (adapter.adHelper), the group check in refreshItems, the
     * bubble drawable for rejected rows, memberList and avatarRow.
     */
    public MessageListController chatState;
    public GestureDetector gestureDetector;
    /**
     * When true, refreshItems appends an id -1 placeholder post in group chats; when false it
     * removes a trailing one.
     */
    public boolean hasPlaceholder;
    /**
     * In this adapter it serves only as a preference store, holding the "SGAIP_" lists of gift ids
     * that have already been played.
     */
    public ImageLoader imageLoader;
    /**
     * When true, no row counts as the first of a sender run, so no avatar or name is shown and the
     * message text gets bubblePadding on three sides.
     */
    public boolean groupedLayout;
    public int bubblePadding;
    /**
     * Padding on all four sides of the gift label bubble built for "G" notes.
     */
    public int bubbleMargin;
    /**
     * Width and height of the gift icon in that label.
     */
    public int stickerSize;
    public View headerView;
    /**
     * A dp value. Image rows are sized from maxImageSize + 45, which is 295dp at the default of
     * 250.
     */
    public static int maxImageSize = 250;
    /**
     * Width in pixels of "E" GIF views. "G" gift views use 80% of it, and both scale giphy heights
     * against it.
     */
    public static int gifWidth;

    /**
     * Returns true only when a selection is under way, so the tap toggles the row's selection. The
     * view must carry the ViewHolder tag set in getView.
     */
    public final boolean onItemTouched(View view) {
        MessageListController messageListController = this.chatState;
        if (messageListController != null) {
            AdAwareAdapter adapter = messageListController.adapter;
            if (adapter != null && adapter.adHelper != null) {
                // getView tags messageText with the bound post, so this reads back the same Post
                // object that keys the selection map.
                Post post = (Post) ((ViewHolder) view.getTag()).messageText.getTag();
                if (messageListController.adapter.adHelper.selectedItems.containsKey(post) || messageListController.adapter.adHelper.hasSelection()) {
                    messageListController.adapter.adHelper.toggleSelection(view, post);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Inflated rows must come from message_bubble. Each child is looked up once here, so rebinding
     * a recycled row needs no further findViewById calls.
     */
    public static ViewHolder createHolder(View convertView) {
        ViewHolder holder = new ViewHolder();

        holder.messageText = convertView.findViewById(R.id.message_text);
        holder.nameText = convertView.findViewById(R.id.contact_label);
        holder.bannerContainer = convertView.findViewById(R.id.banner_container);
        holder.reactionsContainer = convertView.findViewById(R.id.media_reactions);
        holder.bubble = convertView.findViewById(R.id.message_bubble);
        holder.avatarContainer = convertView.findViewById(R.id.layout_left);
        holder.timeText = convertView.findViewById(R.id.message_time);
        holder.dateHeader = convertView.findViewById(R.id.date_header);
        holder.attachmentContainer = convertView.findViewById(R.id.attachment_container);
        holder.quoteContainer = convertView.findViewById(R.id.reply_preview);
        holder.forwardedView = convertView.findViewById(R.id.forwarded_icon);

        return holder;
    }

    /**
     * Both overrides re-run refreshItems after the base class changes the items, so the group
     * placeholder rule holds after every update.
     */
    @Override
    public final void addItems(Object[] items, boolean addAll) {
        super.addItems(items, addAll);
        refreshItems();
    }

    @Override
    public final void mergeItems(Object[] items, boolean addAll, boolean sortByDate) {
        super.mergeItems(items, addAll, sortByDate);
        refreshItems();
    }

    /**
     * A failure anywhere in binding is logged, and the row is returned in whatever state it
     * reached, so one bad post cannot break the list.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        try {
            Post post2 = (Post) getItem(position);
            ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                // The row is inflated with no parent. The holder is stored as its plain tag, and
                // the tag_item and tag_action keys hold the bound post and the banner marker.
                rowView = inflater.inflate(R.layout.message_bubble, null);
                holder = createHolder(rowView);
                rowView.setTag(holder);
            }
            // showUnreadBanner can hide a placeholder row, so a recycled row is made visible again
            // before it is bound.
            rowView.setVisibility(View.VISIBLE);
            boolean isRejected = false;
            // A null post, a post with no id and the id -1 placeholder skip the whole bind and go
            // straight to the reaction and banner steps. For real posts the flag is reused further
            // down.
            boolean selected = (post2 == null || post2.getId() == null || post2.getId().equals(-1L));
            if (!selected) {
                // The post last bound to this row is kept under tag_item. If it has the same id
                // and is not dirty, the row is returned unbound, only registered again (from its
                // cleared ground, as a bind leaves it) for the selection. markClean clears the dirty
                // flag, so the next bind of the same post can take that shortcut; a post bound
                // since into another view (the grid's measure binds its first row into a spare
                // view) is bound again here.
                Post post = (Post) rowView.getTag(R.id.tag_item);
                if (post == null) {
                    post2.markClean();
                } else if (!post2.getId().equals(post.getId()) || post2.isDirty() || viewsByItem.containsKey(post2) && viewsByItem.get(post2) != rowView) {
                    post2.markClean();
                } else {
                    rowView.setBackgroundColor(0);
                    registerView(post2, rowView);
                    return rowView;
                }

                // Recycled rows may still carry a previous post's text, touch listener and
                // attachments, so these are cleared before anything new is added.
                holder.messageText.setTag(post2);
                holder.messageText.setText(null);
                holder.messageText.setOnTouchListener(null);
                if (holder.attachmentContainer.getChildCount() > 0 || holder.attachmentContainer.getVisibility() == View.VISIBLE) {
                    holder.attachmentContainer.removeAllViews();
                    holder.attachmentContainer.setOnTouchListener(null);
                    holder.attachmentContainer.setVisibility(View.GONE);
                }
                // Stored so the next getView for this row can tell whether the same post is
                // already shown.
                rowView.setTag(R.id.tag_item, post2);

                boolean isRead = post2.isRead();
                // Tag "D" marks a rejected post. It skips the forward marker, quote and note
                // branches, shows the picture string as text, gets the error bubble style and
                // returns before reactions and the banner.
                isRejected = "D".equals(post2.getTag());
                holder.messageText.setVisibility(View.VISIBLE);
                int prevPosition = position - 1;
                boolean sameDate = false;
                // The first row has no predecessor, so sameDate stays false and it always shows a
                // date header.
                if (prevPosition >= 0) {
                    Post previous = (Post) getItem(prevPosition);
                    if (previous == null || previous.getId() == null || previous.getId().equals(-1L)) {
                        // a missing or placeholder predecessor shows no date header
                        sameDate = true;
                    } else {
                        Timestamp thisDate = post2.getCreatedAt();
                        Timestamp prevDate = previous.getCreatedAt();
                        try {
                            Locale locale = DateUtils.appLocale;
                            Calendar prevCal = Calendar.getInstance(locale);
                            Calendar newCal = Calendar.getInstance(locale);
                            prevCal.setTime(thisDate);
                            newCal.setTime(prevDate);

                            // The two dates count as one day only when both year and day of year
                            // match, in the app locale's default calendar. For example, 23:50 and
                            // 00:10 on the next day differ in DAY_OF_YEAR and get a header. If
                            // this comparison throws, sameDate stays false and the header is
                            // shown.
                            if (newCal.get(Calendar.YEAR) == prevCal.get(Calendar.YEAR)) {
                                if (newCal.get(Calendar.DAY_OF_YEAR) == prevCal.get(Calendar.DAY_OF_YEAR)) {
                                    sameDate = true;
                                }
                            }
                        } catch (Throwable err) {
                            CrashReporter.instance.logError(err, true);
                        }
                    }
                }
                if (sameDate) {
                    holder.dateHeader.setVisibility(View.GONE);
                } else {
                    holder.dateHeader.setText(DateUtils.formatDateLong(post2.getCreatedAt()));
                    holder.dateHeader.setVisibility(View.VISIBLE);
                }

                // The forwarded flag is also passed to applyBubbleStyle as isTransitional, which
                // stops forwarded gifts from being played.
                boolean isForwarded = AppUtils.hasFlag(post2.getSummary(), "sb_fn");
                holder.forwardedView.setVisibility(View.GONE);
                holder.quoteContainer.setVisibility(View.GONE);
                boolean noteHandled = false;
                boolean isGiphy = false;
                int giphyHeight = 0;
                if (!isRejected) {
                    if (isForwarded) {
                        holder.forwardedView.setVisibility(View.VISIBLE);
                    }
                    // The "sb_rd" value is the reply target. Only a numeric value is parsed;
                    // anything else leaves replyId null and the quote hidden.
                    String replyRef = this.chatActivity.inputController.extractTag(post2.getSummary(), "sb_rd", true);
                    Long replyId = AppUtils.isNumeric(replyRef) ? Long.valueOf(Long.parseLong(replyRef)) : null;
                    if (replyId == null) {
                        if (holder.quoteContainer.getChildCount() > 0) {
                            holder.quoteContainer.removeAllViews();
                        }
                    } else {
                        // Cleared before the search, so a quote from a recycled row never lingers
                        // when no item matches.
                        holder.quoteContainer.removeAllViews();
                        MessageListController controller = this.chatActivity.controller;
                        Object[] items = controller.adapter.items;
                        View replyRow = null;
                        if (items != null) {
                            for (Object item : items) {
                                // The target is found by matching the parsed number against each
                                // item's getCount(), and the first match wins. Its view is built
                                // by the controller with this row's position.
                                if (item instanceof Post && replyId.equals(((Post) item).getCount())) {
                                    replyRow = controller.createMessageView((Post) item, position);
                                    break;
                                }
                            }
                        }
                        if (replyRow != null) {
                            ViewHelper.addViewQuietly(holder.quoteContainer, replyRow);
                            holder.quoteContainer.setVisibility(View.VISIBLE);
                        }
                    }
                    // Note "N" holds nested posts in the title. If buildAttachmentLayout returns
                    // null (nothing parsed, or an error), noteHandled stays false and the title is
                    // shown as ordinary text.
                    if ("N".equals(post2.getNote())) {
                        holder.attachmentContainer.removeAllViews();
                        LinearLayout attachmentWrapper = buildAttachmentLayout(post2, rowView);
                        if (attachmentWrapper != null) {
                            ViewHelper.addViewQuietly(holder.attachmentContainer, attachmentWrapper);
                            holder.attachmentContainer.setVisibility(View.VISIBLE);
                            noteHandled = true;
                        }
                    } else if ("A".equals(post2.getNote()) || "V".equals(post2.getNote())) {
                        holder.attachmentContainer.removeAllViews();
                        if ("A".equals(post2.getNote())) {
                            // "sb_ml" gives the media length. A non-numeric or missing value is
                            // passed as null.
                            String mediaLength = this.chatActivity.inputController.extractTag(post2.getSummary(), "sb_ml", false);
                            ViewHelper.addViewQuietly(holder.attachmentContainer, new AudioPlayer().createPlayerView(post2.getUserId(), post2.getCount(), AppUtils.isNumeric(mediaLength) ? Long.valueOf(Long.parseLong(mediaLength)) : null));
                        } else if ("V".equals(post2.getNote())) {
                            String mediaLength = this.chatActivity.inputController.extractTag(post2.getSummary(), "sb_ml", false);
                            ViewHelper.addViewQuietly(holder.attachmentContainer, new AudioPlayer().createThumbnailView(post2.getUserId(), post2.getCount(), AppUtils.isNumeric(mediaLength) ? Long.valueOf(Long.parseLong(mediaLength)) : null));
                        }
                        holder.attachmentContainer.setVisibility(View.VISIBLE);
                        holder.attachmentContainer.setTag(rowView);
                        // This listener is replaced further down, because the A/V check after the
                        // note branches sets a mode 2 listener on the same container.
                        holder.attachmentContainer.setOnTouchListener(new ItemTouchListener(this, 0));
                        noteHandled = true;
                    } else if ("E".equals(post2.getNote())) {
                        String message = post2.getTitle();
                        // Giphy content is detected from an m-type attribute written with either
                        // double or single quotes.
                        isGiphy = !AppUtils.isEmpty(message) && (message.contains("m-type=\"giphy\"") || message.contains("m-type='giphy'"));
                        holder.attachmentContainer.removeAllViews();
                        GifImageView imageView = new GifImageView(this.chatContext);
                        giphyHeight = AppUtils.getIntAttr(post2.getTitle(), "m-height");
                        int giphyWidth = AppUtils.getIntAttr(post2.getTitle(), "m-width");
                        // The height is scaled to keep the aspect ratio at gifWidth. For example,
                        // m-width 480, m-height 270 and gifWidth 600 give 270 × 600 / 480 = 337.
                        // With no usable m-width, the raw m-height is used.
                        if (giphyWidth > 0) {
                            giphyHeight = (giphyHeight * gifWidth) / giphyWidth;
                        }
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gifWidth, giphyHeight);
                        params.setMargins(0, 0, 0, AppUtils.dpToPx(this.chatContext, 15));
                        imageView.setLayoutParams(params);
                        ViewHelper.addViewQuietly(holder.attachmentContainer, imageView);
                        holder.attachmentContainer.setVisibility(View.VISIBLE);
                        app.callback.ImageLoader.getInstance().loadUrl(AppUtils.getAttr(post2.getTitle(), "src"), imageView, -1, null, null, null);
                        imageView.setTag(rowView);
                        imageView.setOnTouchListener(new ItemTouchListener(this, 1));
                        noteHandled = true;
                    } else if ("G".equals(post2.getNote())) {
                        String message = post2.getTitle();
                        isGiphy = !AppUtils.isEmpty(message) && (message.contains("m-type=\"giphy\"") || message.contains("m-type='giphy'"));
                        holder.attachmentContainer.removeAllViews();
                        GifImageView imageView = new GifImageView(this.chatContext);
                        // Gift images are 80% of gifWidth, for example 400 for a gifWidth of 500.
                        // Non-giphy gifts are square, while giphy heights are scaled against the
                        // full gifWidth.
                        int giphyWidth = (int) Math.round(((double) gifWidth) * 0.8d);
                        String count = AppUtils.getAttr(post2.getTitle(), "gcnt");
                        if (isGiphy) {
                            giphyHeight = AppUtils.getIntAttr(post2.getTitle(), "m-height");
                            int giphyAspectWidth = AppUtils.getIntAttr(post2.getTitle(), "m-width");
                            if (giphyAspectWidth > 0) {
                                giphyHeight = (giphyHeight * gifWidth) / giphyAspectWidth;
                            }
                        } else {
                            giphyHeight = giphyWidth;
                        }
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(giphyWidth, giphyHeight);
                        params.setMargins(0, 0, 0, AppUtils.dpToPx(this.chatContext, 15));
                        imageView.setLayoutParams(params);
                        String src = AppUtils.getAttr(post2.getTitle(), "src");
                        // With no src attribute the image view is still added, but nothing is
                        // loaded into it.
                        if (src != null) {
                            app.callback.ImageLoader.getInstance().loadUrl(src, imageView, -2, null, null, null);
                        }
                        ViewHelper.addViewQuietly(holder.attachmentContainer, imageView);
                        LinearLayout layout = new LinearLayout(this.chatContext);
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        layout.setPadding(this.bubbleMargin, this.bubbleMargin, this.bubbleMargin, this.bubbleMargin);
                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(-2, -2);
                        params2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        layout.setLayoutParams(params2);
                        ImageView gift = new ImageView(this.chatContext);
                        gift.setImageDrawable(this.chatContext.getDrawable(R.drawable.ic_gift));
                        gift.setLayoutParams(new LinearLayout.LayoutParams(this.stickerSize, this.stickerSize));
                        TextView giftText = new TextView(this.chatContext);
                        // The label is a space, then "<gcnt>x" when gcnt is present and not "1",
                        // then the batch count from the summary if there is one. For example, gcnt
                        // "3" and batch 50 give " 3x50", and neither gives " ".
                        StringBuilder suffixBuilder = new StringBuilder().append(" ").append(count != null && !"1".equals(count) ? count + "x" : "");
                        Integer batchCount = this.chatActivity.inputController.parseBatchCount(post2.getSummary());
                        String suffix = suffixBuilder.append(batchCount != null ? String.valueOf(batchCount) : "").toString();
                        giftText.setText(suffix);
                        giftText.setTextColor(this.chatContext.getResources().getColor(R.color.white));
                        layout.setBackground(this.chatContext.getDrawable(R.drawable.bubble_group));
                        ViewHelper.addViewQuietly(layout, gift);
                        ViewHelper.addViewQuietly(layout, giftText);
                        ViewHelper.addViewQuietly(holder.attachmentContainer, layout);
                        holder.attachmentContainer.setVisibility(View.VISIBLE);
                        holder.messageText.setText(null);
                        noteHandled = true;
                    }
                } else {
                    // A rejected post's title is overwritten on the Post object itself, so the
                    // picture string replaces its content from then on.
                    post2.setTitle(AppUtils.getString(R.string.picture));
                }

                // This runs after the note branches and also for rejected rows, so every A or V
                // attachment container ends up with a mode 2 listener.
                if ("A".equals(post2.getNote()) || "V".equals(post2.getNote())) {
                    holder.attachmentContainer.setTag(rowView);
                    holder.attachmentContainer.setOnTouchListener(new ItemTouchListener(this, 2));
                }
                RelativeLayout.LayoutParams bubbleParams = new RelativeLayout.LayoutParams(-2, -2);
                RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(-2, -2);
                // From here, selected is true for rejected rows, plain text rows and grp1 sticker
                // rows. layoutReactions uses it to choose smaller offsets and no upward overlap.
                selected = false;
                rowView.setBackgroundColor(0);
                holder.bubble.setBackgroundColor(0);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -2);
                String cleanMessage = null;
                if (!noteHandled) {
                    String timeLabel = "";

                    cleanMessage = post2.getTitle();

                    try {
                        // If formatting fails, the label stays empty. The spacer then comes from
                        // length 0, giving 1 or 7, so 0 or 3 pairs.
                        timeLabel = DateUtils.format(DateUtils.adjustForTimezone(post2.getCreatedAt()), "HH:mm", DateUtils.appLocale);
                    } catch (Throwable err) {
                        CrashReporter.instance.logError(err, true);
                    }

                    isRead = post2.isRead();

                    holder.timeText.setText(timeLabel);

                    // pad the text so the time label overlaid on the bubble does not cover it
                    StringBuilder spacerBuilder = new StringBuilder();
                    int readPadding;
                    int spacerCount;
                    if (isRead) {
                        readPadding = 6;
                    } else {
                        readPadding = 0;
                    }
                    // The time label sits over the bubble, so non-breaking spaces reserve room for
                    // it. For example, "12:34" has length 5; 5 × 1.8 = 9, plus 1 gives 10, and
                    // isRead adds 6 for 16. That yields 5 or 8 "&nbsp; " pairs. The text is HTML,
                    // which is why setHtmlText renders it.
                    spacerCount = (int) Math.round(holder.timeText.length() * 1.8);
                    spacerCount = spacerCount + 1 + readPadding;
                    for (int index = 0; index < spacerCount / 2; index++) {
                        spacerBuilder.append("&nbsp; ");
                    }
                    cleanMessage = cleanMessage + spacerBuilder.toString();
                }

                // Row heights are set by content: image links scale from maxImageSize, gifts and
                // non-grp1 stickers get 133dp, grp1 stickers get 53dp, and plain text wraps. E/G
                // rows take the giphy height only for giphy content.
                if (!isRejected) {
                    if (!"E".equals(post2.getNote()) && !"G".equals(post2.getNote())) {
                        boolean isAttachment = (AppUtils.isEmpty(cleanMessage) || cleanMessage.indexOf("/image?") == -1) ? false : true;

                        if (isAttachment) {
                            // With the default maxImageSize of 250, the height is
                            // getAspectRatio(cleanMessage) times the pixel size of 295dp.
                            textParams.height = AppUtils.getAspectRatio(cleanMessage) * AppUtils.dpToPx(holder.messageText.getContext(), maxImageSize + 45);
                        } else if (AppUtils.isEmpty(cleanMessage) || cleanMessage.indexOf("/img/gifts/") == -1) {
                            boolean isSticker = false;
                            if (cleanMessage != null && cleanMessage.contains("/img/stickers/")) {
                                if (!cleanMessage.contains("/img/stickers/grp1/")) {
                                    isSticker = true;
                                }
                            }
                            if (isSticker) {
                                textParams.height = AppUtils.dpToPx(holder.messageText.getContext(), 133);
                            } else {
                                boolean isGroupSticker = false;
                                if (cleanMessage != null) {
                                    if (cleanMessage.contains("/img/stickers/grp1/")) {
                                        isGroupSticker = true;
                                    }
                                }
                                if (isGroupSticker) {
                                    textParams.height = AppUtils.dpToPx(holder.messageText.getContext(), 53);
                                }
                                selected = true;
                            }
                        } else {
                            textParams.height = AppUtils.dpToPx(holder.messageText.getContext(), 133);
                        }
                    } else if (isGiphy) {
                        textParams.height = giphyHeight;
                    }
                } else
                    selected = true;

                holder.messageText.setLayoutParams(textParams);

                // Rows that have an attachment hide the text view entirely. All other rows render
                // cleanMessage, spacers included, as HTML.
                if (noteHandled) {
                    holder.messageText.setVisibility(View.GONE);
                } else {
                    holder.messageText.setTextColor(this.activity.getResources().getColor(R.color.message_text));
                    AppUtils.setHtmlText(holder.messageText, cleanMessage, true, null);
                }

                // isRejected is passed as isError, which selects the light bubble and the smaller
                // fonts, and isForwarded is passed as isTransitional.
                applyBubbleStyle(rowView, holder, bubbleParams, avatarParams, position, post2, isRead, isRejected, isForwarded);
                // A "P" post flashes once for 240 ms. setPinned(true) stops later rebinds of the
                // same post from flashing again.
                if ("P".equals(post2.getTag()) && !post2.isPinned()) {
                    final Animation myFadeInAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.flash);
                    myFadeInAnimation.setDuration(240);
                    post2.setPinned(true);
                    rowView.startAnimation(myFadeInAnimation);
                }
                // Any reactions from a previous bind are cleared here, and layoutReactions
                // rebuilds them from the post's summary.
                holder.reactionsContainer.setVisibility(View.GONE);
                holder.reactionsContainer.removeAllViews();
                registerView(post2, rowView);
            }

            if (isRejected) {
                return rowView;
            }
            if (post2 != null && post2.getId() != null && !post2.getId().equals(-1L)) {
                layoutReactions(holder, post2, selected);
            }
            showUnreadBanner(rowView, holder, post2);
        } catch (Throwable err) {
            CrashReporter.instance.logError(err, true);
        }

        return rowView;
    }

    /**
     * Returns null when the title holds no nested posts or when building fails, for example when a
     * nested post has no owner. The caller then shows the title as text.
     */
    public final LinearLayout buildAttachmentLayout(Post post, View rowRef) {
        Activity context = this.chatActivity;
        try {
            ArrayList<Post> nestedPosts = AppUtils.parseNestedPosts(post.getTitle());
            if (!nestedPosts.isEmpty()) {
                LinearLayout host = new LinearLayout(context);
                host.setOrientation(LinearLayout.VERTICAL);
                host.setGravity(Gravity.CENTER);
                int spacing = AppUtils.dpToPx(context, 12);
                Iterator it = nestedPosts.iterator();
                while (it.hasNext()) {
                    Post nested = (Post) it.next();
                    View nestedView = context.getLayoutInflater().inflate(R.layout.image_bubble, null);

                    Order order = nested.getOwner();
                    TextView nameText = nestedView.findViewById(R.id.contact_name);
                    // Each nested post's owner supplies its name line and circular avatar.
                    nameText.setText(AppUtils.formatDisplayName(order.getName(), order.getAge(), order.isAccessible()));
                    ImageView avatar = nestedView.findViewById(R.id.img_small);
                    app.callback.ImageLoader.getInstance().loadAvatar(order, "smallImage=true&circle=true", avatar, "circle");
                    TextView messageText = nestedView.findViewById(R.id.contact_message);
                    nameText.setText(AppUtils.formatDisplayName(order.getName(), order.getAge(), order.isAccessible()));
                    if (order.isRejected()) {
                        messageText.setText(AppUtils.getString(R.string.chat_msg_rejected));
                    } else {
                        messageText.setText(null);
                        // The subtitle joins region and message with ", ". For example, region
                        // "Oslo" and message "hi" give "Oslo, hi", and a missing region gives just
                        // "hi".
                        if (!AppUtils.isEmpty(order.getRegion())) {
                            messageText.setText(order.getRegion());
                        }
                        if (!AppUtils.isEmpty(order.getMessage())) {
                            if (messageText.getText() != null && messageText.getText().length() > 0) {
                                messageText.setText(messageText.getText() + ", " + order.getMessage());
                            } else {
                                messageText.setText(order.getMessage());
                            }
                        }
                    }
                    AppCompatButton likeBtn = nestedView.findViewById(R.id.btn_like);
                    AppCompatButton chatBtn = nestedView.findViewById(R.id.btn_chat);
                    chatBtn.setText(AppUtils.toUpperText(AppUtils.getString(R.string.chat_label)));
                    likeBtn.setText("+ " + AppUtils.getString(R.string.add_favors));
                    // The like button uses ClickHandler mode 4. The chat button and the avatar
                    // open the owner through ContactClickListener modes 0 and 1.
                    likeBtn.setOnClickListener(new ClickHandler(likeBtn, 4, order, false));
                    chatBtn.setOnClickListener(new ContactClickListener(this, order, 0));
                    avatar.setOnClickListener(new ContactClickListener(this, order, 1));
                    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(-1, -2);
                    if (nestedPosts.size() > 0) {
                        itemParams.bottomMargin = spacing;
                    }
                    nestedView.setLayoutParams(itemParams);
                    ViewHelper.addViewQuietly(host, nestedView);
                    // The host is tagged with the row, so the mode 3 touch listener can resolve
                    // touches anywhere on the nested block back to the list row.
                    host.setTag(rowRef);
                    host.setOnTouchListener(new ItemTouchListener(this, 3));
                }
                return host;
            }
        } catch (Exception err) {
            CrashReporter.instance.logError(err, true);
        }
        return null;
    }

    public final void applyBubbleStyle(View view, ViewHolder holder, RelativeLayout.LayoutParams bubbleParams, RelativeLayout.LayoutParams avatarParams, int position, Post post, boolean isRead, boolean isError, boolean isTransitional) {
        int availableWidth;

        // availableWidth is 1 when this row starts a sender run: row 0, or a previous post whose
        // owner identifier differs from this one, with both owners non-null. It is 0 for
        // continuation rows and always 0 in groupedLayout.
        if (!this.groupedLayout) {
            if (position > 0) {
                Post previous = (Post) getItem(position - 1);
                availableWidth = (previous.getOwner() == null || post.getOwner() == null || previous.getOwner().getIdentifier().equals(post.getOwner().getIdentifier())) ? 0 : 1;
            } else {
                availableWidth = position == 0 ? 1 : 0;
            }
        } else {
            availableWidth = 0;
        }

        boolean isImage = false;

        // Stickers outside grp1, attachment images and E/G notes get no bubble drawable, so they
        // keep the transparent background set in getView.
        if (post.getTitle() != null && post.getTitle().indexOf("/stickers/") != -1 && post.getTitle().indexOf("/stickers/grp1/") == -1) {
            isImage = true;
        }
        isImage = isImage || ((post.getTitle() != null && post.getTitle().indexOf("attachmentImage=true") != -1) || ("E".equals(post.getNote()) || "G".equals(post.getNote())));
        int horizontalMargin = AppUtils.dpToPx(this.activity, 40);
        int verticalMargin = AppUtils.dpToPx(this.activity, 15);
        ImageView avatarImage = view.findViewById(R.id.img_left);
        ImageView statusBadge = view.findViewById(R.id.img_status);
        // isRead rows align right and use the out bubbles and the status badge. Other rows align
        // left.
        if (isRead) {
            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            if (!(isImage || "V".equals(post.getNote()) || "G".equals(post.getNote()))) {
                if (availableWidth != 0) {
                    holder.bubble.setBackgroundResource(R.drawable.bubble_out_first);
                } else {
                    holder.bubble.setBackgroundResource(R.drawable.bubble_out);
                }
            }
            // Outgoing bubbles have 15dp on the left and 40dp on the right, and incoming ones the
            // reverse. The wider padding is on the tail side.
            bubbleParams.setMargins(verticalMargin, 0, horizontalMargin, 0);
            holder.bubble.setPadding(this.bubblePadding, this.bubblePadding, verticalMargin, this.bubblePadding);
            // Tag R shows the sent icon, C the seen icon and P the error icon.
            if ("R".equals(post.getTag())) {
                statusBadge.setImageResource(R.drawable.ic_status_sent);
            } else if ("C".equals(post.getTag())) {
                statusBadge.setImageResource(R.drawable.ic_status_seen);
            } else if ("P".equals(post.getTag())) {
                statusBadge.setImageResource(R.drawable.ic_status_error);
            }
            statusBadge.setVisibility(View.VISIBLE);
        } else {
            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            if (!(isImage || "V".equals(post.getNote()))) {
                if (availableWidth != 0) {
                    holder.bubble.setBackgroundResource(R.drawable.bubble_in_first);
                } else {
                    holder.bubble.setBackgroundResource(R.drawable.bubble_in);
                }
            }
            bubbleParams.setMargins(horizontalMargin, 0, verticalMargin, 0);
            holder.bubble.setPadding(verticalMargin, this.bubblePadding, this.bubblePadding, this.bubblePadding);
            statusBadge.setVisibility(View.GONE);
            // Only incoming, non-forwarded gift posts are played. The per-sender key uses
            // getParentId() and the gift id comes from getCount().
            if (!isTransitional && "G".equals(post.getNote())) {
                // gift ids already played per sender are kept so each gift animation runs once
                Long userId = post.getParentId();
                Long giftId = post.getCount();
                String key = "SGAIP_" + userId;
                String cachedValue = this.imageLoader.getPreference(key);
                String giftIdStr = String.valueOf(giftId);
                if (AppUtils.isEmpty(cachedValue) || !Arrays.asList(cachedValue.split(",")).contains(giftIdStr)) {
                    String args = "";
                    String joined = StringMathUtils.concatThree(AppUtils.isEmpty(cachedValue) ? "" : cachedValue, giftIdStr, ",");
                    String[] cachedList = joined.split(",");
                    // The played list is capped. Once it passes 50 entries, the first 20 are
                    // dropped. For example, 51 entries keep indices 20 to 50, which is 31 ids,
                    // each followed by a comma.
                    if (cachedList.length > 50) {
                        for (int index = 20; index < cachedList.length; index++) {
                            args = args + cachedList[index] + ",";
                        }
                    } else {
                        args = joined;
                    }
                    // The id is saved before playback is tried, so a gift whose play fails or is
                    // skipped is not tried again on the next bind.
                    this.imageLoader.putString("SGAIP_" + userId, args);
                    String imageUrl = AppUtils.getAttr(post.getTitle(), "src");
                    String count = AppUtils.getAttr(post.getTitle(), "gcnt");
                    String summary = post.getSummary();
                    Integer batchCount = ChatInputPanel.getInstance().parseBatchCount(summary);
                    // A batch count from the summary takes precedence over the "diamond"
                    // attribute. Playback happens only when the chosen value is numeric.
                    String diamondValue = batchCount == null ? AppUtils.getAttr(post.getTitle(), "diamond") : String.valueOf(batchCount);
                    if (imageUrl != null) {
                        if (!imageUrl.contains(".giphy") && imageUrl.contains("/img")) {
                            imageUrl = imageUrl.substring(imageUrl.lastIndexOf("/img") + 4);
                        }
                        ChatInputPanel inputController = this.chatActivity.inputController;
                        Order owner = post.getOwner();
                        // The gift panel is created on first need and kept on inputController, and
                        // its chatHolder dispatcher plays the animation.
                        if (inputController.attachmentHelper == null) {
                            inputController.attachmentHelper = new GiftPanel(inputController.chatActivity, inputController.recipientId);
                        }
                        ActionDispatcher dispatcher = inputController.attachmentHelper.chatHolder;
                        if (dispatcher != null) {
                            try {
                                if (AppUtils.isNumeric(diamondValue)) {
                                    dispatcher.playGift(owner, imageUrl, Integer.parseInt(diamondValue), count);
                                }
                            } catch (Exception err) {
                                CrashReporter.instance.logError(err, true);
                            }
                        }
                        AppSession.instance.isGuest = true;
                    }
                }
            }

        }

        holder.bubble.setLayoutParams(bubbleParams);
        holder.avatarContainer.setLayoutParams(avatarParams);
        // Rejected rows get the light default bubble and slate text at 12sp, with the time at 9sp.
        // They sit 10dp further from the far edge (50dp instead of 40dp), and the status badge is
        // hidden.
        if (isError) {
            holder.bubble.setBackground(this.chatState.activity.getDrawable(R.drawable.bubble_default_light));
            int darkColor = this.activity.getResources().getColor(R.color.fontBlueSlate);
            holder.messageText.setTextColor(darkColor);
            holder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            int extraMargin = AppUtils.dpToPx(this.activity, 10);
            int smallPadding = AppUtils.dpToPx(this.activity, 2);
            int largePadding = AppUtils.dpToPx(this.activity, 6);
            if (isRead) {
                bubbleParams.setMargins(verticalMargin, 0, horizontalMargin + extraMargin, 0);
            } else {
                bubbleParams.setMargins(horizontalMargin + extraMargin, 0, verticalMargin, 0);
            }
            holder.messageText.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
            holder.bubble.setPadding(largePadding, largePadding, largePadding, largePadding);
            holder.bubble.setLayoutParams(bubbleParams);
            holder.timeText.setTextColor(darkColor);
            statusBadge.setVisibility(View.GONE);
        } else {
            holder.timeText.setTextColor(this.activity.getResources().getColor(R.color.buttonPink));
            holder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            int textPadding;
            // Text padding is 0 in the normal layout and bubblePadding in groupedLayout. The right
            // padding is always 0.
            if (!this.groupedLayout) {
                textPadding = 0;
            } else {
                textPadding = this.bubblePadding;
            }
            holder.messageText.setPadding(textPadding, textPadding, 0, textPadding);
        }
        // Only rows that start a sender run show the 40dp circular avatar, on the same side as the
        // bubble. Tapping it uses ClickHandler mode 3 with the top activity.
        if (availableWidth != 0) {
            Order author = post.getOwner();
            boolean isMe = post.isRead();
            BaseActivity chatRef = ActivityTracker.getTopActivity();

            app.callback.ImageLoader.getInstance().loadAvatar(author, "smallImage=true&circle=true", avatarImage, "circle");
            int smallMargin = AppUtils.dpToPx(this.activity, 2);
            RelativeLayout.LayoutParams avatarLayout = new RelativeLayout.LayoutParams(-2, -2);
            if (!isMe) {
                avatarLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                avatarLayout.setMargins(0, smallMargin, 0, 0);
            } else {
                avatarLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                avatarLayout.setMargins(0, smallMargin, 0, 0);
            }
            avatarLayout.width = AppUtils.dpToPx(this.activity, 40);
            avatarLayout.height = AppUtils.dpToPx(this.activity, 40);
            avatarImage.setLayoutParams(avatarLayout);
            avatarImage.setOnClickListener(new ClickHandler(author, 3, chatRef, false));
            avatarImage.setVisibility(View.VISIBLE);
        } else {
            avatarImage.setVisibility(View.GONE);
        }

        try {
            // Only in group chats: run-starting rows show the owner name shortened by
            // AppUtils.truncate with a limit of 20, and continuation rows clear and hide it. Other
            // chats leave nameText as it is.
            if (this.chatActivity != null && this.chatActivity.isGroup()) {
                if (availableWidth != 0) {
                    if (post.getOwner() != null && !AppUtils.isEmpty(post.getOwner().getName())) {
                        String authorName = AppUtils.truncate(20, post.getOwner().getName(), true);
                        holder.nameText.setText(authorName);
                        holder.nameText.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.nameText.setText(null);
                    holder.nameText.setVisibility(View.GONE);
                }
            }
        } catch (Exception err) {
            CrashReporter.instance.logError(err, true);
        }
    }

    /**
     * "sb_mr" is a comma list of reaction paths. Each one becomes a 32dp Lottie view (a GIF view
     * for a GIF sticker, which loadUrl loads into one) loaded from getSessionToken() + "/img" + path.
     */
    public final void layoutReactions(ViewHolder viewHolder, Post post, boolean selected) {
        Context context = this.chatActivity;
        try {
            // An empty or missing "sb_mr" value leaves the reactions container in the hidden,
            // empty state that getView set.
            String reactionTag = this.chatActivity.inputController.extractTag(post.getSummary(), "sb_mr", true);
            if (!AppUtils.isEmpty(reactionTag)) {
                String[] splitReactions = reactionTag.split(",");
                // The name holds the 32dp square size of each reaction. Each view also gets 4dp of
                // padding and a 4dp right margin.
                int availableWidth = AppUtils.dpToPx(context, 32);
                int spacing = AppUtils.dpToPx(context, 4);
                Context context2 = this.chatContext;
                for (String item : splitReactions) {
                    ImageView imageView = AppUtils.isGifSticker(item) ? new GifImageView(context) : new LottieAnimationView(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(availableWidth, availableWidth);
                    layoutParams.rightMargin = spacing;
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    imageView.setLayoutParams(layoutParams);
                    imageView.setPadding(spacing, spacing, spacing, spacing);
                    imageView.setBackground(context2.getDrawable(R.drawable.overlay_public));
                    String url = UiUtils.getSessionToken() + "/img" + item;
                    app.callback.ImageLoader.getInstance().loadUrl(url, imageView, -1, null, null, null);
                    ViewHelper.addViewQuietly(viewHolder.reactionsContainer, imageView);
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
                RelativeLayout.LayoutParams bubbleLayout = (RelativeLayout.LayoutParams) viewHolder.bubble.getLayoutParams();
                // Reactions sit under the bubble. They are offset from the
                // bubble's left margin, e.g. 40dp + 10dp for a non-read text row.
                params.addRule(RelativeLayout.BELOW, R.id.message_bubble);
                int extraMargin;
                if (post.isRead()) {
                    // Example: a read row that is not selected and shows an image, with a 15dp
                    // bubble left margin, gets a left margin of 15dp + 7dp = 22dp and a top margin
                    // of -22dp.
                    extraMargin = AppUtils.dpToPx(context2, selected ? 2 : 7);
                } else {
                    extraMargin = AppUtils.dpToPx(context2, selected ? 10 : 15);
                }
                params.leftMargin = bubbleLayout.leftMargin + extraMargin;
                // Rows that are not selected (image, sticker, gift and attachment rows) pull the
                // reactions up by 18dp, or by 22dp for image links, so they overlap the bubble's
                // lower edge.
                if (!selected) {
                    String message = post.getTitle();
                    boolean isImage = !AppUtils.isEmpty(message) && message.indexOf("/image?") != -1;
                    params.topMargin = -AppUtils.dpToPx(context2, isImage ? 22 : 18);
                }

                viewHolder.reactionsContainer.setLayoutParams(params);
                viewHolder.reactionsContainer.setVisibility(View.VISIBLE);
            }
        } catch (Exception err) {
            CrashReporter.instance.logError(err, true);
        }

    }

    /**
     * Runs only for group chats. Each addItems call here re-enters refreshItems through the
     * override above, and that nested pass finds at most the one trailing placeholder.
     */
    public final void refreshItems() {
        if (this.chatState.activity.isGroup()) {
            boolean hasPlaceholderMessage = false;
            if (this.items != null && getCount() > 0) {
                int lastIndex = getCount() - 1;
                int index = 0;
                ArrayList<Object> cleanList = new ArrayList<>();
                // The index advances only on Post items and is compared with getCount() - 1. For
                // example, [A, P, B, P], where P has id -1, drops the P at index 1 and keeps the
                // last one.
                for (Object obj : this.items) {
                    boolean includeItem = true;
                    if (obj instanceof Post) {
                        Post post = (Post) obj;
                        if (post != null && post.getId() != null && post.getId().equals(-1L)) {
                            // only a placeholder in the last position is kept
                            if (index == lastIndex) {
                                hasPlaceholderMessage = true;
                            } else {
                                includeItem = false;
                            }
                        }
                        index++;
                    }
                    if (includeItem) {
                        cleanList.add(obj);
                    }
                }
                // The items are replaced only when something was filtered out. The kept items are
                // copied into a new array and handed to addItems with false.
                if (cleanList.size() != getCount()) {
                    Object[] newItems = new Object[cleanList.size()];
                    index = 0;
                    Iterator it = cleanList.iterator();
                    while (it.hasNext()) {
                        newItems[index] = it.next();
                        index++;
                    }
                    addItems(newItems, false);
                }
            }
            // With hasPlaceholder set, a missing placeholder is appended. Without it, a trailing
            // placeholder is removed by re-adding every item but the last.
            if (this.hasPlaceholder) {
                if (!hasPlaceholderMessage) {
                    Post post = new Post();
                    post.setId(-1L);
                    addItems(new Post[]{post}, true);
                    return;
                }
            } else if (hasPlaceholderMessage && getCount() > 0) {
                addItems(Arrays.copyOfRange(this.items, 0, getCount() - 1), false);
            }
        }
    }

    public final void showUnreadBanner(View view, ViewHolder viewHolder, Post post) {
        MessageListController messageListController = this.chatState;
        // Runs only when the controller has members. Every row first gets its avatar container
        // back, an empty hidden banner and no tag_action marker, undoing an earlier banner bind on
        // a recycled view.
        if (!CollectionUtils.isEmpty(messageListController.memberList)) {
            viewHolder.avatarContainer.setVisibility(View.VISIBLE);
            viewHolder.bannerContainer.setVisibility(View.GONE);
            viewHolder.bannerContainer.removeAllViews();
            view.setTag(R.id.tag_action, null);
            // The placeholder row holds the controller's avatarRow when the list has more than one
            // item. With no avatarRow content, the placeholder row is hidden instead.
            if (post != null && post.getId() != null && post.getId().equals(-1L) && getCount() > 1) {
                if (messageListController.avatarRow != null && messageListController.avatarRow.getChildCount() > 0) {
                    // avatarRow can only have one parent, so the RelativeLayout row currently
                    // holding it is emptied before it is added here.
                    if (messageListController.avatarRow.getParent() != null && (messageListController.avatarRow.getParent() instanceof RelativeLayout)) {
                        ((RelativeLayout) messageListController.avatarRow.getParent()).removeAllViews();
                    }
                    view.findViewById(R.id.img_left).setVisibility(View.GONE);
                    viewHolder.avatarContainer.setVisibility(View.GONE);
                    viewHolder.bannerContainer.setVisibility(View.VISIBLE);
                    ViewHelper.addViewQuietly(viewHolder.bannerContainer, messageListController.avatarRow);
                    // The "no-row-select" marker under tag_action flags this banner row, apart
                    // from ordinary message rows.
                    view.setTag(R.id.tag_action, "no-row-select");
                    return;
                }
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the items are set here. refreshItems and getView dereference chatState and
     * chatActivity, so both must be assigned before items change or rows are bound.
     */
    public MessageAdapter(Object[] items) {
        super(items);
    }
}
