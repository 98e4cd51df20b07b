/*
 * Drives the sticker picker in one of three contexts, checked in this order: a media-edit screen
 * (holder), a broadcast session (session) or the chat input panel (host). buildGroupBar fills the
 * tab bar with a hidden history tab plus one tab per code in the STICKER_GROUP_CODES preference.
 * It then calls populateGrid, which reads the chosen group's codes from preferences, filters them
 * and binds them to one of two grids through StickerAdapter. onStickerSelected may show a coin
 * offer for animated stickers before handleResult delivers the sticker. setPanelVisible and
 * toggleKeyboard switch a broadcast session between the sticker panel and the soft keyboard,
 * moving the cancel button and muting the mic to match.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.callback.ChatImageDrawable;
import app.callback.ImageLoader;
import app.dialog.TaskRunnable;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.gifts.ActionDispatcher;
import app.gifts.GiftItemClickListener;
import app.gifts.PlaceholderClickListener;
import R.ChatOverlayPanel;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.CoinDialogs;
import app.util2.StringMathUtils;

import com.mobile.eris.R;
import com.mobile.eris.activity.ActivityCallbackDispatcher;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.UMediaEditActivity;
import com.mobile.eris.activity.UMediaEditClickListener;

import java.util.ArrayList;
import java.util.Iterator;

public final class StickerPanel {
    /**
     * The code is recorded in history first. The payload is then either added to the edit activity
     * or loaded as an image into a ChatImageDrawable bound to the session's or host's input. The
     * two-space strings around it come from joinThreeStrings. For example, "/stickers/grp1/a.png"
     * gives the payload "/img/stickers/grp1/a.png".
     */
    public static void sendSticker(StickerPanel panel, String s) {
        ChatInputPanel.addStickerToHistory(s);

        String MessagePayload = "/img" + s;

        if (panel.holder != null) {
            UMediaEditActivity.addPickedItem(((UMediaEditClickListener) panel.holder.target).activity, MessagePayload, false);
        } else {
            if (panel.session != null) {
                ChatImageDrawable target = new ChatImageDrawable(
                        panel.session.profileState,
                        panel.session.messageInput,
                        StringMathUtils.joinThreeStrings("  ", MessagePayload, "  "));

                // Session token plus payload is the same path form StickerAdapter loads, so the
                // inserted image matches the grid cell.
                String filepath = UiUtils.getSessionToken() + MessagePayload;

                ImageLoader.getInstance()
                        .loadSized(filepath, target, null);
            } else {

                ChatInputPanel inputPanel = panel.host;
                // The host branch looks up the reply field on every call rather than keeping a
                // reference.
                EditText focus = inputPanel.rootView.findViewById(R.id.replySummary);

                ChatImageDrawable target = new ChatImageDrawable(
                        inputPanel.inputWatcher,
                        focus,
                        StringMathUtils.joinThreeStrings("  ", MessagePayload, "  "));

                String filepath = UiUtils.getSessionToken() + MessagePayload;
                ImageLoader.getInstance()
                        .loadSized(filepath, target, null);
            }
        }
    }


    /**
     * Set only when populateGrid shows the "grp1" grid; other groups' adapters are not kept.
     */
    public StickerAdapter adapter;

    /**
     * Replaced on each toggleStickerPanel call; sendSticker and handleResult fall back to it when
     * session is null.
     */
    public ChatInputPanel host;

    /**
     * Time of the most recent populateGrid call.
     */
    public Long lastTime;

    /**
     * When non-null, selections go to the media-edit activity and skip the coin offer and sending.
     */
    public ActivityCallbackDispatcher holder;

    public boolean inputHidden;

    /**
     * Non-null means broadcast mode; populateGrid, handleResult and setPanelVisible take their
     * session branches.
     */
    public BroadcastPanelHolder session = null;

    // The session whose cancel button base margin has already been read.
    private BroadcastPanelHolder marginSession;

    /**
     * Edit mode adds the item and returns. An animated (Lottie or GIF) sticker shows a coin offer
     * only when the user has a positive coin balance, handing the choice to an ActionDispatcher
     * with code 9. An animated sticker with 0 coins and every static sticker go straight to
     * handleResult with no type marker.
     */
    public static void onStickerSelected(StickerPanel panel, String id) {
        if (panel.holder != null) {
            ChatInputPanel.addStickerToHistory(id);
            UMediaEditActivity.addPickedItem(((UMediaEditClickListener) panel.holder.target).activity, StringMathUtils.concatTwo("/img", id), true);
            return;
        }
        if (AppUtils.isLottieSticker(id) || AppUtils.isGifSticker(id)) {
            if (AppSession.instance.userProfile.getCoins().intValue() > 0) {
                CoinDialogs.INSTANCE.showCoinOffer(AppSession.instance.userProfile.getPrice(),
                        AppUtils.getStringRes(2131952461),
                        AppUtils.getStringRes(2131952343),
                        AppUtils.getStringRes(2131952469),
                        "topmsg",
                        new ActionDispatcher(panel, id, 9));
                return;
            }
        }
        panel.handleResult(id, null, null);
    }

    // Slides the sticker group bar in (VISIBLE) or out (any other visibility).
    public static void setLayoutVisibility(View view, AbsListView listView, int visibility) {
        // Returning when the bar already has the target visibility keeps repeated calls from
        // restarting the animation.
        LinearLayout groupLayout = view.findViewById(R.id.sticker_grp_layout);
        if (groupLayout.getVisibility() == visibility) {
            return;
        }
        // The bar is made visible before sliding to offset 0 and full alpha over 300 ms, so the
        // slide can be seen.
        if (visibility == View.VISIBLE) {
            groupLayout.setVisibility(visibility);
            groupLayout.animate().translationY(0.0f).alpha(1.0f).setDuration(300L)
                    .setListener(new PaddingAnimatorListener(listView, groupLayout, visibility, 0));
            return;
        }
        if (listView != null) {
            // On hide, the list's bottom padding is cleared at once, before the bar has finished
            // sliding away; a null list is skipped.
            listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), 0);
        }
        // Slides out by the bar's own height. The target visibility is handed to VisibilityEndListener.
        groupLayout.animate().translationY(groupLayout.getHeight()).alpha(0.0f).setDuration(300L)
                .setListener(new VisibilityEndListener(visibility, 0, groupLayout));
    }

    /**
     * Set by the first toggleStickerPanel call.
     */
    public boolean initialized = false;

    public final void toggleStickerPanel(ChatInputPanel inputPanel) {
        host = inputPanel;
        BaseActivity activity = ActivityTracker.getTopActivity();
        View stickerPanel = inputPanel.rootView.findViewById(R.id.sticker_emoji_pop_up);
        // Visibility is read before setInputVisible changes it, so showSticker is true when this
        // call opens the panel.
        boolean visible = stickerPanel.getVisibility() == View.VISIBLE;
        boolean showSticker = !visible;
        inputPanel.setInputVisible(R.id.sticker_emoji_pop_up, showSticker);
        ChatInputPanel.resizeView(stickerPanel, false);

        View rootView = host.rootView;
        if (rootView != null) {
            LinearLayout groupLayout = rootView.findViewById(R.id.sticker_grp_layout);
            if (groupLayout != null && groupLayout.getParent() != null) {
                // 0 is View.VISIBLE, so this shows the group bar whenever the bar's parent exists.
                setLayoutVisibility((View) groupLayout.getParent(), null, 0);
            }
        }
        // The group bar is built at most once from here: on the first call, and only if that call
        // opens the panel.
        if (!this.initialized) {
            this.initialized = true;
            if (!visible) {

                buildGroupBar(null, null, activity);
            }
        }

        return;
    }

    /**
     * With panel null, the bar is found in the given activity or, failing that, the top activity.
     * outcomingMessages lists group codes to leave out. Tabs follow the stored order after a
     * hidden history tab. A blank code or "grp1" gets the tag "grp1", and any other code is tagged
     * with itself; for example, "grp1,grp2,,grp3" gives history, grp1, grp2, another grp1-tagged
     * tab and grp3.
     */
    public final void buildGroupBar(View panel, ArrayList outcomingMessages, BaseActivity activity) {
        try {
            MainActivity main = (MainActivity) TaskHandler.getInstance().context;

            BaseActivity targetActivity = activity != null ? activity : ActivityTracker.getTopActivity();


            LinearLayout stickerGrp;
            if (panel == null) {
                stickerGrp = (LinearLayout) targetActivity.findViewById(R.id.sticker_grp_layout);
            } else {
                stickerGrp = panel.findViewById(R.id.sticker_grp_layout);
            }
            stickerGrp.setOnClickListener(new PlaceholderClickListener(6));
            // Old tabs are removed so a rebuild does not add duplicates.
            stickerGrp.removeAllViews();
            View stickerPanel = ((View) stickerGrp.getParent());


            ArrayList items = new ArrayList();

            int w = AppUtils.dpToPx(targetActivity, 35);

            int mR = AppUtils.dpToPx(targetActivity, 8);

            // All tabs share one LayoutParams: 35 dp square with 8 dp left and right margins.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
            lp.setMargins(mR, 0, mR, 0);

            int pPad = AppUtils.dpToPx(targetActivity, 5);

            ImageView historyTab = new ImageView(targetActivity);
            historyTab.setImageResource(R.drawable.ic_comment_edit);
            historyTab.setLayoutParams(lp);
            historyTab.setScaleType(ImageView.ScaleType.FIT_XY);
            // populateGrid compares the tag stored under this key with the group it shows, to
            // highlight the active tab.
            historyTab.setTag(R.id.sticker_emoji_pop_up, "history");
            historyTab.setPadding(pPad, pPad, pPad, pPad);
            historyTab.setVisibility(View.GONE);
            items.add(historyTab);

            String groups = ((app.storage.ImageLoader) MainActivity.appState.preferences).getString("STICKER_GROUP_CODES");
            if (groups != null) {
                String[] grps = groups.split(",");
                for (String grp : grps) {
                    if (outcomingMessages == null || !outcomingMessages.contains(grp)) {
                        if (!AppUtils.isBlank(grp) && !"grp1".equals(grp)) {
                            ImageView grpItem = new ImageView(targetActivity);
                            String pathName = UiUtils.getSessionToken() + "/img" + ((app.storage.ImageLoader) MainActivity.appState.preferences).getString("STICKER_GROUP_ICON_PREFIX_" + grp);
                            ImageLoader.getInstance().loadWithOptions(pathName, grpItem, "loadAsBitmap");
                            grpItem.setLayoutParams(lp);
                            grpItem.setScaleType(ImageView.ScaleType.FIT_XY);
                            grpItem.setTag(R.id.sticker_emoji_pop_up, grp);
                            grpItem.setPadding(pPad, pPad, pPad, pPad);
                            items.add(grpItem);
                        } else {
                            ImageView grpItem = new ImageView(targetActivity);
                            String pathName = UiUtils.getSessionToken() + "/img" + ((app.storage.ImageLoader) MainActivity.appState.preferences).getString("STICKER_GROUP_ICON_PREFIX_" + grp);
                            ImageLoader.getInstance().loadWithOptions(pathName, grpItem, "loadAsBitmap");
                            grpItem.setLayoutParams(lp);
                            grpItem.setTag(R.id.sticker_emoji_pop_up, "grp1");
                            grpItem.setScaleType(ImageView.ScaleType.FIT_XY);
                            grpItem.setPadding(pPad, pPad, pPad, pPad);
                            items.add(grpItem);
                        }
                    }
                }
            }


            Iterator itemsList = items.iterator();
            while (itemsList.hasNext()) {
                ImageView view = (ImageView) itemsList.next();
                // Each tab gets its own ClickHandler2 built with the full tab list and the sticker
                // panel view.
                view.setOnClickListener(new ClickHandler2(this, targetActivity, main, stickerPanel, items, 0));
                ViewHelper.addViewQuietly(stickerGrp, view);
            }

            stickerGrp.requestLayout();
            // When any history is stored, the history grid opens first and its tab is revealed;
            // otherwise the "grp1" grid opens.
            if (!AppUtils.isBlank(((app.storage.ImageLoader) MainActivity.appState.preferences).getString("STICKER_ITEM_HISTORY"))) {
                this.populateGrid(targetActivity, main, stickerPanel, items, "history");
                historyTab.setVisibility(View.VISIBLE);
            } else {
                this.populateGrid(targetActivity, main, stickerPanel, items, "grp1");
            }
        } catch (Throwable e) {
            // Any failure is logged, which can leave the bar partly built.
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * t2 is a type marker. In a session, "/img" plus the code goes to filterState and the sticker
     * counts as sent, with history skipped only for "G". Otherwise host.sendSticker decides.
     * Points are subtracted only for "S" when sent. The call from onStickerSelected passes null,
     * so it adds to history and subtracts nothing.
     */
    public final void handleResult(String t1, String t2, String name) {
        boolean sent;
        if (session != null) {
            session.filterState.onSuccesfull(StringMathUtils.concatTwo("/img", t1));
            if (!"G".equals(t2)) {
                ChatInputPanel.addStickerToHistory(t1);
            }
            sent = true;
        } else {
            sent = host.sendSticker(1, t1, t2, name);
        }


        if ("S".equals(t2) && sent) {
            ChatOverlayPanel.subtractPoints(AppSession.instance.currentUser.getUserId(), AppSession.instance.userProfile.getCoins());
        }
    }

    public final void populateGrid(BaseActivity activity, MainActivity main, View panel, ArrayList stickerItems, String group) {

        lastTime = DateUtils.currentTimeMillis();
        // In a session, toggleKeyboard(true) returns at once if the panel is already showing.
        // Outside a session, 0 (View.VISIBLE) shows the group bar.
        if (session != null) {
            toggleKeyboard(true);
        } else {
            setLayoutVisibility(panel, null, 0);
        }

        String items;
        if ("history".equals(group)) {
            items = ((app.storage.ImageLoader) MainActivity.appState.preferences).getString("STICKER_ITEM_HISTORY");
        } else {
            items = ((app.storage.ImageLoader) MainActivity.appState.preferences).getString("STICKER_GROUP_ITEM_PREFIX_".concat(group));
        }
        // An empty stored string splits into one empty code, which passes the filters below as an
        // item.
        String[] itemList = (items == null) ? null : items.split(",");

        if (itemList != null && itemList.length > 0) {
            ArrayList filtered = new ArrayList();
            for (String item : itemList) {
                // Codes containing "group_icon" are dropped; for example, "a,group_icon_1,b"
                // leaves a and b.
                if (!item.contains("group_icon")) {
                    filtered.add(item);
                }
            }

            itemList = new String[filtered.size()];
            Iterator iterator = filtered.iterator();
            for (int k = 0; iterator.hasNext(); ++k) {
                itemList[k] = (String) iterator.next();
            }
        } else {
            // Null only when nothing is stored; if every code was filtered out, the array is
            // empty, not null.
            itemList = null;
        }

        // Lottie stickers are left out while this flag is set.
        if (inputHidden) {
            if (itemList != null && itemList.length > 0) {
                ArrayList noAnim = new ArrayList();
                for (String item : itemList) {
                    if (!AppUtils.isLottieSticker(item)) {
                        noAnim.add(item);
                    }
                }

                itemList = new String[noAnim.size()];
                Iterator iterator = noAnim.iterator();
                for (int k = 0; iterator.hasNext(); ++k) {
                    itemList[k] = (String) iterator.next();
                }
            } else {
                itemList = null;
            }
        }


        GridView gridView = (GridView) panel.findViewById(R.id.stickerGridView1);
        GridView gridViewGif = (GridView) panel.findViewById(R.id.stickerGridView2);
        // Both grids are hidden first so exactly one ends up visible. "grp1" uses stickerGridView2
        // with a GiftItemClickListener and keeps its adapter in this.adapter. Other groups use
        // stickerGridView1 with an ItemClickHandler2 that receives the filtered code array.
        gridViewGif.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        // A new scroll listener is made on each call and given to whichever grid is shown.
        GridScrollListener scrollListener = new GridScrollListener(this, panel);


        if ("grp1".equals(group)) {
            gridViewGif.setVisibility(View.VISIBLE);
            gridViewGif.setOnScrollListener(scrollListener);
            this.adapter = new StickerAdapter(activity, main, itemList, group);
            gridViewGif.setAdapter(adapter);
            gridViewGif.setOnItemClickListener(new GiftItemClickListener(this, stickerItems, 2));
        } else {
            gridView.setVisibility(View.VISIBLE);
            gridView.setOnScrollListener(scrollListener);
            gridView.setAdapter(new StickerAdapter(activity, main, itemList, group));
            gridView.setOnItemClickListener(new ItemClickHandler2(this, 0, itemList, stickerItems));
        }

        // Every tab whose tag equals the group gets the gradient background, and the rest are
        // cleared. A blank-code tab tagged "grp1" lights up together with the real grp1 tab.
        Iterator itemsList = stickerItems.iterator();

        while (itemsList.hasNext()) {
            ImageView stickerView = (ImageView) itemsList.next();
            Object tag = stickerView.getTag(R.id.sticker_emoji_pop_up);
            if (group.equals(tag)) {
                stickerView.setBackground(activity.getDrawable(R.drawable.coin_btn_gradiant_bg));
            } else {
                stickerView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        return;
    }

    /**
     * Does nothing without a session. Showing the panel hides the switch-camera and cancel icons.
     * The mic is muted while the panel is hidden, but only once a broadcast has started.
     */
    public final void setPanelVisible(boolean visible) {
        if (session != null) {
            if (visible) {
                session.bottomLayout.setVisibility(View.VISIBLE);
                session.topLayout.setVisibility(View.VISIBLE);
            } else {
                session.bottomLayout.setVisibility(View.GONE);
                session.topLayout.setVisibility(View.GONE);
            }

            ChatOverlayPanel ch = session.broadcastActivity.screen;
            boolean muted = !visible;

            if (visible) {
                ch.activity.findViewById(R.id.swith_camera_icon).setVisibility(View.GONE);
                ch.activity.findViewById(R.id.cancel_live_live).setVisibility(View.GONE);
            } else {
                ch.activity.findViewById(R.id.swith_camera_icon).setVisibility(View.VISIBLE);
                ch.activity.findViewById(R.id.cancel_live_live).setVisibility(View.VISIBLE);
            }

            if (ch.activity.getController().broadcastStarted) {
                ch.activity.getController().setMicMuted(muted);
            }
            try {
                if (session != null) {
                    View frame = session.broadcastActivity.findViewById(R.id.cancel_live_live);
                    RelativeLayout.LayoutParams layount = (RelativeLayout.LayoutParams) frame.getLayoutParams();
                    // A panelMode of 0 means no base margin has been stored yet, so the cancel
                    // button's current bottom margin is stored. It is read once per session.
                    if (session.panelMode == 0 && marginSession != session) {
                        session.panelMode = layount.bottomMargin;
                        marginSession = session;
                    }

                    if (visible) {
                        // For example, a base margin of 20 and a top layout height of 150 give 170
                        // while the panel shows, and 20 after it hides.
                        layount.bottomMargin = session.panelMode + session.topLayout.getLayoutParams().height;
                    } else {
                        layount.bottomMargin = session.panelMode;
                    }

                    frame.setLayoutParams(layount);
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            // The navigation bar turns pink while the panel shows and black when it hides.
            session.broadcastActivity.updateNavigationBarColor(visible ? R.color.message_bg_pink1 :
                    R.color.black, visible);
        }
    }

    /**
     * Needs a non-null session, which the first line dereferences. If bottomLayout is visible, the
     * panel hides, the keyboard shows, the input takes focus and the sticker icon is reset.
     * Otherwise the keyboard hides and follow-up work is posted. With forceShow true and the panel
     * already visible the call returns early, so only the hide-keyboard branch ever runs.
     */
    public final void toggleKeyboard(boolean forceShow) {
        boolean keyboardVisible = session.bottomLayout.getVisibility() == View.VISIBLE;

        if (forceShow && keyboardVisible) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) session.broadcastActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboardVisible) {
            if (session != null)
                session.isEnabled = false;
            setPanelVisible(false);
            imm.showSoftInput(session.messageInput, 0);
            session.messageInput.requestFocus();
            ((ImageView) session.broadcastActivity.findViewById(R.id.sticker_icon))
                    .setImageDrawable(session.broadcastActivity.getDrawable(R.drawable.ic_sticker_icon));
        } else {
            if (session != null)
                session.isEnabled = true;

            imm.hideSoftInputFromWindow(session.messageInput.getWindowToken(), 0);

            // The follow-up is a TaskRunnable with code 10, posted 10 ms later on a Handler bound
            // to the calling thread's looper.
            new Handler().postDelayed(new TaskRunnable(this, 10), 10);
        }
    }



}
