/*
 * Keeps sticker and gift catalogues in sync between the server and local string storage.
 * checkStickersVersion requests the full catalogue (event 116) when versions differ, and
 * requestGiftGroup asks for one group (event 81). onPreExecute builds each event's URL;
 * onPostExecute parses the reply and writes each group back as delimited strings, which the load
 * methods read again. The single INSTANCE holds one listener, so a newer requestGiftGroup replaces
 * the callback of an earlier one.
 */
package app.ui;

import app.callback.DrawableTarget;
import app.net2.ResultListener;
import app.ui4.AppSession;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.util2.StringMathUtils;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.UserProfile2;

import java.util.Set;
import java.util.TreeMap;

public final class StickerManager implements ResultListener {
    public static final StickerManager INSTANCE;
    /**
     * Group codes for the three gift groups; any other code in a reply is treated as a sticker
     * group.
     */
    public static final String standardGroupKey = "grpg";
    public static final String jsonGroupKey = "grpj";
    public static final String svgaGroupKey = "grpa";
    /**
     * Set by requestGiftGroup and called from onPostExecute; only the last listener set is
     * notified.
     */
    public GiftsCallback listener;
    public MainActivity activity;

    /**
     * Reads JSON_GIFTS: entries split by | with three @-separated fields each (city, email,
     * address), so a@b@c|d@e@f| gives two holders, since String.split drops the trailing empty
     * entry. Returns null when nothing is stored.
     */
    public final UserProfile2[] loadJsonGifts() {
        // Throws NullPointerException when activity is null, before storage is read.
        activity.getClass();

        String groupStrings = ((ImageLoader) MainActivity.appState.callback).getString("JSON_GIFTS");
        UserProfile2[] holderArray = null;
        if (!AppUtils.isBlank(groupStrings)) {
            int pos = 0;
            String[] tokens = groupStrings.split("\\|");
            holderArray = new UserProfile2[tokens.length];

            for (String token : tokens) {
                // An entry with fewer than three fields throws ArrayIndexOutOfBoundsException,
                // which this method does not catch.
                String[] data = token.split("@");

                UserProfile2 holder = new UserProfile2(0);
                holder.setCity(data[0]);
                holder.setEmail(data[1]);
                holder.setAddress(data[2]);

                holderArray[pos] = holder;
                pos++;
            }
        }
        return holderArray;
    }

    /**
     * Same format as loadJsonGifts, but with two fields per entry: city, then address.
     */
    public final UserProfile2[] loadStandardGifts() {
        activity.getClass();
        String groupStrings = ((ImageLoader) MainActivity.appState.callback).getString("STANDARD_GIFTS");
        UserProfile2[] holderArray = null;
        if (!AppUtils.isBlank(groupStrings)) {
            int pos = 0;
            String[] tokens = groupStrings.split("\\|");
            holderArray = new UserProfile2[tokens.length];

            for (String token : tokens) {
                String[] data = token.split("@");

                UserProfile2 holder = new UserProfile2(0);
                holder.setCity(data[0]);
                holder.setAddress(data[1]);

                holderArray[pos] = holder;
                pos++;
            }
        }
        return holderArray;
    }

    /**
     * Reads SVGA_GIFTS in the three-field format of loadJsonGifts.
     */
    public final UserProfile2[] loadSvgaGifts() {
        this.activity.getClass();
        String groupStrings = ((ImageLoader) MainActivity.appState.callback).getString("SVGA_GIFTS");
        UserProfile2[] holderArray = null;
        if (!AppUtils.isBlank(groupStrings)) {
            int pos = 0;
            String[] tokens = groupStrings.split("\\|");
            holderArray = new UserProfile2[tokens.length];

            for (String token : tokens) {
                String[] data = token.split("@");

                UserProfile2 holder = new UserProfile2(0);
                holder.setCity(data[0]);
                holder.setEmail(data[1]);
                holder.setAddress(data[2]);

                holderArray[pos] = holder;
                pos++;
            }
        }
        return holderArray;
    }

