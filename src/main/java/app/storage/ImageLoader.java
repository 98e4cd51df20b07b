package app.storage;

import android.net.Uri;

import app.deviceinfo.CrashReporter;
import app.net2.ApiTask;
import app.net2.CertUploadListener;
import app.net2.ResultListener;
import app.net2.ServerCall;

import com.mobile.eris.model.ItemPayload;

import java.util.HashMap;
import java.util.Map;

/**
 * The request dispatch: each request type has a route on the server, and the request's string,
 * number and boolean args are sent as that route's parameters, in order. Other args (models,
 * views, callbacks) are not sent: they reach the listener with the result (ItemPayload.getItems).
 * The request runs on ServerCall.EXECUTOR, one at a time, and its result is delivered on the main
 * thread.
 */
// The app state's slot for it is also read as the picture loader (app.callback.ImageLoader),
// so the dispatch is one.
public final class ImageLoader extends app.callback.ImageLoader
        implements com.mobile.eris.activity.ActivityCallbacks, app.ui.ListCallback, app.ui2.ItemSelectListener,
        app.ui4.SetCallback, app.ui.GiftsCallback, app.ui4.CallbackListener, picker.MediaSelectionListener {

    /** request type to "path|param,param": the server's replacement in stubs/ answers each one. */
    public static final Map<Integer, String> ROUTES = new HashMap<>();

    static {
        String[] routes = {
                "1=/dologin|userName,password",
                "3=/rest/message/list|userId,conversationId",
                "4=/rest/profile/get|profileId",
                "5=/createaccount|name,birthDate,email,password,gender",
                "6=/rest/user/resetpassword|email",
                "9=/rest/photo/delete",
                "10=/rest/photo/profilephoto",
                "11=/rest/photo/list|profileId",
                "12=/rest/user/update|type,key,value,subGroup,action",
                "13=/rest/profile/visitors",
                "14=/loadconfig",
                "16=/rest/profile/block|myId,otherId,block",
                "17=/rest/report/profile",
                "20=/rest/message/deleteconversations|ids",
                "21=/rest/visit/delete|ids",
                "23=/rest/message/deletenotifications|ids",
                "24=/rest/user/uploads",
                "25=/rest/phone/sendcode|countryCode",
                "26=/rest/phone/validate|countryCode,serverCode,code",
                "27=/rest/message/send|receiverId,text",
                "28=/rest/counter/allcounts|type,all",
                "29=/rest/message/delete|refs",
                "30=/rest/translation/settings",
                "31=/rest/translation/translate|url,text",
                "33=/rest/message/markread|ids",
                "34=/rest/relation/add|profileId",
                "35=/rest/relation/following",
                "36=/rest/relation/remove|ids",
                "45=/rest/gift/list",
                "46=/rest/gift/respond|postId,action",
                "47=/rest/gift/approve|ids",
                "48=/rest/call/start|profileId",
                "49=/rest/user/logout",
                "50=/rest/user/logout",
                "51=/rest/message/conversation|profileId",
                "52=/rest/error/saveerror|summary,detail,force",
                "53=/rest/user/delete",
                "58=/rest/profile/location|profileId",
                "59=/rest/message/markseen|partnerId",
                "60=/rest/user/info",
                "62=/rest/match/candidates",
                "63=/rest/match/choice|action",
                "66=/rest/photo/stats",
                "67=/rest/comment/list",
                "68=/rest/match/choices",
                "69=/rest/comment/add|message",
                "70=/rest/comment/delete|commentId",
                "72=/rest/location/countries",
                "73=/rest/location/cities",
                "79=/rest/payment/verify|productId,token,orderId,billingSystem",
                "81=/rest/sticker/group|name",
                "82=/rest/photo/status|fileId,flag",
                "83=/rest/wallpaper/list|action",
                "85=/rest/user/boost|symbol,rank,note",
                "86=/rest/payment/consume|productId,token,orderId,billingSystem",
                "88=/rest/live/list|filter1,filter2,filter3,filter4",
                "89=/rest/live/start|mode",
                "90=/rest/live/stop|mode",
                "92=/rest/wallet/diamondstocash",
                "93=/rest/payment/methods",
                "94=/rest/payment/savemethod",
                "95=/rest/profile/favorites",
                "96=/rest/wallet/diamondstovip|vipDays",
                "97=/rest/live/kick|fromProfileId,profileId,block,id,seconds",
                "98=/rest/profile/contacts|profileId",
                "99=/rest/group/update|key,value",
                "100=/rest/group/activate",
                "101=/rest/group/action|groupId,profileId,action",
                "102=/rest/group/list",
                "103=/rest/live/join|profileId,guestId,streamId,active",
                "106=/rest/user/account",
                "108=/rest/wallet/earnings",
                "109=/rest/error/certificates|expired",
                "110=/rest/user/checkusername|userName",
                "111=/rest/payment/orderinfo|productType",
                "113=/rest/wallet/coinstodiamonds|coins",
                "114=/rest/toplist/list",
                "115=/rest/toplist/item",
                "116=/rest/sticker/version|version",
                "117=/rest/relation/followers",
                "118=/rest/relation/list",
                "120=/rest/gift/transactions|ttype",
                "123=/rest/story/list",
                "125=/rest/story/react|type,iconData,comment",
                "126=/rest/story/feed|postType",
                "127=/rest/story/external",
                "128=/rest/report/user",
                "131=/rest/payment/products|productType",
                "132=/rest/payment/startorder",
                "133=/rest/payment/webresult",
                "134=/rest/wallet/get",
                "136=/rest/wallet/buydiamonds|diamonds,amount",
                "135=/rest/mail/checkcode|email,mailCode,enteredCode",
                "137=/rest/mail/sendcode|email,code",
                "138=/rest/mail/confirm|email,mailCode,enteredCode",
                "140=/rest/photo/avatars"
        };
        for (String route : routes) {
            int eq = route.indexOf('=');
            ROUTES.put(Integer.valueOf(route.substring(0, eq)), route.substring(eq + 1));
        }
    }

    /** Sign-in, sign-up and the config are sent without the session params. */
    public static boolean requiresLogin(int requestType) {
        return requestType != 1 && requestType != 5 && requestType != 14;
    }

    /** The route's path with the args that it sends as its query, or null for an unknown type. */
    public static String buildUrl(int requestType, Object[] args) {
        String route = ROUTES.get(requestType);
        if (route == null) {
            return null;
        }
        int bar = route.indexOf('|');
        if (bar == -1) {
            return route;
        }
        StringBuilder url = new StringBuilder(route.substring(0, bar));
        String[] names = route.substring(bar + 1).split(",");
        char separator = '?';
        for (int i = 0; i < names.length && args != null && i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof CharSequence || arg instanceof Number || arg instanceof Boolean) {
                url.append(separator).append(names[i]).append('=').append(Uri.encode(String.valueOf(arg)));
                separator = '&';
            }
        }
        return url.toString();
    }

    /**
     * Sends the request in the background; the listener gets the parsed answer on the main
     * thread, together with args.
     */
    public final void execute(ResultListener listener, int requestType, boolean showProgress, Object... args) {
        final ServerCall call = new ServerCall();
        call.callback = listener;
        call.requestType = requestType;
        call.showProgress = showProgress;
        call.args = args;
        call.owner = this;
        // The listener names the address first (LoginManager builds the sign-in one from
        // server_root); the route table covers listeners that leave it to the request type.
        String address = null;
        if (listener != null) {
            try {
                address = listener.onPreExecute((com.mobile.eris.activity.MainActivity) app.streaming.mux.TaskHandler.getInstance().context, requestType, args);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, false);
            }
        }
        String routed = buildUrl(requestType, args);
        if (address != null && !address.startsWith("/") && !address.startsWith("http")
                && address.indexOf('?') != -1 && routed != null) {
            // a listener that names only its query: the route's path takes it
            routed = routed + (routed.indexOf('?') == -1 ? "?" : "&") + address.substring(address.indexOf('?') + 1);
        }
        final String url = address != null && (address.startsWith("/") || address.startsWith("http"))
                ? address : routed;
        ServerCall.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ItemPayload result = null;
                try {
                    result = call.fetch(url);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                }
                final ItemPayload delivered = result;
                ServerCall.MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        call.deliverResult(delivered);
                    }
                });
            }
        });
    }

    /** Uploads files through ApiTask: args are the user id, the '|'-separated files and the server tag. */
    public final void upload(ResultListener listener, int requestType, String... args) {
        ApiTask task = new ApiTask();
        task.callback = listener;
        task.requestType = requestType;
        task.owner = this;
        task.execute((Object[]) args);
    }

    /** Request 109: tells the server that every certificate of the trust store has expired. */
    public final void requestCertUpload(CertUploadListener listener, int requestType, boolean expired) {
        execute(listener, requestType, false, Boolean.valueOf(expired));
    }

    // ---- the key-value store (the app's preferences) ----

    /** What this instance was made for: 11 the preference store, 20 the request dispatch. */
    public int kind;

    private android.content.SharedPreferences preferences;

    public ImageLoader() {
    }

    public ImageLoader(int kind) {
        this.kind = kind;
    }

    // ---- the small callbacks: new ImageLoader(owner, kind) answers for its owner, by kind ----

    /** The object the callback acts on: the adapter, panel, fragment or dialog that made it. */
    public Object owner;

    /** Kind 28, the story upload's callback: the sync manager that started the upload. */
    public Object syncManager;

    public ImageLoader(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
        if (kind == 28) {
            this.syncManager = owner;
        }
    }

    /**
     * The audio transcoder's listener (EncoderState.listener): what it reports progress through, as
     * a ProgressReporter, and where the encoded file or a failure arrives. Nothing sets one on the
     * transcoder yet, so these answer nothing.
     */
    public Object progressReporter;

    public void onFinished(java.io.File file) {
    }

    public void onError() {
    }

    /**
     * Kind 3: a gift tile's picture (GiftPagerAdapter.addItemView) arrived; it shows on the tile, the
     * owner. The picture loader's own form (a gift sender's view) is not this one's.
     */
    @Override
    public void onDrawableReady(android.graphics.drawable.Drawable drawable) {
        if (kind == 3) {
            ((android.widget.ImageView) owner).setImageDrawable(drawable);
        }
    }

    /** Kind 15: the coin offer for a media message (AppTask 3); its choice needs no follow-up here. */
    @Override
    public void onConfirm() {
    }

    @Override
    public void onCancel() {
    }

    /**
     * A granted permission request. Kind 13: the call the contacts list asked for (request 48)
     * starts, as video or audio by the button pressed. Kind 17: the chat's camera opens, the photo
     * coming back with request code 3 as the chat's other picked files.
     */
    @Override
    public void onAction() {
        try {
            switch (kind) {
                case 13: {
                    app.ui.ContactAdapter adapter = (app.ui.ContactAdapter) owner;
                    app.streaming.mux.TaskHandler.startMediaCall(adapter.contact, adapter.isVideo ? "CAV" : "CAA", false);
                    return;
                }
                case 17: {
                    // the photo comes back to the chat's gallery panel's chooser (ChatActivity hands request 3 to its send queue's), which keeps the camera's file; the panel opens, its grid lists the uploaded photo to pick and send
                    app.ui.WallpaperPicker queue = ((app.ui.ChatInputPanel) owner).sendQueue;
                    queue.attachHost((app.ui.ChatInputPanel) owner);
                    android.content.Intent intent = queue.gridController.buildPickerIntent(true, true, false, false);
                    if (intent != null) {
                        app.ui4.ActivityTracker.getTopActivity().startActivityForResult(intent, 3);
                    }
                    return;
                }
                default:
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onRefresh() {
    }

    /** Kind 19: the chat's selection was cleared, so its selection header goes. */
    @Override
    public void onReset() {
        if (kind == 19) {
            ((app.ui.MessageListController) owner).updateHeader(null);
        }
    }

    /**
     * Kind 4: one of the gift panel's missing gift groups arrived (the sticker manager has stored
     * it); once the last one is in, the panel builds its pages from the stored groups.
     */
    @Override
    public void onGiftsReady(com.mobile.eris.model.UserProfile2[] stickers) {
        if (kind == 4) {
            app.gifts.GiftPanel panel = (app.gifts.GiftPanel) owner;
            if (--panel.pageItemCount <= 0) {
                app.ui.StickerManager manager = app.ui.StickerManager.INSTANCE;
                panel.setupViews(manager.loadStandardGifts(), manager.loadJsonGifts(), manager.loadSvgaGifts());
            }
        }
    }

    /**
     * Kind 19: the chat's selected messages changed; on the UI thread its header shows the
     * selection and the action popup opens (TaskDispatcher kind 11).
     */
    @Override
    public void onItemsChanged(java.util.Set items) {
        if (kind == 19) {
            ((app.ui.MessageListController) owner).activity.runOnUiThread(new app.dispatch.TaskDispatcher((Object) this, (Object) items, 11));
        }
    }

    /** Kind 25: the conversations the message list fragment counted (request "msglist") fill its list. */
    @Override
    public void onResults(java.util.ArrayList<com.mobile.eris.model.Post> items) {
        if (kind == 25 && items != null) {
            app.ui2.MatchListFragment fragment = (app.ui2.MatchListFragment) owner;
            fragment.adapter.addItems(items.toArray(), false);
            fragment.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Kind 2, the gift store's GIPHY picker (GiftPagerAdapter.showDialog): the chosen GIF (its
     * fixed-width rendition, as the store's own list holds) goes first in the stored store gifts,
     * the picker closes and the store tab shows the new list.
     */
    @Override
    public void onMediaSelected(com.giphy.sdk.core.models.Media media) {
        if (kind != 2) {
            return;
        }
        try {
            app.gifts.GiftPagerAdapter adapter = (app.gifts.GiftPagerAdapter) owner;
            String gifts = app.gifts.GiftPagerAdapter.rememberGift(adapter, media.getImages().getFixedWidth().getGifUrl());
            if (adapter.dialog != null) {
                adapter.dialog.dismiss();
            }
            adapter.handler.loadStoreGifts(gifts, true);
        } catch (Exception e) {
            app.deviceinfo.CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Kind 27: a conversation picked in the story settings' contact list is marked selected (or
     * unmarked) and its partner added to (or dropped from) the settings' selected contacts.
     */
    @Override
    public void onItemSelected(com.mobile.eris.model.Post model) {
        if (kind != 27 || model == null) {
            return;
        }
        try {
            app.ui2.PostSettingsDialog dialog = (app.ui2.PostSettingsDialog) owner;
            app.ui2.DownloadTask settings = dialog.settings;
            if (settings.selectedItems == null) {
                settings.selectedItems = new java.util.ArrayList();
            }
            model.setSelected(!model.isSelected());
            if (model.isSelected()) {
                if (!settings.selectedItems.contains(model.getUserId())) {
                    settings.selectedItems.add(model.getUserId());
                }
            } else {
                settings.selectedItems.remove(model.getUserId());
            }
            if (dialog.countText != null) {
                dialog.countText.setText(app.deviceinfo.AppUtils.getString(2131953280) + "(" + settings.selectedItems.size() + ")");
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /** A preference store on the given context. */
    public ImageLoader(android.content.Context context) {
        this.kind = 11;
        if (context != null) {
            this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, android.content.Context.MODE_PRIVATE);
        }
    }

    /** A cache key as a file name: the MD5 of the key in hex. */
    public static String toKey(String key) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("MD5").digest(key.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            return Integer.toHexString(key.hashCode());
        }
    }

    /** The file every store shares. */
    public static final String PREFERENCES_NAME = "eris_preferences";

    private android.content.SharedPreferences store() {
        if (preferences == null) {
            preferences = com.mobile.eris.misc.ApplicationExt.getInstance().getApplicationContext()
                    .getSharedPreferences(PREFERENCES_NAME, android.content.Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /** The stored text, or null when the key has none. */
    public final String getString(String key) {
        return store().getString(key, null);
    }

    /** Stores the text; null removes the key. */
    public final void putString(String key, String value) {
        if (value == null) {
            store().edit().remove(key).apply();
        } else {
            store().edit().putString(key, value).apply();
        }
    }

    public final void remove(String key) {
        store().edit().remove(key).apply();
    }

    public final String getValue(String key) { return getString(key); }

    public final String get(String key) { return getString(key); }

    public final String getSetting(String key) { return getString(key); }

    public final String getPreference(String key) { return getString(key); }

    public final String getPref(String key) { return getString(key); }

    public final String readValue(String key) { return getString(key); }

    public final String read(String key) { return getString(key); }

    public final void putValue(String key, String value) { putString(key, value); }

    public final void put(String key, String value) { putString(key, value); }

    public final void saveString(String key, String value) { putString(key, value); }

    public final void setString(String key, String value) { putString(key, value); }

    public final void saveValue(String key, String value) { putString(key, value); }

    public final void putSetting(String key, String value) { putString(key, value); }

    public final void saveSetting(String key, String value) { putString(key, value); }

    public final void putPref(String key, String value) { putString(key, value); }

    public final void write(String key, String value) { putString(key, value); }

    public final void removeValue(String key) { remove(key); }

    public final void removeSetting(String key) { remove(key); }

    public final void removeKey(String key) { remove(key); }

    // ---- images: the dispatch also loads pictures, through the app's image loader ----

    private static ImageLoader shared;

    /** The dispatch that callers without the app state at hand share. */
    public static synchronized ImageLoader getInstance() {
        if (shared == null) {
            shared = new ImageLoader(20);
        }
        return shared;
    }

    private static app.callback.ImageLoader images() {
        return app.callback.ImageLoader.getInstance();
    }

    /**
     * The picture address of a user: its photo (parentId), avatar (creatorId), id and sex, then
     * params such as "smallImage=true&circle=true".
     */
    public static String userImageUrl(com.mobile.eris.model.Order user, String params) {
        StringBuilder url = new StringBuilder(app.deviceinfo.UiUtils.getSessionToken()).append("/image?");
        if (user.getParentId() != null && user.getParentId() >= 0L) url.append("fileId=").append(user.getParentId()).append('&');
        if (user.getCreatorId() != null && user.getCreatorId() > 0L) url.append("avatarId=").append(user.getCreatorId()).append('&');
        if (user.getUserId() != null && user.getUserId() > 0L) url.append("personId=").append(user.getUserId()).append('&');
        if (user.getIdentifier() != null && !user.getIdentifier().isEmpty()) url.append("sex=").append(user.getIdentifier()).append('&');
        if (params != null && !params.isEmpty()) url.append(params);
        if (url.charAt(url.length() - 1) == '&') url.setLength(url.length() - 1);
        return url.toString();
    }

    public final void load(String url, android.widget.ImageView view, String option) { images().loadWithOptions(url, view, option); }

    public final void loadImage(String url, android.widget.ImageView view, String... options) { images().loadWithOptions(url, view, options); }

    public final void loadImage(String url, android.widget.ImageView view) { images().loadWithOptions(url, view); }

    public final void displayImage(String url, android.widget.ImageView view, String option) { images().loadWithOptions(url, view, option); }

    public final void loadInto(String url, android.widget.ImageView view, String option) { images().loadWithOptions(url, view, option); }

    public final void loadImage(String url, pl.droidsonroids.gif.GifImageView view) { images().loadGif(url, view, null); }

    /** The int is the gif's place in its list; the gif loads the same either way. */
    public final void loadImage(String url, pl.droidsonroids.gif.GifImageView view, int index) { images().loadGif(url, view, null); }

    public final void loadImage(com.mobile.eris.model.Order user, String params, android.widget.ImageView view, String option) {
        images().loadWithOptions(userImageUrl(user, params), view, option);
    }

    public final void load(com.mobile.eris.model.Order user, String params, android.widget.ImageView view, String option) { loadImage(user, params, view, option); }

    public final void loadUserImage(com.mobile.eris.model.Order user, String params, android.widget.ImageView view, String option) { loadImage(user, params, view, option); }

    public final void loadModel(com.mobile.eris.model.Order user, String params, android.widget.ImageView view, String option) { loadImage(user, params, view, option); }

    public final void loadFromOrder(com.mobile.eris.model.Order user, String params, android.widget.ImageView view, String option) { loadImage(user, params, view, option); }

    /** The story screens reach the shared dispatch through this name as well. */
    public static ImageLoader getCurrentTarget() {
        return getInstance();
    }

    /**
     * The coins a story shown for the given hours costs: the coin price entry of the story post
     * service ("SP") whose duration is those hours, 0 when the server lists none.
     */
    public final int getProgress(int hours) {
        java.util.List prices = app.ui4.AppSession.instance.userProfile.getLevelInfos();
        if (prices != null) {
            for (Object price : prices) {
                com.mobile.eris.model.LevelInfo info = (com.mobile.eris.model.LevelInfo) price;
                if ("SP".equals(info.getLabel()) && String.valueOf(hours).equals(info.getSymbol()) && info.getRank() != null) {
                    return info.getRank();
                }
            }
        }
        return 0;
    }

    /**
     * The upload settings of a story already posted (as AppUtils.parseStory reads it), for editing
     * it: its post id as storyPostId (startTime), its device id, file, config, share flags,
     * comment type, hours, duration, type and status, and the coins its hours cost.
     */
    public final app.ui2.DownloadTask fromStoryPost(com.mobile.eris.model.ItemRecord story) {
        app.ui2.DownloadTask settings = new app.ui2.DownloadTask();
        settings.startTime = story.getId();
        settings.endTime = story.getTotal();
        settings.fileId = story.getAmount();
        settings.url = story.getTitle();
        settings.cancelled = story.isVisible();
        settings.loaded = story.isLocked();
        settings.state = story.getQuantity();
        settings.index = story.getHeight();
        settings.total = story.getDepth();
        settings.postType = story.isVideo() ? 1 : 0;
        settings.status = story.getWidth();
        settings.progress = getProgress(settings.index);
        settings.items = new java.util.ArrayList();
        return settings;
    }

    /** The share settings the story menu edits: those the story was posted with. */
    public final app.ui2.DownloadTask createDownloadTask(com.mobile.eris.model.ItemRecord story) {
        return fromStoryPost(story);
    }

    /** Another person's story: its settings can be seen but not changed, and it cannot be deleted. */
    public final boolean isStoryReadOnly(com.mobile.eris.model.ItemRecord story) {
        return !app.ui4.AppSession.instance.currentUser.getUserId().equals(story.getGroupId());
    }

    /** The drawer's sharing entry: the app's store page goes out through the share chooser. */
    public final void handleSharing(com.mobile.eris.activity.MainActivity activity) {
        String name = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        app.deviceinfo.AppUtils.shareText("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), name, name);
    }

    /** The share settings the server stored (request 125, action 4) are kept on the story shown. */
    public final void updateShareData(com.mobile.eris.model.ItemRecord story, app.ui2.DownloadTask settings) {
        story.setVisible(settings.cancelled);
        story.setLocked(settings.loaded);
        story.setQuantity(settings.state);
    }

    /**
     * A pushed story of a followed person (type 150, subtype 151) is shown as a notification on the
     * story channel, unless the user turned story notifications off.
     */
    public final void showHeadsUpNotification(android.content.Context context, String info, Long fromProfileId, String fromName, String subType) {
        try {
            if (app.ui4.PrefsHolder.getInstance().storyParams.storiesNotifyEnabled()) {
                String message = app.deviceinfo.AppUtils.getString(context, com.mobile.eris.R.string.news_feed_story);
                app.dialogs.NotificationHelper.INSTANCE.broadcastNotification(context, info, "TYPE_STORY", subType, fromName, fromProfileId, message);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /** The story bar's own slot: a new story starts in the media picker (then edit and definition). */
    public final void open(com.mobile.eris.activity.MainActivity activity) {
        // the picker's settings, read in its onCreate: photos and videos (media mode 1), a video of
        // at most 15 s (frameWidth, as the story's sharing caps it), and the editor opens with the pick (loop)
        media.edit.EditSettings settings = new media.edit.EditSettings();
        settings.fps = 1;
        settings.frameWidth = 15;
        settings.loop = true;
        settings.options = new app.ui2.ServiceHolder(app.callback.ImageLoader.getInstance());
        app.json.HandlerHolder.editSettings = settings;
        activity.startActivity(new android.content.Intent(activity, com.mobile.eris.activity.UMediaPickerActivity.class));
    }
}
