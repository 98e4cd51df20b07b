package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.util.CollectionUtils;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.model.ItemList;
import com.mobile.eris.model.Order;
import com.mobile.eris.model.TypedEvent;

import app.bubble.DrawCallback;
import app.bubble.Renderer;
import app.gifts.GameHandler;
import app.storage.ImageLoader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SyncManager;
import app.levels.SelectionListener;
import app.live.overlay.ReactionOverlay;
import app.media2.ClickHandler;
import app.streaming.mux.TaskHandler;
import app.ui3.PuzzleGame;
import app.ui4.LoadCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * This one type plays several roles, chosen by whoever builds it, and its untyped fields hold
 * different things per role.
 * As the contact strip of the drawer and of the chat page (no-argument constructor), holder is the
 * strip's container view and host the MainActivity; renderContacts fills the container with the
 * contact people of SyncManager.getLikes() and containsContact looks a contact up among them.
 * As the reaction gate of ReactionOverlay (int constructor), holder is the queue of reactions,
 * maxItems the busy flag and activity the time the showing reaction started.
 * As a frame drawer of the board effects, frames[frameIndex] is drawn into bounds.
 * For ResultTask, holder is the GameHandler, activity the animation id and maxItems the cell size
 * that buildParticles sizes the score popup from.
 * As the puzzle photo observer, owner is the PuzzleGame that gets the downloaded photo, and
 * targetSize and callback say how the slice is sent.
 */
public final class ContactStripPresenter implements SelectionListener, BitmapCallback, DrawCallback {
    // strip container view / reaction queue / GameHandler
    public Object holder;
    // MainActivity that opens the chats of the strip
    public Object host;
    // time stamp (Long): reaction start, or the animation id of the score popup
    public Object activity;
    // busy flag of the reaction gate, or the cell size of the score popup
    public int maxItems;
    public Bitmap[] frames;
    public int frameIndex;
    public RectF bounds;
    public Object owner;
    public int targetSize;
    public LoadCallback callback;

    public ContactStripPresenter() {
    }

    /**
     * The queue starts empty and busy is the given flag, so new ContactStripPresenter(0) is an idle
     * gate. The other roles overwrite holder or leave it unused.
     */
    public ContactStripPresenter(int busy) {
        this.holder = new LinkedList();
        this.maxItems = busy;
    }

    /**
     * The contact people, each the owner of a stored like's post. Entries without an owner are
     * skipped; a missing list gives an empty one.
     */
    public static ArrayList<Order> loadContacts() {
        ArrayList<Order> contacts = new ArrayList<>();
        ItemList likes = SyncManager.getInstance().getLikes();
        if (likes != null && !CollectionUtils.isEmpty(likes.getItems())) {
            for (Object item : likes.getItems()) {
                TypedEvent event = (TypedEvent) item;
                if (event.getType() != null && event.getType().getOwner() != null) {
                    contacts.add(event.getType().getOwner());
                }
            }
        }
        return contacts;
    }