    /**
     * Compares the session profile's sticker version with the string saved under STICKERS_VERSION
     * and requests the catalogue when they differ or nothing is saved.
     */
    public final void checkStickersVersion() {
        MainActivity activity = this.activity;

        boolean versionsEqual = false;

        try {
            Integer localVersion = AppSession.instance.userProfile.getStickerVersion();

            activity.getClass();
            String remoteString = ((ImageLoader) MainActivity.appState.callback).getString("STICKERS_VERSION");

            Integer remoteVersion = null;
            if (!AppUtils.isBlank(remoteString)) {
                // A non-numeric saved value throws NumberFormatException; the outer handler logs
                // it and no request is sent.
                remoteVersion = Integer.parseInt(remoteString);
            }
            versionsEqual = remoteVersion != null && remoteVersion.equals(localVersion);

            if (!versionsEqual) {
                // Event 116 carries the saved version, possibly null; onPreExecute appends it as
                // sVer only when it is non-null.
                try {
                    ((ImageLoader) MainActivity.appState.activityRef).execute(this, 116, true, remoteVersion);
                } catch (Throwable Ex) {
                    CrashReporter.instance.logError(Ex, true);
                }
            }
        } catch (Throwable Ex) {
            CrashReporter.instance.logError(Ex, true);
        }
    }

    /**
     * Stores the listener on the shared instance and requests event 81 with the product's name as
     * the group code.
     */
    public final void requestGiftGroup(GiftsCallback listener, UserProfile2 product) {
        try {
            this.listener = listener;

            activity.getClass();

            ((ImageLoader) MainActivity.appState.activityRef).execute(this, 81, true, product.getName());
        } catch (Throwable Ex) {
            CrashReporter.instance.logError(Ex, true);
        }
    }

    /**
     * Writes entries in the @ and | format that loadJsonGifts reads, each ending in |; a null
     * array leaves the stored value untouched.
     */
    public final void saveJsonGifts(UserProfile2[] gifts) {
        if (gifts != null) {
            StringBuilder builder = new StringBuilder();
            for (UserProfile2 sticker : gifts) {
                builder.append(sticker.getCity() + "@" + sticker.getEmail() + "@" + sticker.getAddress() + "|");
            }

            activity.getClass();

            ((ImageLoader) MainActivity.appState.callback).putString("JSON_GIFTS", builder.toString());
        }
    }

    /**
     * Two-field counterpart for STANDARD_GIFTS.
     */
    public final void saveStandardGifts(UserProfile2[] gifts) {
        if (gifts != null) {
            StringBuilder builder = new StringBuilder();
            for (UserProfile2 sticker : gifts) {
                builder.append(sticker.getCity() + "@" + sticker.getAddress() + "|");
            }

            activity.getClass();
            ((ImageLoader) MainActivity.appState.callback).putString("STANDARD_GIFTS", builder.toString());
        }
    }

    public final void saveSvgaGifts(UserProfile2[] gifts) {
        if (gifts != null) {
            StringBuilder builder = new StringBuilder();
            for (UserProfile2 sticker : gifts) {
                builder.append(sticker.getCity() + "@" + sticker.getEmail() + "@" + sticker.getAddress() + "|");
            }

            activity.getClass();

            ((ImageLoader) MainActivity.appState.callback).putString("SVGA_GIFTS", builder.toString());
        }
    }

    /**
     * Saves a sticker group named by its first element: the code is added once to
     * STICKER_GROUP_CODES, and its icon prefix and item addresses are stored under keys built from
     * that name. A null or empty array changes nothing.
     */
    public final void saveStickerGroup(UserProfile2[] stickers, boolean preLoad) {
        if (stickers != null) {
            if (stickers.length > 0) {
                UserProfile2 sticker = stickers[0];

                activity.getClass();

                String groupCodes = ((ImageLoader) MainActivity.appState.callback)
                        .getString("STICKER_GROUP_CODES");

                // Codes are kept as a comma-terminated list, and the leading comma lets the first
                // code match too: stored a,b, and name b tests ,a,b, for ,b, and finds it.
                if (groupCodes == null || !("," + groupCodes).contains("," + sticker.getName() + ",")) {
                    StringBuilder codes = StringMathUtils.newBuilder(groupCodes != null ? groupCodes : "")
                            .append(sticker.getName()).append(",");

                    ((ImageLoader) MainActivity.appState.callback)
                            .putString("STICKER_GROUP_CODES", codes.toString());
                }

                ((ImageLoader) MainActivity.appState.callback)
                        .putString("STICKER_GROUP_ICON_PREFIX_" + sticker.getName(), sticker.getPhone());

                StringBuilder builder = new StringBuilder();

                // Item addresses are joined with a comma after each, as in x,y,.
                for (UserProfile2 item : stickers) {
                    builder.append(item.getAddress() + ",");

                    // When preLoad is set, each item's path (session token, /img, then the
                    // address) is passed to the shared image loader with a new DrawableTarget.
                    if (preLoad) {
                        String token = UiUtils.getSessionToken();
                        String key = token + "/img" + item.getAddress();

                        DrawableTarget emptyCallback = new DrawableTarget();

                        app.callback.ImageLoader manager = app.callback.ImageLoader.getInstance();

                        manager.loadImage(key, null, emptyCallback);
                    }
                }

                ((ImageLoader) MainActivity.appState.callback)
                        .putString("STICKER_GROUP_ITEM_PREFIX_" + sticker.getName(), builder.toString());
            }
        }
    }

