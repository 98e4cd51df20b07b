/*
 * Wraps a chat or editor image as a drawable that paints an inner drawable plus overlays. The
 * first constructor re-signs the hash parameter of the URL. Inside ChatActivity it also parses the
 * file id and registers the instance in the activity's drawableMap under the id of the view's Post
 * tag. The second constructor serves editor insertion through a MultiTextWatcher. setBitmap or
 * setBlurredDrawable stores the pixels as the inner drawable, rounded for chat images, and
 * setBoundsAndNotify sizes it and reports to the ImageCallback. draw paints nothing until that
 * inner drawable exists; its first pass runs drawBadge and later passes paint the caption.
 */
package app.callback;

import config2.AppConfig;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.streaming.mux.TaskHandler;
import app.ui.MultiTextWatcher;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.eris.R;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Post;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ChatImageDrawable extends BitmapDrawable {

    /**
     * Item count of the chat list; drawBadge treats position chatIndex-1 as the last item, and
     * zero disables that check.
     */
    public final int chatIndex;
    public String url;
    public String caption;
    /**
     * Same role as chatIndex, used for stickers in LiveVideoBroadcastActivity.
     */
    public final int liveIndex;
    public final BaseActivity host;
    public final View view;
    public String text;
    /**
     * Set only by the editor constructor; when non-null, setBoundsAndNotify always proceeds and
     * insertIntoEditor inserts an ImageSpan.
     */
    public MultiTextWatcher editable = null;
    /**
     * File id parsed from the URL in ChatActivity and used as the duplicate key in drawableMap; it
     * stays null for other drawables.
     */
    public Long messageId = null;
    public boolean blurred;
    /**
     * True until the first draw finishes; it selects drawBadge over drawCaption.
     */
    public boolean firstDraw;
    public ImageCallback callback;
    public int position;
    /**
     * Inner drawable that draw actually paints; it is null until setBitmap or setBlurredDrawable
     * runs.
     */
    public Drawable drawable;
    /**
     * True for animated or video URLs; draw then invalidates the view on every pass so frames keep
     * refreshing.
     */
    public boolean urlImage;

    /**
     * Marks a chat image URL; the digits after it, up to the next & or quote, become messageId.
     */
    public final String imageUrlMarker = "/image?fileId=";

    public final String stickerPathPrefix = "/img/stickers/grp1/";

    public final static int NO_FLAGS = 0;

    /**
     * Instantiates a chat image drawable
     *
     * @param activity The activity in focus
     * @param v The view to invalidate
     * @param url The full image URL
     */
    public ChatImageDrawable(final BaseActivity activity, final TextView v, String url, final int position, final int chatCount, final int liveCount, String text, ImageCallback callback) {

        super();

        blurred = false;
        caption = null;
        firstDraw = true;


        this.host = activity;
        this.view = v;
        this.position = position;
        this.chatIndex = chatCount;
        this.liveIndex = liveCount;

        // Starts as the given URL and is replaced only when the hash rewrite below completes; any
        // exception leaves it unchanged and is logged.
        String signedUrl = url;

        try {
            String token = AppSession.instance.userProfile.getToken();

            // The profile token only gates the rewrite; the encoding itself uses
            // AppConfig.sessionToken.
            if(!AppUtils.isEmpty(token)) {

                int startIndex = url.indexOf("?");
                String query = url.substring(startIndex+1);

                StringBuilder stringBuilder1 = new StringBuilder();

                // Example: /image?fileId=5&hash=ab_c gives the query fileId=5&hash=ab_c and
                // hashStartIndex 9; the rewrite runs only when hash= is found past the query's
                // first character.
                int hashStartIndex = query.indexOf("hash=");
                if(hashStartIndex > 0) {

                    int hashEndIndex = query.indexOf("&", hashStartIndex);    // Find the ending index

                    if(hashEndIndex == -1)        // If there is no following & parameter, use the length of the query
                        hashEndIndex = query.length();

                    // sub keeps the hash= prefix. In the example it is hash=ab_c; %0A and %25 are
                    // unescaped, then _ becomes / and - becomes +, giving hash=ab/c.
                    String sub = query.substring(hashStartIndex, hashEndIndex);
                    sub = sub.replace("%0A", "\n").replace("%25", "%");
                    String stringPartBeforeHash = query.substring(0, hashStartIndex);
                    sub = sub.replace('_', '/').replace('-', '+');

                    // The encoded result replaces the whole segment, hash= prefix included;
                    // nothing here adds the parameter name back.
                    String hash = AppUtils.encodeHash(sub, AppConfig.sessionToken);

                    // Starts at the & that ended the hash, so the following parameters keep their
                    // separator; it is empty when the hash comes last.
                    String stringPartAfterHash = "";
                    if (hashEndIndex < query.length()) {
                        stringPartAfterHash = query.substring(hashEndIndex);
                    }

                    stringBuilder1
                            .append(stringPartBeforeHash)
                            .append(hash)
                            .append(stringPartAfterHash);

                    // Everything up to and including the first ? is kept, so the example becomes
                    // /image? + fileId=5& + the encoded value.
                    String urlWithToken = url.substring(0, url.indexOf("?") + 1)
                            + stringBuilder1.toString();

                    signedUrl = urlWithToken;

                }
            }

        }
        catch(Exception e) {

            CrashReporter.instance.logError(e, true);

        }

        this.url = signedUrl;

        // The text argument becomes the caption painted by drawCaption; the text field itself
        // stays null on this path.
        this.caption = text;
        this.callback = callback;

        // Tested on the unsigned URL.
        if(AppUtils.isAnimatedUrl(url) || AppUtils.isVideoUrl(url)) {
            this.urlImage = true;
        }

        // Only drawables hosted by ChatActivity get a messageId and are registered in drawableMap.
        if(this.host != null && this.host instanceof ChatActivity) {

            ChatActivity chatActivity = (ChatActivity)this.host;

            if(this.url != null) {

                int start = this.url.indexOf(this.imageUrlMarker);

                // Without the marker the constructor ends here and messageId stays null.
                if(start == -1)
                    return;

                // The file id ends at the next & or, failing that, at a double quote; with
                // neither, nothing is parsed or registered. A non-numeric id makes Long.parseLong
                // throw out of the constructor.
                int end = this.url.indexOf("&", start);

                if(end == -1)
                    end = this.url.indexOf("\"", start);

                if(end != -1) {

                    String fileId = this.url.substring(start + this.imageUrlMarker.length(), end);
                    this.messageId = Long.parseLong(fileId);

                    if(chatActivity.drawableMap != null) {

                        // The view's tag must be a Post; its id keys the list of image drawables
                        // for that post.
                        Long postId = ((Post)v.getTag()).getId();
                        List imgList = (List)chatActivity.drawableMap.get(postId);
                        if(imgList == null) {
                            imgList = new ArrayList();
                        }

                        // Register this drawable unless one with the same file id is already listed
                        Iterator iterator = imgList.iterator();
                        while (true) {
                            if (!iterator.hasNext()) {
                                imgList.add(this);
                                break;
                            }

                            // Listed entries always carry a messageId, because only drawables that
                            // parsed one get added, so equals is called on a non-null value.
                            if (((ChatImageDrawable) iterator.next()).messageId.equals(this.messageId)) {
                                break;
                            }
                        }

                        // The activity's gesture helper is attached to the view each time an image
                        // is registered.
                        v.setOnTouchListener(chatActivity.gestureHelper);

                        // Put back even when the list already existed, so a newly created list is
                        // stored.
                        chatActivity.drawableMap.put(postId, imgList);

                    }

                }
            }
        }

    }

    /**
     * Editor constructor: there is no URL, so isChatImage is false and setBitmap builds a plain
     * BitmapDrawable; label is the text that insertIntoEditor replaces with the span.
     */
    public ChatImageDrawable(MultiTextWatcher mg, View view, String label) {

        super();

        chatIndex = 0;
        liveIndex = 0;
        blurred = false;
        caption = null;
        firstDraw = true;

        // The host is whichever activity is on top at construction.
        this.host = ActivityTracker.getTopActivity();

        this.editable = mg;
        this.view = view;
        this.text = label;
    }

    /**
     * Runs only on the first draw. In ChatActivity the chat image at position chatIndex-1 scrolls
     * the list to the bottom and draws its caption; with chatIndex 3, only position 2 acts. In
     * LiveVideoBroadcastActivity a sticker at position liveIndex-1 scrolls the broadcast screen.
     * Errors are logged, not thrown.
     */
    public final void drawBadge(Canvas canvas) {

        TextView tv;

        int p = this.position;

        View v = this.view;

        try {
            if(this.host != null && this.host instanceof ChatActivity) {

                if(isChatImage() && (v instanceof TextView)) {

                    if(chatIndex > 0) {

                        if(p == (chatIndex-1)) {

                            ChatActivity chatActivity = (ChatActivity)this.host;

                            tv = (TextView)v;

                            chatActivity.controller.scrollToBottomIfLast(tv);

                            drawCaption(canvas);
                        }
                    }
                }
            }
            else if(this.host != null && this.host instanceof LiveVideoBroadcastActivity) {

                // Stickers are matched by the /img/stickers/ path within the URL.
                if(this.url != null && this.url.contains("/img/stickers/")) {

                    if(v instanceof TextView) {

                        if(liveIndex > 0) {

                           if(p == (liveIndex-1)) {

                               LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity) this.host;

                                if(activity.screen != null) {
                                    activity.screen.scrollToBottom(true, false, false);
                                }
                           }
                        }
                    }
                }
            }

        }
        catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }



    }

    /**
     * Paints the caption over the bottom of the bounds: black at alpha 100 of 255 behind white
     * 38px text, wrapped to the TextView's measured width. Example: bottom 400, layout height 90
     * and a 10px margin give a strip from y 290 to 400, with text starting at y 300. Nothing is
     * drawn for an empty caption, outside ChatActivity, or for non-chat images.
     */
    public final void drawCaption(Canvas canvas) {

        int max = getBounds().bottom;

        TextView tv;

        if(!AppUtils.isEmpty(caption)) {

            if (this.host != null && this.host instanceof ChatActivity) {

                if (this.isChatImage() && (this.view instanceof TextView)) {

                    tv = (TextView)this.view;

                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(Color.BLACK);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAlpha(100);

                    TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setColor(Color.WHITE);
                    textPaint.setStyle(Paint.Style.FILL);
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    textPaint.setTextSize(38.0f);

                    // The width comes from the view, not from the drawable, so the strip spans the
                    // whole TextView.
                    int width = tv.getMeasuredWidth();
                    int begin = max;

                    int margin = AppUtils.dpToPx(tv.getContext(),5);

                    Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
                    String captionText = caption;

                    StaticLayout staticLayout = new StaticLayout(captionText,textPaint,width, alignment,1.0f,1.0f, true);
                    canvas.drawRect(0,
                            begin - staticLayout.getHeight() - 2*margin,
                            width,
                            begin,
                            paint);

                    // save and restore keep the translation from affecting later drawing on the
                    // same canvas.
                    canvas.save();
                    canvas.translate(margin, begin - staticLayout.getHeight() - 2*margin + margin);
                    staticLayout.draw(canvas);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * A chat image is any drawable whose signed URL contains the /image?fileId= marker; editor
     * drawables have no URL and always return false.
     */
    public final boolean isChatImage() {

        if(this.url == null || !this.url.contains(this.imageUrlMarker)) {
            return false;
        }

        return true;
    }

    /**
     * Sizes both the inner drawable and this wrapper, then reports this object to the callback. It
     * returns early for a drawable whose view has no chatEditor tag and which has no
     * MultiTextWatcher; view-less and editor drawables proceed. A null inner drawable throws, is
     * logged, and the callback is skipped.
     */
    public final void setBoundsAndNotify(int left, int top, int right, int bottom) {

        try {

            boolean notUsable = false;

            if(this.editable != null)
                notUsable = false;
            else if(this.view == null)
                notUsable = false;
            else if(this.view.getTag(R.id.chatEditor) != null)
                notUsable = false;
            else
                notUsable = true;

            if(notUsable)
                return;

            // The two bounds must match: draw paints the inner drawable, while layout code and the
            // callback read this wrapper's bounds.
            this.drawable.setBounds(left, top, right, bottom);
            this.setBounds(left, top, right, bottom);

            if(this.callback != null) {
                this.callback.onSuccesfull(this);
            }
        }
        catch(Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Draws the loaded image together with its placeholder, adult marker or caption
     *
     * @param canvas The canvas to draw in
     */
    @Override
    public final void draw(Canvas canvas) {

        View v = this.view;

        try {

            // Nothing is drawn until the inner drawable is set, and firstDraw stays true until
            // then.
            if(this.drawable == null)
                return;

            this.drawable.draw(canvas);

            // Animated or video content only requests another redraw and skips the blurred and
            // adult overlays.
            if(this.urlImage) {
                v.invalidate();
            }
            else if(this.blurred) {

                if(v != null) {

                    // The blurred placeholder is a gray pill 70% of the screen width by 38dp, for
                    // example 756px wide on a 1080px screen; the view is made 12dp wider and 48dp
                    // taller than the pill.
                    Point p = AppUtils.getScreenSize(v.getContext());
                    int margin = AppUtils.dpToPx(v.getContext(), 12);
                    this.setBoundsAndNotify(0, 0,
                            (int)Math.round(0.7*(double)p.x),
                            AppUtils.dpToPx(v.getContext(), 38));

                    v.getLayoutParams().width = this.getBounds().width()+margin;
                    v.getLayoutParams().height = this.getBounds().height()+AppUtils.dpToPx(v.getContext(), 48);
                    v.setLayoutParams(v.getLayoutParams());

                    String label = AppUtils.getString(R.string.imageText);

                    Paint blurBkgrnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    blurBkgrnPaint.setColor(Color.GRAY);
                    blurBkgrnPaint.setStyle(Paint.Style.FILL);

                    // Two circles with a radius of half the height cap the ends, and the rectangle
                    // fills the space between them to form the pill.
                    canvas.drawCircle(this.getBounds().bottom/2,this.getBounds().bottom/2, this.getBounds().bottom/2, blurBkgrnPaint);
                    canvas.drawCircle(this.getBounds().right - this.getBounds().bottom/2,this.getBounds().bottom/2, this.getBounds().bottom/2, blurBkgrnPaint);
                    canvas.drawRect(this.getBounds().left +this.getBounds().bottom/2,this.getBounds().top, this.getBounds().right-this.getBounds().bottom/2, this.getBounds().bottom, blurBkgrnPaint);
                    blurBkgrnPaint.setColor(Color.WHITE);
                    blurBkgrnPaint.setTextSize(AppUtils.dpToPx(v.getContext(), 15));
                    blurBkgrnPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    blurBkgrnPaint.setTextAlign(Paint.Align.CENTER);
                    // The baseline sits 6dp below the center so the label appears vertically
                    // centered.
                    canvas.drawText(label, this.getBounds().centerX(), this.getBounds().centerY()+AppUtils.dpToPx(v.getContext(), 6), blurBkgrnPaint);
                }
            }
            else if(v != null) {

                // Half the side of the adult marker in dp, so the icon is drawn 40dp square around
                // the center of the bounds.
                int iconSize = 20;

                if(this.url != null && this.url.contains("adult=true")) {

                    Bitmap bitmap = ImageLoader.drawableToBitmap(v.getContext().getDrawable(R.drawable.ic_slashsex));

                    if (bitmap != null) {
                        int x = this.getBounds().centerX();
                        int y = this.getBounds().centerY();

                        Rect rect = new Rect(x - AppUtils.dpToPx(v.getContext(), iconSize),
                                y - AppUtils.dpToPx(v.getContext(), iconSize),
                                x + AppUtils.dpToPx(v.getContext(), iconSize),
                                y + AppUtils.dpToPx(v.getContext(), iconSize));
                        canvas.drawBitmap(bitmap, null, rect, new Paint(Paint.ANTI_ALIAS_FLAG));
                    }
                }

            }

            // The first pass runs drawBadge, which captions only the last chat item; every later
            // pass paints the caption directly.
            if(this.firstDraw) {
                this.drawBadge(canvas);
            }
            else
                drawCaption(canvas);


            this.firstDraw = false;

        }
        catch(Exception e) {

            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Sets the drawable to show, with rounded corners for chat images
     *
     * @param drawable The drawable reference
     */
    public final void setBlurredDrawable(Drawable drawable) {


        try {

            int radius;

            if (isChatImage()) {

                ImageLoader imageLoader = ImageLoader.getInstance();

                Bitmap bitmap = ImageLoader.drawableToBitmap(drawable);
                Context context;

                // Chat images get corners of radius 24. The drawable is first turned into a bitmap
                // because roundedDrawable takes a bitmap.
                radius = 24;

                // Without a view, the MainActivity held by TaskHandler supplies the context.
                if(this.view != null)
                    context = this.view.getContext();
                else
                    context = (MainActivity) TaskHandler.getInstance().context;
                drawable = imageLoader.roundedDrawable(context, bitmap, radius);
                this.drawable = drawable;
            }
            else {

            // Other drawables, including editor ones, are stored unchanged.
            this.drawable = drawable;

            }
        }
        catch(Exception e) {

            CrashReporter.instance.logError(e, true);

        }
    }

    /**
     * Inserts the image as a span into the editor managed by a {@link MultiTextWatcher}, or refreshes the host view
     */
    public final void insertIntoEditor() {

        TextView tv;

        if(this.editable != null || (this.view != null && this.view.getTag(R.id.chatEditor) != null)) {

            if(this.editable != null) {

                ImageSpan span = new ImageSpan(this.drawable, ImageSpan.ALIGN_BASELINE);
                EditText editText = (EditText)editable.view;

                int selectStart = -1;
                int selectEnd = -1;

                // min and max order the ends, since a selection made backwards has its start after
                // its end. Example: a selection 7..3 with a 5-character text becomes replace(3, 7)
                // and a span over 3..8.
                selectStart = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());

                selectEnd = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());

                Editable editableText = editText.getEditableText();
                editableText.replace(selectStart, selectEnd, text);
                // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the image span.
                editableText.setSpan(span, selectStart, selectStart + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            else if(this.view != null) {

                if(this.view instanceof TextView) {

                    tv = (TextView)this.view;

                    // Setting the same text again makes the TextView rebuild its layout and pick
                    // up the new image size.
                    tv.setText(tv.getText());

                }
                else {
                    this.view.invalidate();
                }
            }
        }
    }

    /**
     * Stores a loaded bitmap as the inner drawable. Chat images are rounded with radius 24; others
     * become a BitmapDrawable built with the view's resources, or with MainActivity's resources
     * from TaskHandler when there is no view, so density scaling applies. Bounds are left to
     * setBoundsAndNotify.
     */
    @Override
    public final void setBitmap(Bitmap bitmap) {

        try {

            if(this.isChatImage()) {

                ImageLoader imageLoader = ImageLoader.getInstance();

                Context context;
                int radius = 24;

                if(this.view != null)
                    context = this.view.getContext();
                else
                    context = (MainActivity)TaskHandler.getInstance().context;

                Drawable drawable = imageLoader.roundedDrawable(context, bitmap, radius);
                this.drawable = drawable;

            }
            else {
                View v = this.view;
                Resources res;
                if(v != null) {
                    res = v.getResources();
                }
                else {
                    res = ((MainActivity) TaskHandler.getInstance().context).getResources();
                }

                this.drawable = new BitmapDrawable(res, bitmap);

            }
        }
        catch(Exception e) {

            CrashReporter.instance.logError(e, true);

        }
    }
}