    public final boolean containsContact(Long userId) {
        if (userId == null) {
            return false;
        }
        try {
            for (Order contact : loadContacts()) {
                if (userId.equals(contact.getUserId())) {
                    return true;
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return false;
    }

    /**
     * Fills container with one avatar a contact, in a horizontal list whose id is tagList. Each
     * avatar's view is tagged with its Order, and with withCounters its unread counter (tagged
     * "tag-counter") is shown; DrawerBaseActivity.updateTagCounters refreshes those counters. A tap
     * opens the contact's chat. With no contacts the container is hidden. The container is kept
     * in holder until a sign-out drops it.
     */
    public final void renderContacts(ViewGroup container, boolean withCounters) {
        if (container == null) {
            return;
        }
        try {
            MainActivity main = (MainActivity) TaskHandler.getInstance().context;
            this.host = main;
            this.holder = container;
            container.removeAllViews();
            ArrayList<Order> contacts = loadContacts();
            if (contacts.isEmpty()) {
                container.setVisibility(View.GONE);
                return;
            }
            container.setVisibility(View.VISIBLE);

            HorizontalScrollView scroll = new HorizontalScrollView(main);
            scroll.setHorizontalScrollBarEnabled(false);
            LinearLayout tagList = new LinearLayout(main);
            tagList.setId(2131364087);
            tagList.setOrientation(LinearLayout.HORIZONTAL);
            scroll.addView(tagList);
            container.addView(scroll);

            int size = AppUtils.dpToPx(main, 48);
            int margin = AppUtils.dpToPx(main, 4);
            ImageLoader loader = (ImageLoader) MainActivity.appState.imageLoader;
            for (Order contact : contacts) {
                RelativeLayout item = new RelativeLayout(main);
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(size + margin, size + margin);
                itemParams.setMargins(margin, margin, margin, margin);
                item.setLayoutParams(itemParams);
                item.setTag(contact);

                ImageView avatar = new ImageView(main);
                RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(size, size);
                avatarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                item.addView(avatar, avatarParams);
                loader.loadImage(contact, "smallImage=true&circle=true", avatar, "circle");

                TextView counter = new TextView(main);
                counter.setTag("tag-counter");
                counter.setTextColor(Color.WHITE);
                counter.setTextSize(10.0F);
                counter.setGravity(Gravity.CENTER);
                counter.setTypeface(Typeface.DEFAULT_BOLD);
                counter.setBackgroundColor(Color.RED);
                RelativeLayout.LayoutParams counterParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                counterParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                counterParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                item.addView(counter, counterParams);
                counter.setVisibility(View.GONE);

                item.setOnClickListener(new ClickHandler(this, counter, 10));
                tagList.addView(item);
            }
            if (withCounters) {
                main.updateTagCounters(null);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * The score popup: "+points" drawn once into a bitmap sized from the cell size, then 30 steps
     * that lift it from area by a tenth of a cell each. The steps share the animation id in
     * activity. On failure the steps built so far are returned.
     */
    public final ArrayList buildParticles(RectF area, int points) {
        ArrayList list = new ArrayList();
        try {
            int cellSize = Math.max(this.maxItems, 1);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.YELLOW);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setTextSize(cellSize * 0.8F);
            paint.setShadowLayer(2.0F, 1.0F, 1.0F, Color.BLACK);
            String text = "+" + points;
            float baseline = -paint.ascent();
            Bitmap bitmap = Bitmap.createBitmap((int) (paint.measureText(text) + 4.5F),
                    (int) (paint.descent() + baseline + 4.5F), Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawText(text, 2.0F, baseline + 2.0F, paint);

            float left = area.centerX() - bitmap.getWidth() / 2.0F;
            float top = area.centerY() - bitmap.getHeight() / 2.0F;
            Long animationId = (Long) this.activity;
            for (int i = 0; i < 30; i++) {
                float lift = cellSize * 0.1F * i;
                ContactStripPresenter step = new ContactStripPresenter(0);
                step.frames = new Bitmap[]{bitmap};
                step.frameIndex = 0;
                step.bounds = new RectF(left, top - lift, left + bitmap.getWidth(), top - lift + bitmap.getHeight());
                list.add(GameHandler.createSlot(step, step.bounds, i, 30L, animationId));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return list;
    }

    /** A score popup step as the bubble board's renderer draws it (GameHandler.createSlot). */
    @Override
    public void draw(Renderer renderer) {
        onItemChanged(renderer, false);
    }

    /**
     * Does nothing on a reset; otherwise draws the current frame into bounds.
     */
    @Override
    public void onItemChanged(Renderer renderer, boolean reset) {
        if (reset) {
            return;
        }
        try {
            renderer.drawBitmap(this.frames[this.frameIndex], this.bounds, null);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * The puzzle photo has been downloaded: it is kept by the game and its slice is sent.
     */
    @Override
    public void onBitmapReady(Bitmap bitmap) {
        try {
            PuzzleGame game = (PuzzleGame) this.owner;
            game.photo = bitmap;
            game.sendSlice(this.targetSize, this.callback);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