    static {
        // Built once when the class loads, taking its activity from TaskHandler's context; the
        // cast fails if that context is not a MainActivity.
        StickerManager manager = new StickerManager();
        manager.activity = (MainActivity) TaskHandler.getInstance().context;
        INSTANCE = manager;
    }

    @Override
    public final void onPostExecute(MainActivity activity, int event, ItemPayload data) {
        // Replies that are null or not enabled are dropped, and the listener is not called.
        if (data != null) {
            boolean isSuccessful = data.isEnabled();
            if (isSuccessful) {
                if (event == 80) {
                    // Event 80 only parses the reply and forwards it; nothing is saved.
                    UserProfile2[] holderArray = app.json.AppUtils.parseProductArray(data.getExtras(), "data");
                    if (listener != null) {
                        listener.onGiftsReady(holderArray);
                    }
                } else if (event == 81) {
                    UserProfile2[] holderArray = app.json.AppUtils.parseProductArray(data.getExtras(), "data");

                    // The first request item names the group: gift groups are saved and forwarded,
                    // and any other code is saved as a sticker group with preloading, without
                    // calling the listener.
                    if (StickerManager.standardGroupKey.equals(data.getItems()[0])) {
                        saveStandardGifts(holderArray);

                        if (listener != null) {
                            listener.onGiftsReady(holderArray);
                        }
                    } else if (StickerManager.jsonGroupKey.equals(data.getItems()[0])) {
                        saveJsonGifts(holderArray);

                        if (listener != null) {
                            listener.onGiftsReady(holderArray);
                        }
                    } else if (StickerManager.svgaGroupKey.equals(data.getItems()[0])) {
                        saveSvgaGifts(holderArray);

                        if (listener != null) {
                            listener.onGiftsReady(holderArray);
                        }
                    } else {
                        saveStickerGroup(holderArray, true);
                    }
                } else if (event == 116) {
                    // Full catalogue: each map key is routed as in event 81, but with no
                    // preloading and no listener call; TreeMap gives sorted key order.
                    TreeMap dataMap = app.json.AppUtils.parseDataMap(data.getExtras());

                    for (String key : (Set<String>) dataMap.keySet()) {
                        UserProfile2[] ids = (UserProfile2[])dataMap.get(key);

                        if (StickerManager.standardGroupKey.equals(key)) {
                            saveStandardGifts(ids);
                        } else if (StickerManager.jsonGroupKey.equals(key)) {
                            saveJsonGifts(ids);
                        } else if (StickerManager.svgaGroupKey.equals(key)) {
                            saveSvgaGifts(ids);
                        } else {
                            saveStickerGroup(ids, false);
                        }
                    }
                    // After all groups are saved, the session profile's sticker version is stored
                    // under STICKERS_VERSION, so a later check with the same profile version finds
                    // the two equal.
                    activity.getClass();

                    ((ImageLoader) MainActivity.appState.callback)
                            .saveString("STICKERS_VERSION",
                                    String.valueOf(
                                            AppSession.instance.userProfile.getStickerVersion()));
                }
            }
        }
    }

    @Override
    public final String onPreExecute(MainActivity activity, int event, Object... data) {
        String url = null;
        if (event == 80) {
            url = AppUtils.getString(2131953225);
        } else if (event == 81) {
            StringBuilder builder = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(2131953226, new Object[0], builder, "?groupCode=");
            url = builder.append(data[0]).toString();
        } else if (event == 116) {
            url = AppUtils.getString(2131953224);
            url = (new StringBuilder(String.valueOf(url))).append(data[0] == null ? "" : "?sVer=" + data[0]).toString();
        }
        return url;
    }
}
