/*
 * Acts as one shared listener for many unrelated interfaces: each callback casts the owner field
 * to the type it expects, and kind picks the branch where one interface serves several owners. Its
 * largest part is a text codec for game sessions: buildXml and wrapTag write "g_"-prefixed
 * elements inside a game element, and parseNestedTags reads them back into maps. parseGame,
 * applyGameUpdate, fillGameMap and applyGameMap move values between those maps and the per-mode
 * state of a SessionController owner. buildGameLists and applyGameLists round-trip four player
 * lists. Other callbacks forward UI, sound, media and network events to the owner's controllers,
 * mostly logging exceptions through CrashReporter.
 */
package R;

import android.view.Gravity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import R.ArenaPlayerEntry;
import R.BattlePlayerEntry;
import R.KillInfo;
import app.speech.GameHost;
import broadcast.DelayedAction;
import broadcast.FilterDialog;
import app.ui.MatchScreen;
import video.CameraSession;
import app.capture.ActionRunnable;
import com.mobile.eris.model.CharRecord;
import com.mobile.eris.model.UserProfile2;
import com.mobile.eris.model.Post;
import com.mobile.eris.model.UserProfile;
import com.ixnono.magicfilter.base.GraphicFrame;
import R.DuelPlayerEntry;
import app.effects.MatchStateCodec;
import game.board.BoardSnapshot;
import app.bubble.EventRelay;
import app.media2.CameraRecorder;
import app.callback.FileChooser;
import app.callback.MenuAnimator;
import app.bubble.ShotRetryTask;
import app.crypto.SecureConfigReader;
import app.ui3.BoardManager;
import app.ui3.CellState2;
import app.ui3.RoundState;
import R.BlockPlayerEntry;
import app.ui3.BroadcastSettingsDialog;
import game.BoardController;
import app.ui3.JBlockView;
import app.ui3.SessionController;
import app.ui3.BaseState;
import app.dialog.AppTask;
import app.game.AttachTask;
import app.ui3.RewardPopup;
import app.ui3.IndexUtils;
import game.PlayerClickListener;
import R.PlayerEntry;
import app.ui3.GameOverlayController;
import app.ui3.CallbackHandler;
import app.callback.ActionCallback;
import app.ui3.BroadcastQueueManager;
import app.ui3.BroadcastTask;
import app.ui3.LiveOverlayController;
import app.filter.ResultCallback;
import app.ui3.SoundPlayer;
import app.ui4.LoadCallback;
import icons.IconHolder;
import app.broadcast.ui.ControllerHolder;
import players.PlayerPanel;
import app.bubble.GameSyncTask;
import app.util2.StringMathUtils;
import app.capture.ViewTask;
import app.roster.TeamJson;
import uploads.UploadItem;
import uploads.UploadTask;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.json.JSONObject;

public final class GameCallbacks implements com.mobile.eris.custom.CheckValidator, com.mobile.eris.activity.ActivityCallbacks, com.mobile.eris.custom.BitmapCallback, app.ui2.ItemSelectListener, app.bubble2.EventCallback, app.ui3.OverlayCallback, app.ui4.CallbackListener, SelectionListener, broadcast.FilterListener, com.mobile.eris.custom.ActionListener, app.filter.ResultCallback, app.ui3.QueueCallback, app.media2.MediaResultListener, app.callback.MediaSelectListener, app.ui.GiftsCallback, progress.ProgressListener, app.net2.ProfileActions, app.events.EventListener {
    /**
     * Set by the two-argument constructor and read by the callbacks, each of which casts it to the
     * owner type its interface expects. A mismatched type fails with ClassCastException: it is
     * logged where the cast sits inside a try and thrown to the caller where it does not.
     */
    public Object owner;
    // Selects which owner type the callbacks work on.
    public final int kind;

    /**
     * Leaves owner null and kind 20. Kind 20 matches no case label, so the switch-based callbacks
     * take their default branches, and owner must be assigned before any callback that reads it
     * runs.
     */
    public GameCallbacks() {
        this.kind = 20;
    }

    /**
     * The kind passed here must match what owner actually is: kind 21 makes the game-view
     * callbacks cast owner to GameHost, while any other kind sends them to the ControllerHolder
     * branch.
     */
    public GameCallbacks(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    // Writes each entry as a pipe-separated row, wrapped in a "g_<type>_<id>" tag.
    public static void appendRecords(StringBuilder builder, String type, ArrayList list, int limit) {
        PlayerEntry responseEntry;
        StringBuffer accumulator;

        // A null or empty list appends nothing; joinRecordNames also gives null for an empty list,
        // so neither rows nor ids appear for it.
        if (list != null && list.size() > 0) {
            int count = 0;
            // count is the zero-based index of the entry just written, and the limit check at the
            // end of each pass stops after limit entries. For example, limit 10 with 15 entries
            // writes indices 0 to 9 and returns when count is 9. A limit of 0 or 1 still writes
            // the first entry, because the check follows the write.
            for (Iterator iterator = list.iterator(); iterator.hasNext(); count++) {
                responseEntry = (PlayerEntry) iterator.next();
                accumulator = new StringBuffer();

                // Column order is photo id, gender, country, city, status, name, points, birth
                // date, score, wins, losses, rank and level, each closed by a pipe, so a full row
                // has thirteen fields. parseRecords reads them back by these positions, and an
                // empty value still writes its pipe, which keeps later columns in place.
                try {
                    if (!AppUtils.isEmpty(responseEntry.profile.getPhotoId()))
                        accumulator.append(responseEntry.profile.getPhotoId());
                    accumulator.append("|");
                    if (!AppUtils.isEmpty(responseEntry.profile.getGender()))
                        accumulator.append(responseEntry.profile.getGender());
                    accumulator.append("|");
                    if (!AppUtils.isEmpty(responseEntry.profile.getCountry()))
                        accumulator.append(responseEntry.profile.getCountry());
                    accumulator.append("|");
                    // Pipes are removed from city, status and name, the free-text fields, because
                    // a pipe left inside them would shift every later column when the row is
                    // split. Photo id, gender and country are written as they are.
                    if (!AppUtils.isEmpty(responseEntry.profile.getCity()))
                        accumulator.append(responseEntry.profile.getCity().replaceAll("\\|", ""));
                    accumulator.append("|");
                    if (!AppUtils.isEmpty(responseEntry.profile.getStatus()))
                        accumulator.append(responseEntry.profile.getStatus().replaceAll("\\|", ""));
                    accumulator.append("|");
                    if (!AppUtils.isEmpty(responseEntry.profile.getName()))
                        accumulator.append(responseEntry.profile.getName().replaceAll("\\|", ""));
                    accumulator.append("|");
                    if (!AppUtils.isNullOrEmptyObject(responseEntry.profile.getPoints()))
                        accumulator.append(responseEntry.profile.getPoints());
                    accumulator.append("|");
                    if (!AppUtils.isNullOrEmptyObject(responseEntry.profile.getBirthDate()))
                        accumulator.append(responseEntry.profile.getBirthDate());
                    accumulator.append("|");
                    accumulator.append(responseEntry.score);
                    accumulator.append("|");
                    accumulator.append(responseEntry.wins);
                    accumulator.append("|");
                    accumulator.append(responseEntry.losses);
                    accumulator.append("|");
                    accumulator.append(responseEntry.rank);
                    accumulator.append("|");
                    accumulator.append(responseEntry.level);
                    accumulator.append("|");
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                // The element name is the type, an underscore and the profile id: type "s" with id
                // 42 gives "s_42", the same key parseRecords builds from the id lists.
                builder.append(wrapTag(accumulator.toString(), StringMathUtils.newBuilderPair(type, "_").append(responseEntry.profile.getId()).toString()));
                // Battle results write their kill count as a separate "extra_<id>" element holding
                // a small JSON object, not as a row field. parseRecords reads it from the
                // "extra_<id>" key of the same map.
                if ("e".equals(type) && responseEntry instanceof BattlePlayerEntry) {
                    builder.append(wrapTag("{killed:" + (((BattlePlayerEntry) responseEntry)).killInfo.count + "}", "extra_" + responseEntry.profile.getId()));
                }

                if (count + 1 >= limit)
                    return;
            }
        }

    }

    /**
     * Joins the profile ids of the first min(size, limit) entries with commas and wraps them under
     * tag; for example, ids 5, 7 and 9 with limit 2 give "5,7". The list must be non-null because
     * size() is called on it.
     */
    public static String joinRecordNames(int limit, String tag, ArrayList list) {
        StringBuilder builder = new StringBuilder();
        int size = list.size();
        if (size > limit)
            size = limit;

        for (int index = 0; index < size; index++) {
            builder.append(((PlayerEntry) list.get(index)).profile.getId() + ",");
        }

        if (builder.length() > 0) {
            // Drops the trailing comma. With no entries nothing is wrapped and null is returned,
            // which buildGameLists skips through its isEmpty check.
            builder.deleteCharAt(builder.length() - 1);
            return wrapTag(builder.toString(), tag);
        }
        return null;
    }

    // Parses nested "<g_name>value</g_name>" tags into a map keyed by the name without its "g_" prefix.
    public static HashMap parseNestedTags(String xml) {
        // Values are Strings for leaf elements and HashMaps for elements whose content holds
        // further tags. A repeated name at one level overwrites the earlier value.
        HashMap result = new HashMap();
        // When the input contains a game element, only its content is scanned, so a whole message
        // and its bare content give the same map. Recursive calls repeat this check on nested
        // content.
        String nested = AppUtils.indexedValue(0, xml, "game");
        if (!AppUtils.isEmpty(nested))
            xml = nested;

        int searchFrom = 0;

        while (true) {
            // Each pass finds the next opening bracket after the previous element's closing name;
            // when none is left, the map is complete.
            int startIndex = xml.indexOf("<", searchFrom);
            if (startIndex == -1) {
                return result;
            }

            int endIndex = xml.indexOf(">", startIndex);
            // The name is everything between the brackets, so a tag carrying attributes or spaces
            // would keep them in its name and in its key.
            String tagName = xml.substring(startIndex + 1, endIndex);
            String placeholder = AppUtils.indexedValue(startIndex, xml, tagName);
            // Dropping the first two characters removes the "g_" prefix that wrapTag adds, so
            // "g_teamMode" becomes key "teamMode". A name shorter than two characters makes
            // substring throw out of this method.
            String key = tagName.substring(2);

            // Content holding both brackets is parsed as a nested map. For example, the "li"
            // element built by buildGameLists becomes a map keyed "r_5", "s_42" and so on, which
            // applyGameLists casts to Map.
            if (!AppUtils.isEmpty(placeholder) && (placeholder.contains("<") && placeholder.contains(">"))) {
                result.put(key, parseNestedTags(placeholder));
            } else {
                // Missing or empty content is stored as an empty string, so callers see the key
                // even when its value is blank.
                if (AppUtils.isEmpty(placeholder))
                    placeholder = "";

                result.put(key, placeholder);
            }

            // Scanning resumes just past the closing name, which skips the child elements already
            // handled by the recursive call. Without a closing tag the loop stops and the entries
            // read so far are returned.
            String closeTag = "</" + tagName;
            int closeIndex = xml.indexOf(closeTag, startIndex);
            if (closeIndex == -1) {
                break;
            }
            searchFrom = closeIndex + closeTag.length();
        }

        return result;
    }

    /**
     * Reads one "g_"-prefixed element's content from the start of the text; it is the single-value
     * counterpart of parseNestedTags.
     */
    public static String extractTag(String xml, String tagName) {
        return AppUtils.indexedValue(0, xml, "g_" + tagName);
    }

    /**
     * Adds the "g_" prefix to the name, which parseNestedTags strips again. A value that
     * AppUtils.isNullOrEmptyObject treats as empty is written as empty content instead of its
     * String form.
     */
    public static String wrapTag(Object value, String tagName) {
        return AppUtils.concat(StringMathUtils.concatTwo("g_", tagName), AppUtils.isNullOrEmptyObject(value) ? "" : String.valueOf(value));
    }

    /**
     * Expects the map from parseNestedTags and a SessionController owner. The "gl" entry must be a
     * nested map holding the "li" row map and the four comma-separated id lists that
     * buildGameLists writes.
     */
    public void applyGameLists(HashMap map) {
        Object gameLists = map.get("gl");

        if (gameLists != null) {
            Map gls = (Map) gameLists;
            if (gls.size() > 0) {
                Object liList = gls.get("li");
                String replyList = (String) gls.get("replyl");
                String scoreList = (String) gls.get("scorel");
                String resultList = (String) gls.get("resultl");
                String winnerList = (String) gls.get("winnerl");

                SessionController manager = (SessionController) this.owner;
                // Each target list is cleared and refilled from the shared row map, using the row
                // prefix and id list that buildGameLists pairs with it: r with replyl, s with
                // scorel, e with resultl and w with winnerl. The last target is the static
                // BroadcastQueueManager.recentItems, so its contents are shared across instances.
                this.parseRecords(manager.panel.mediaCache.pendingQueue, "r", (Map) liList, replyList);
                this.parseRecords(manager.panel.mediaCache.recentSends, "s", (Map) liList, scoreList);
                this.parseRecords(manager.panel.mediaCache.sentHistory, "e", (Map) liList, resultList);
                this.parseRecords(BroadcastQueueManager.recentItems, "w", (Map) liList, winnerList);
            }
        }

    }

    /**
     * Rebuilds target from the id list in order, looking up each row under type, underscore and id
     * in map. The list is cleared first, so an empty id list or an empty map leaves it empty.
     */
    public void parseRecords(ArrayList target, String type, Map map, String idList) {
        target.clear();

        if (!AppUtils.isEmpty(idList)) {
            if (map.size() > 0) {
                // The -1 limit keeps empty ids, so "5,,7" gives three ids. The empty one looks up
                // a key with nothing after the underscore, finds no row and is skipped.
                String[] ids = idList.split(",", -1);
                String[] fields = ids;
                int length = ids.length;

                for (int index = 0; index < length; ++index) {
                    String id = fields[index];
                    String row = (String) map.get(type + "_" + id);
                    if (!AppUtils.isEmpty(row)) {
                        SessionController manager = (SessionController) this.owner;
                        PlayerEntry entry;
                        // The entry subclass follows the session mode, tested in the order Bb, Cc,
                        // Sv, Bs. A session in none of these modes gets a plain PlayerEntry.
                        if (manager.isBbMode()) {
                            entry = new BlockPlayerEntry();
                        } else if (manager.isCcMode()) {
                            entry = new DuelPlayerEntry();
                        } else if (manager.isSvMode()) {
                            entry = new BattlePlayerEntry();
                        } else if (manager.isBsMode()) {
                            entry = new ArenaPlayerEntry();
                        } else {
                            entry = new PlayerEntry();
                        }

                        try {
                            UserProfile profile = new UserProfile();
                            entry.profile = profile;
                            // Splitting with -1 keeps empty trailing fields. A row written by
                            // appendRecords ends in a pipe, so it yields fourteen parts, and empty
                            // columns stay at their indices.
                            String[] fieldsList = row.split("\\|", -1);
                            if (!AppUtils.isEmpty(fieldsList[0])) {
                                profile.setPhotoId(fieldsList[0]);
                            }

                            if (!AppUtils.isEmpty(fieldsList[1])) {
                                profile.setGender(fieldsList[1]);
                            }

                            if (!AppUtils.isEmpty(fieldsList[2])) {
                                profile.setCountry(fieldsList[2]);
                            }

                            if (!AppUtils.isEmpty(fieldsList[3])) {
                                profile.setCity(fieldsList[3]);
                            }

                            if (!AppUtils.isEmpty(fieldsList[4])) {
                                profile.setStatus(fieldsList[4]);
                            }

                            if (!AppUtils.isEmpty(fieldsList[5])) {
                                profile.setName(fieldsList[5]);
                            }

                            // A non-numeric value makes parseLong or parseInt throw inside this
                            // try. The catch logs it, the remaining columns keep their defaults,
                            // and the entry is still added below.
                            if (!AppUtils.isEmpty(fieldsList[6])) {
                                profile.setPoints(Long.parseLong(fieldsList[6]));
                            }

                            if (!AppUtils.isEmpty(fieldsList[7])) {
                                profile.setBirthDate(Long.parseLong(fieldsList[7]));
                            }

                            if (!AppUtils.isEmpty(fieldsList[8])) {
                                entry.score = Integer.parseInt(fieldsList[8]);
                            }

                            if (!AppUtils.isEmpty(fieldsList[9])) {
                                entry.wins = Integer.parseInt(fieldsList[9]);
                            }

                            if (!AppUtils.isEmpty(fieldsList[10])) {
                                entry.losses = Integer.parseInt(fieldsList[10]);
                            }

                            if (!AppUtils.isEmpty(fieldsList[11])) {
                                entry.rank = Integer.parseInt(fieldsList[11]);
                            }

                            if (!AppUtils.isEmpty(fieldsList[12])) {
                                entry.level = Integer.parseInt(fieldsList[12]);
                            }
                        } catch (Exception e) {
                            CrashReporter.instance.logError(e, true);
                        }

                        // The id is parsed outside the try, so a non-numeric id throws
                        // NumberFormatException out of this method and leaves target partly
                        // filled.
                        entry.profile.setId(Long.parseLong(id));
                        if (manager.isBbMode()) {
                            // In each of the four game modes the entry is also enqueued in the
                            // media cache before it is added to target; a plain session only adds
                            // it to target.
                            manager.panel.mediaCache.enqueue(entry);
                        } else if (manager.isCcMode()) {
                            manager.panel.mediaCache.enqueue(entry);
                        } else if (manager.isBsMode()) {
                            manager.panel.mediaCache.enqueue(entry);
                        } else if (manager.isSvMode()) {
                            manager.panel.mediaCache.enqueue(entry);
                            if ("e".equals(type)) {
                                try {
                                    // Kill info is read only for battle results, each result entry
                                    // from its own "extra_<id>" key of the row map.
                                    if (map.containsKey("extra_" + id)) {
                                        String extraData = (String) map.get("extra_" + id);
                                        if (!AppUtils.isEmpty(extraData)) {
                                            JSONObject obj = new JSONObject(extraData);
                                            if (!obj.isNull("killed")) {
                                                KillInfo killed = new KillInfo();
                                                // The kill count comes from the "killed" member of
                                                // the JSON written by appendRecords. A missing or
                                                // null member leaves killInfo unset.
                                                killed.count = obj.getInt("killed");
                                                ((BattlePlayerEntry) entry).killInfo = killed;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    CrashReporter.instance.logError(e, true);
                                }
                            }
                        }

                        // Entries are appended in id-list order, so the order written by
                        // joinRecordNames is kept.
                        target.add(entry);
                    }
                }
            }

        }
    }

    /**
     * Produces the list part of a game message: one "li" element holding every row, followed by
     * the four id lists. It returns an empty string when all four lists are empty.
     */
    public String buildGameLists() {
        StringBuilder builder = new StringBuilder();
        StringBuilder innerBuilder = new StringBuilder();
        SessionController manager = (SessionController) this.owner;
        // These limits, 20, 10, 10 and 7, match the joinRecordNames calls below, so for each list
        // the id list names exactly the rows written. For example, 12 pending entries write 12
        // rows and 12 ids, while 25 write 20 of each.
        appendRecords(innerBuilder, "r", manager.panel.mediaCache.pendingQueue,  20);
        appendRecords(innerBuilder, "s", manager.panel.mediaCache.recentSends,  10);
        appendRecords(innerBuilder, "e", manager.panel.mediaCache.sentHistory,  10);
        ArrayList winners = BroadcastQueueManager.recentItems;
        appendRecords(innerBuilder, "w", winners,  7);
        // The "li" wrapper is left out when no rows were written; in that case every list is
        // empty, so no id lists are written either.
        if (innerBuilder.length() > 0) {
            builder.append(wrapTag(innerBuilder.toString(), "li"));
        }

        String replyList = joinRecordNames(20, "replyl", manager.panel.mediaCache.pendingQueue);
        if (!AppUtils.isEmpty(replyList)) {
            builder.append(replyList);
        }

        String scoreList = joinRecordNames(10, "scorel", manager.panel.mediaCache.recentSends);
        if (!AppUtils.isEmpty(scoreList)) {
            builder.append(scoreList);
        }

        String resultList = joinRecordNames(10, "resultl", manager.panel.mediaCache.sentHistory);
        if (!AppUtils.isEmpty(resultList)) {
            builder.append(resultList);
        }

        String winnerList = joinRecordNames(7, "winnerl", winners);
        if (!AppUtils.isEmpty(winnerList)) {
            builder.append(winnerList);
        }

        return builder.toString();
    }

    /**
     * Updates an existing state from a message; only the game element's content is used, and
     * nothing happens without one.
     */
    public void applyGameUpdate(BaseState panelState, String xml) {
        String gameXml = AppUtils.indexedValue(0, xml, "game");
        if (!AppUtils.isEmpty(gameXml)) {
            HashMap values = parseNestedTags(gameXml);
            SessionController manager = (SessionController) this.owner;
            if (manager.isBbMode()) {
                // Block-mode fields change only when the message carries the current state's id.
                // Whenever a state is given, the id must be present and numeric, otherwise
                // Long.parseLong throws out of this method. Only fields present in the message are
                // overwritten.
                if (panelState != null && panelState.id.equals(Long.parseLong(String.valueOf(values.get("id"))))) {
                    RoundState data = (RoundState) panelState;
                    if (!AppUtils.isNullOrEmptyObject(values.get("bonusPer"))) {
                        data.minScore = IndexUtils.getMapInt("bonusPer", values);
                    }

                    if (!AppUtils.isNullOrEmptyObject(values.get("timeoutPer"))) {
                        data.maxScore = IndexUtils.getMapInt("timeoutPer", values);
                    }

                    if (!AppUtils.isNullOrEmptyObject(values.get("timeoutSec"))) {
                        data.bonus = IndexUtils.getMapInt("timeoutSec", values);
                    }

                    if (!AppUtils.isNullOrEmptyObject(values.get("scoring"))) {
                        data.title = String.valueOf(values.get("scoring"));
                    }

                    if (!AppUtils.isNullOrEmptyObject(values.get("blocktypes"))) {
                        // Block types and their indexes are split on commas into parallel arrays
                        // for parseBlocks. A missing blockdindexes value becomes the text "null",
                        // giving a single element.
                        String types = String.valueOf(values.get("blocktypes"));
                        String ddindexes = String.valueOf(values.get("blockdindexes"));
                        data.choices = manager.flags.getPrimaryHelper().parseBlocks(types.split(","), ddindexes.split(","));
                    }
                }
            } else if (manager.isCcMode()) {
                // The other modes hand the state and the map to their mode-specific parsers, which
                // update the given state.
                MatchStateCodec codec = manager.cameraMode.getOverlay().matchState;
                codec.loadState((BoardSnapshot) panelState, values);
            } else if (manager.isSvMode()) {
                EventRelay handler = manager.screenMode.getSession().publisher;
                handler.parseGameSession((app.game2.BoardState) panelState, values);
            } else if (manager.isBsMode()) {
                EventRelay handler = manager.micMode.getController().messageRouter;
                handler.parseGameState((app.game.BoardState) panelState, values);
            }

            // Team and currency values are applied for every mode, including a block-mode message
            // whose id did not match.
            this.applyGameMap(panelState, values);
        }

    }

    /**
     * Builds a new state from a message and returns it in a TaskHandler whose holder keeps the
     * parsed map. It returns null when the text has no game element.
     */
    public app.ui3.TaskHandler parseGame(String xml) {
        String gameXml = AppUtils.indexedValue(0, xml, "game");
        if (!AppUtils.isEmpty(gameXml)) {
            app.ui3.TaskHandler result = new app.ui3.TaskHandler(0);
            HashMap values = parseNestedTags(gameXml);
            result.holder = values;
            SessionController manager = (SessionController) this.owner;
            if (manager.isBbMode()) {
                RoundState data = new RoundState();
                // id must be present and numeric, since parseLong is not guarded. isover and
                // isfailed go through Boolean.valueOf, so only a case-insensitive "true" yields
                // true and a missing key gives false.
                data.id = Long.parseLong(String.valueOf(values.get("id")));
                data.time = IndexUtils.getMapInt("time", values);
                data.initTime = IndexUtils.getMapInt("inittime", values);
                data.setOver(Boolean.valueOf(String.valueOf(values.get("isover"))));
                data.failed = Boolean.valueOf(String.valueOf(values.get("isfailed")));
                // The "blockcount" value fills rows and "minscore" fills columns. The optional
                // tuning fields after them are set only when present, as in applyGameUpdate.
                data.rows = IndexUtils.getMapInt("blockcount", values);
                data.columns = IndexUtils.getMapInt("minscore", values);
                if (!AppUtils.isNullOrEmptyObject(values.get("bonusPer"))) {
                    data.minScore = IndexUtils.getMapInt("bonusPer", values);
                }

                if (!AppUtils.isNullOrEmptyObject(values.get("timeoutPer"))) {
                    data.maxScore = IndexUtils.getMapInt("timeoutPer", values);
                }

                if (!AppUtils.isNullOrEmptyObject(values.get("timeoutSec"))) {
                    data.bonus = IndexUtils.getMapInt("timeoutSec", values);
                }

                if (!AppUtils.isNullOrEmptyObject(values.get("scoring"))) {
                    data.title = String.valueOf(values.get("scoring"));
                }

                String types = String.valueOf(values.get("blocktypes"));
                String ddindexes = String.valueOf(values.get("blockdindexes"));
                if (!AppUtils.isNullOrEmptyObject(values.get("blocktypes"))) {
                    data.choices = manager.flags.getPrimaryHelper().parseBlocks(types.split(","), ddindexes.split(","));
                }

                result.target = data;
            } else if (manager.isCcMode()) {
                // The other modes call the same parsers as applyGameUpdate, with null in place of
                // an existing state, and keep what they return.
                result.target = manager.cameraMode.getOverlay().matchState.loadState(null, values);
            } else if (manager.isSvMode()) {
                result.target = manager.screenMode.getSession().publisher.parseGameSession(null, values);
            } else if (manager.isBsMode()) {
                result.target = manager.micMode.getController().messageRouter.parseGameState(null, values);
            }

            // Team and currency values from the map are applied to the new state before it is
            // returned.
            this.applyGameMap((BaseState) result.target, values);
            return result;
        }

        return null;
    }

    /**
     * Writes the shared state fields that applyGameMap reads back: id, teamMode, exactly one of
     * coin or diamond, and teamData when a team game has teams.
     */
    public void fillGameMap(BaseState panelState, HashMap values) {
        values.put("id", panelState.id);
        values.put("teamMode", panelState.teamMode);
        SessionController manager = (SessionController) this.owner;
        // The currency key depends on SessionController.isAllowed for the session's mode code.
        // applyGameMap treats the presence of "coin" as the switch, so only one of the two keys is
        // written.
        if (SessionController.isAllowed(manager.modeCode)) {
            values.put("coin", panelState.coins);
        } else {
            values.put("diamond", panelState.points);
        }

        values.put("teamMode", panelState.teamMode);
        if (panelState.teamMode) {
            MatchScreen teamModel = manager.teamState;
            // getClass() here only forces a NullPointerException outside the try when teamState is
            // null.
            teamModel.getClass();

            try {
                TeamJson dataModel = (TeamJson) teamModel.content;
                List teams = (ArrayList) dataModel.manager.host;
                // teamData is written only when the team list has entries, so a team game with no
                // teams carries teamMode without teamData.
                if (teams != null && !teams.isEmpty()) {
                    values.put("teamData", dataModel.toJsonString());
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }

    }

    /**
     * Reads what fillGameMap writes. A map without "teamMode" leaves team state untouched, while
     * the currency block below runs for every map.
     */
    public void applyGameMap(BaseState panelState, HashMap values) {
        SessionController manager = (SessionController) this.owner;
        if (values.containsKey("teamMode")) {
            panelState.teamMode = Boolean.valueOf(String.valueOf(values.get("teamMode")));
            // In team mode the team list is replaced by the parsed teamData, or by null when that
            // key is missing; outside team mode the existing list is cleared instead.
            if (panelState.teamMode) {
                MatchScreen teamModel = manager.teamState;
                teamModel.getClass();

                try {
                    ((TeamJson) teamModel.content).getClass();
                    teamModel.host = values.containsKey("teamData") ? TeamJson.parseGroups(String.valueOf(values.get("teamData"))) : null;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            } else {
                ((ArrayList) manager.teamState.host).clear();
            }
        }

        // Besides the amount, this sets the static SessionController.sAllowedModes: the manager's type
        // when coins are used, null otherwise. Every applied map therefore switches the global
        // currency mode.
        if (values.containsKey("coin")) {
            // For example, a map with coin 50 sets coins to 50, while a map with diamond 30 and no
            // coin sets points to 30.
            panelState.coins = IndexUtils.getMapInt("coin", values);
            SessionController.sAllowedModes = manager.modeCode;
        } else {
            panelState.points = IndexUtils.getMapInt("diamond", values);
            SessionController.sAllowedModes = null;
        }

    }

    /**
     * Hands the SDP answer to a thread waiting on the presenter's stream starter (its extra lock,
     * kind 3). notifyAll must be called while holding that lock. A missing or closed starter drops
     * the response.
     */
    public void setResponse(String response) {
        try {
            LiveBroadcastPresenter base = (LiveBroadcastPresenter) this.owner;
            // The answer is stored only while a connection exists and is not yet active.
            if (base.rtcConnection != null && !base.rtcConnection.active) {
                synchronized (base.rtcConnection.extra) {
                    base.rtcConnection.streamName = response;
                    base.rtcConnection.extra.notifyAll();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

    }

    /**
     * Builds a "charge" action for the winner. The amount always goes under the "diamond" key
     * while coinUsed tells which currency applies, the id is added only when a state is given, and
     * no notify element is added.
     */
    public String buildChargeXml(BaseState panelState, Long toProfile, int amount) {
        HashMap parameters = new HashMap();
        if (panelState != null) {
            parameters.put("id", panelState.id);
        }

        parameters.put("coinUsed", SessionController.isAllowed(((SessionController) this.owner).modeCode));
        parameters.put("diamond", amount);
        parameters.put("winprofileid", toProfile);
        return buildXml("charge", parameters, false, false);
    }

    /**
     * Top-level calls add the session's mode code as "type" and the action name before the values
     * and wrap everything in a game element. Child calls return bare elements for use as a
     * parent's content.
     */
    public String buildXml(String type, Map values, boolean isChild, boolean notify) {
        StringBuilder builder = new StringBuilder();
        if (!isChild) {
            builder.append(wrapTag(((SessionController) this.owner).modeCode, "type"));
            builder.append(wrapTag(type, "action"));
        }

        if (values != null && !values.isEmpty()) {
            // When values is a HashMap, as buildChargeXml passes, iteration order is unspecified,
            // so element order can vary between calls. parseNestedTags keys values by name, so the
            // order does not matter to it.
            Iterator keys = values.keySet().iterator();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                Object value = values.get(key);
                if (value instanceof Map) {
                    // A nested map is rendered as child elements and becomes this element's
                    // content, which parseNestedTags turns back into a nested map because that
                    // content contains brackets. For example, {"a": {"b": 1}} yields an "a"
                    // element holding a "b" element.
                    value = this.buildXml(type, (Map) value, true, false);
                }

                if (AppUtils.isNullOrEmptyObject(value)) {
                    value = "";
                }

                builder.append(wrapTag(value, key));
            }
        }

        if (!isChild) {
            // The notify element is appended after all values, just before the game element
            // closes.
            if (notify) {
                builder.append("<g_notify>all</g_notify>");
            }

            return StringMathUtils.joinThreeStrings("<game>", builder.toString(), "</game>");
        } else {
            return builder.toString();
        }
    }

    @Override
    public void onMediaSelected(CharRecord charRecord) {
        try {
            // The photo file name is derived from the record's first id with a .jpg extension, so
            // the same record maps to the same local file.
            File photoFile = CameraRecorder.getLocalPhotoFile("media_type_live_sharing", charRecord.getFirstId().toString(), ".jpg");
            SharingController screen = (SharingController) this.owner;
            // Any kind other than 'V' is shared as a photo straight away, and its path is kept on
            // the screen. A video opens a preview dialog with both the photo path and a video path
            // built from the same id.
            if (charRecord.getKind() != 'V') {
                String path = photoFile.getAbsolutePath();
                screen.photoPath = path;
                screen.startSharing("photoSharing", path);
            } else {
                File videoFile = CameraRecorder.getLocalPhotoFile("media_type_live_sharing", charRecord.getFirstId().toString(), CameraRecorder.MEDIA_EXTENSION);
                screen.showPreviewDialog(photoFile.getAbsolutePath(), videoFile.getAbsolutePath());
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

    }

    @Override
    public void onFilterApplied() {
        FilterDialog dialog = (FilterDialog) this.owner;
        LiveRoomHolder holder = (LiveRoomHolder) dialog.holder;

        // The country lists are reloaded from the settings store first, so filter.apply below
        // receives the current stored values rather than the room's earlier copies.
        // refreshFilter(true) then updates the room after the filter is applied.
        try {
            ((LiveRoom) holder.room).allowedCountries = ((LiveRoom) holder.room).services.settings.getString("BROADCAST_COUNTRY_FILTER_ALLOWED");
            ((LiveRoom) holder.room).blockedCountries = ((LiveRoom) holder.room).services.settings.getString("BROADCAST_COUNTRY_FILTER_BLOCKED");
            BroadcastFilter filter = ((LiveRoom) holder.room).host.getBroadcaster().filter;
            filter.apply(((LiveRoom) holder.room).filterEnabled, ((LiveRoom) holder.room).filterSettings.getAgeLimit(), ((LiveRoom) holder.room).filterMode, ((LiveRoom) holder.room).allowedCountries, ((LiveRoom) holder.room).blockedCountries, ((LiveRoom) holder.room).filterSettings.isGenderFilterOn(), ((LiveRoom) holder.room).filterSettings.isVerifiedOnly(), ((LiveRoom) holder.room).filterSettings.isLocationFilterOn(), ((LiveRoom) holder.room).filterFlags, ((LiveRoom) holder.room).isPrivateRoom(), false);
            ((LiveRoom) holder.room).refreshFilter(true);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

    }

    @Override
    public void onCompleted(boolean success) {
        // Owner is the LoadCallback itself; the boolean picks onSuccesfull or onFailed, and
        // exactly one of them runs per call.
        LoadCallback callback = (LoadCallback) this.owner;
        if (success) {
            callback.onSuccesfull();
        } else {
            callback.onFailed();
        }

    }

    @Override
    public void setPaused(boolean paused) {
        // Kind 21 means owner is a GameHost, and every other kind treats it as a ControllerHolder. The
        // game-view callbacks below use the same split.
        switch (this.kind) {
            case 21: {
                GameHost boardHost = (GameHost) this.owner;
                JBlockView board = boardHost.getPrimaryHelper();
                GameHost owner = board.host;

                try {
                    // A board already over is left alone, so repeated calls only set active again.
                    // Otherwise the board is reset with false and marked over before a live
                    // session is finished.
                    if (!board.state.over) {
                        board.reset(false);
                        board.state.setOver(true);
                        SessionController manager = (SessionController) owner.session;
                        if (manager.liveEnabled) {
                            manager.finishSession(false);
                        }

                        // The end dialog appears only when time remains, and the move hint only
                        // when the round failed; both receive the same resource id.
                        if (board.state.time > 0) {
                            owner.getOverlayHelper().showRewardDialog(2131952230);
                        }

                        if (board.state.failed) {
                            board.showMoveHint(2131952230);
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                // active is set even when the steps above throw, since this line is outside the
                // try.
                boardHost.active = true;
                break;
            }
            default: {
                ControllerHolder host = (ControllerHolder) this.owner;

                try {
                    // Paused ends the preview round with code 2, and unpaused with code 5. ready
                    // is set afterwards whether or not these calls succeed.
                    host.getPreviewController().screen.endRound(paused ? 2 : 5);
                    host.getController().bridge.endGame(paused);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                host.ready = true;
            }
        }


    }

    @Override
    public boolean onValueChanged(String key, boolean newValue) {
        ((UserProfile) this.owner).getSettings().setHidden(!newValue);
        // The profile's hidden setting is the inverse of the new value, and the method returns
        // false in every case.
        return false;
    }

    @Override
    public void showView(View itemView, LoadCallback listener) {
        switch (this.kind) {
            case 21: {
                GameHost view1 = (GameHost) this.owner;
                view1.gameView = itemView;
                // post queues the task for the UI thread, so it runs later rather than inside this
                // call.
                itemView.post(new AppTask(view1, 27, itemView, listener));
                view1.active = true;
                break;
            }
            default: {
                ControllerHolder view = (ControllerHolder) this.owner;

                try {
                    // Unlike setPaused, ready is set here only when every step in this try
                    // succeeds.
                    view.previewView = itemView;
                    app.gifts.GameHandler arenaBoard = view.getController().bridge;
                    arenaBoard.secondary = itemView;
                    itemView.post(new app.ui3.ActionRunnable3(arenaBoard, 4, itemView, listener));
                    view.getPreviewController().screen.reload(true);
                    view.ready = true;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }


    }

    /**
     * Each bitmap is handed to a new thread running UiTask kind 12, so this callback returns at
     * once and the caller's thread does no work on it.
     */
    @Override
    public void onBitmapReady(Bitmap bitmap) {
        (new Thread(new UiTask(this, bitmap, 12))).start();
    }

    @Override
    public void setMuted(boolean muted) {
        // Muting sets enabled on the sound player or audio controller to the inverse of muted. In
        // kind 21 the casts run outside any try.
        switch (this.kind) {
            case 21:
                ((SoundPlayer) ((GameHost) this.owner).getPrimaryHelper().context.eventSink).enabled = !muted;
                break;
            default:
                try {
                    ((ControllerHolder) this.owner).getController().audioController.enabled = !muted;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

        }

    }

    @Override
    public void refresh() {
        // Plays the winner sound through the board's sound player in kind 21, or through the
        // controller's audio controller otherwise.
        switch (this.kind) {
            case 21:
                ((SoundPlayer) ((GameHost) this.owner).getPrimaryHelper().context.eventSink).playSound("game_winner", 999913);
                break;
            default:
                try {
                    ((ControllerHolder) this.owner).getController().audioController.playSound(0, "game_winner");
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

        }

    }

    @Override
    public void onItemSelected(Post post) {
        FilterMenu picker = (FilterMenu) this.owner;

        try {
            // The selection is read before toggling, so selected holds the old state: an
            // unselected post's user id is added, only if not already present, and a selected
            // one's is removed.
            boolean selected = post.isSelected();
            post.setSelected(!selected);

            ArrayList selectedIds = picker.customItems;

            try {
                if (!selected) {
                    if (!selectedIds.contains(post.getUser().getUserId())) {
                        selectedIds.add(post.getUser().getUserId());
                    }
                } else {
                    selectedIds.remove(post.getUser().getUserId());
                }

                // The label and check box follow the list size. For example, three ids give the
                // label text followed by "(3)" and a checked box, while an empty list restores the
                // plain label and clears the box.
                if (selectedIds.size() == 0) {
                    picker.customLabel.setText(AppUtils.getString(2131953280));
                    picker.customOptionCheck.setChecked(false);
                } else {
                    picker.customOptionCheck.setChecked(true);
                    picker.customLabel.setText(AppUtils.getString(2131953280) + "(" + selectedIds.size() + ")");
                }

                picker.updateSummary();
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

    }

    /**
     * Confirming clears the room's dialogOpen flag, whereas onCancel sets it and opens the
     * profile.
     */
    @Override
    public void onConfirm() {
        ((ProfilePrompt) this.owner).room.dialogOpen = false;
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onDataReceived(com.mobile.eris.model.Member profile, String panelId, HashMap map) {
        switch (this.kind) {
            case 21:
                JBlockView board = ((GameHost) this.owner).getPrimaryHelper();
                GameHost boardHost = board.host;

                try {
                    // Only "player" messages with an opponent present are acted on; "update" and
                    // every other panel id do nothing here.
                    if (!"player".equals(panelId) || board.opponent == null) {
                        if ("update".equals(panelId)) {
                        }
                    } else {
                        // paction must be numeric: a missing value becomes "null", and the
                        // NumberFormatException is logged. Action 0 enqueues the profile with its
                        // map and tries to send with a 5000 value and a DelayedAction kind 3,
                        // action 1 goes straight to board.onResult, and other values are ignored.
                        int action = Integer.parseInt(String.valueOf(map.get("paction")));
                        if (action == 0) {
                            ((SessionController) boardHost.session).panel.mediaCache.enqueue(profile, map);
                            ((SessionController) boardHost.session).panel.mediaCache.trySend(0, false, 5000, new DelayedAction(board, action, 3));
                        } else if (action == 1) {
                            board.onResult(action, profile, map);
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            default:
                try {
                    ((ControllerHolder) this.owner).getController().messageRouter.onDataReceived(profile, panelId, map);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

        }


    }

    @Override
    public BaseState getPanel() {
        Object panelState;
        switch (this.kind) {
            case 21:
                // Kind 21 reads the board's state. Other kinds read the controller's stateHolder
                // and return null when that lookup throws.
                panelState = ((GameHost) this.owner).getPrimaryHelper().state;
                break;
            default:
                try {
                    panelState = ((ControllerHolder) this.owner).getController().stateHolder;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    panelState = null;
                }
        }

        return (BaseState) panelState;
    }

    @Override
    public void onResult(byte[] rgbaData, int width, int height) {
        // The frame's RGBA bytes and size go to the frame processor as a face-mask frame. Failures
        // are logged with false as the second argument, unlike the other callbacks here.
        try {
            ((app.galberio.GalbeRioRenderer) ((ActionRunnable) this.owner).owner).activity.getFrameProcessor().processRawFrame(rgbaData, width, height, GraphicFrame.TYPE_FACEMASK);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }

    }

    @Override
    public void onAction() {
        // Kind 9 is the payment confirmation's ProfileActions: it shares through onShare.
        if (this.kind == 9) {
            onShare();
            return;
        }
        // Kind 10 is the go-live form's follow-up (DismissListener2 kind 7, once the form's checks are in the room): the
        // start request (89), each value from the room field that the answer's parseStream fills for the same query name, but for
        // a private stream's password, the one its dialog kept (MultiActionClickListener 3), and allowedGender, the form's viewers
        // (SpinnerSelectionListener3's pick, null, F or M).
        if (this.kind == 10) {
            LiveBroadcastScreen screen = (LiveBroadcastScreen) ((ButtonClickHandler) ((app.ui.DismissListener2) this.owner).target).target;
            com.mobile.eris.model.LiveRoom room = screen.room;
            screen.activity.getController().sendBroadcastRequest(room.isActive(), null, screen.streamTitle, room.getNotice(), null, room.isReady(), room.isBlockMedia(), room.isReported(), screen.selectedGroupId,
                    room.isActive() ? LiveBroadcastScreen.keptPassword() : null, false);
            return;
        }
        // Any other kind treats owner as a FaceEffectPanel and starts the picker for a result with
        // request code 30, so the result arrives in that activity's onActivityResult under that
        // code. Throwable is caught here, not just Exception.
        try {
            FaceEffectPanel request = (FaceEffectPanel) this.owner;
            request.activity.startActivityForResult(FileChooser.createPickerIntent(4, false), 30);
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }

    }

    @Override
    public void onCancel() {
        try {
            ProfilePrompt prompt = (ProfilePrompt) this.owner;
            prompt.room.dialogOpen = true;
            prompt.room.openProfile(prompt.profile, true, true);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

    }

    @Override
    public void accept(app.ui3.OverlayItem info) {
        switch (this.kind) {
            case 18:
                // Kind 18 walks the owner chain to the overlay controller and hands the item to
                // removeCompletedItem.
                GameOverlayController adapter = ((GameOverlayController) ((ActionCallback) ((ViewTask) ((CallbackHandler) this.owner).target).payload).owner);
                adapter.removeCompletedItem(info);
                break;
            case 19:
                BroadcastQueueManager view = ((BroadcastTask) this.owner).owner;

                try {
                    // Kind 19 removes the time view from the first row of the panel of type "2",
                    // when that panel and row exist. It then refreshes the entries and only after
                    // that queues the item as pending.
                    ViewGroup grid = view.state.panel.statusPanel.findPanelByType("2");
                    if (grid != null && grid.getChildCount() > 0) {
                        LinearLayout existingRow = (LinearLayout) grid.getChildAt(0);
                        View childView = LiveOverlayController.findTimeView(existingRow);
                        if (childView != null) {
                            existingRow.removeView(childView);
                        }
                    }

                    view.state.panel.statusPanel.refreshPanelEntries();
                    view.addPending(info);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                break;
            // Kind 22 passes the item's model and extras to the board as a result with action 0;
            // onDataReceived uses the same entry point for action 1.
            case 22:
                ((JBlockView) ((BoardController) ((PlayerPanel) ((AttachTask) ((PlayerClickListener) this.owner).task).target).controller).board).onResult(0, info.model, info.extras);
                break;
            // Kind 27 moves the work onto the UI thread through runOnUiThread. This runs the
            // ActionRunnable kind 23 at once when already on that thread and posts it otherwise.
            case 27:
                ((app.broadcast.ui.BroadcastController) ((SecureConfigReader) ((ShotRetryTask) ((MenuAnimator) this.owner).target).owner.owner).host).activity.runOnUiThread(new ActionRunnable(this, info, 23));
                break;
            default:
                try {
                    GameSyncTask controller = (GameSyncTask) this.owner;
                    // One messenger is created lazily and reused for later results.
                    if (controller.messenger == null) {
                        controller.messenger = new SecureConfigReader(controller.context);
                    }

                    controller.messenger.parseResponse(info.model, info.extras);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
        }

    }

    @Override
    public void hide() {
        switch (this.kind) {
            case 21:
                ((SoundPlayer) ((GameHost) this.owner).getPrimaryHelper().context.eventSink).playSound("game_failure", 999915);
                break;
            default:
                try {
                    ((ControllerHolder) this.owner).getController().audioController.playSound(0, "game_failure");
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

        }

    }

    @Override
    public void reset() {
        switch (this.kind) {
            case 21: {
                GameHost boardHost = (GameHost) this.owner;
                JBlockView board = boardHost.getPrimaryHelper();
                GameHost owner = board.host;

                try {
                    // The board is reset with true and released from waiting before the timer goes
                    // back to initTime, so the new round starts with its full time.
                    board.reset(true);
                    board.setWaiting(false);
                    ((SoundPlayer) board.context.eventSink).playSound("game_refresh", 999911);
                    board.state.time = board.state.initTime;
                    // Clearing lastShown makes the next update() build a fresh dialog instead of
                    // showing the old one.
                    owner.getOverlayHelper().lastShown = null;
                    SessionController manager = (SessionController) owner.session;
                    if (manager.liveEnabled) {
                        // In a live session the tuning fields are copied from the static
                        // BroadcastSettingsDialog.sharedSettings: minScore from bonus, maxScore
                        // from weight, bonus from score and title from label. The round is then
                        // restarted with them.
                        RoundState state = board.state;
                        CellState2 defaults = BroadcastSettingsDialog.sharedSettings;
                        state.minScore = defaults.bonus;
                        state.maxScore = defaults.weight;
                        state.bonus = defaults.score;
                        state.title = defaults.label;
                        manager.restartRound();
                    }

                    owner.getOverlayHelper().showRewardDialog(2131951903);
                    board.showMoveHint(2131951903);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                // active is set after the try, so it is true even when a step above throws.
                boardHost.active = true;
                break;
            }
            default: {
                ControllerHolder host = (ControllerHolder) this.owner;

                try {
                    // Other kinds refresh the game before reloading the preview screen with false.
                    host.getController().bridge.refreshGame();
                    host.getPreviewController().screen.reload(false);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }

    }

    @Override
    public void setFlags(boolean finished, boolean hard) {
        switch (this.kind) {
            case 21: {
                GameHost boardHost = (GameHost) this.owner;
                JBlockView board = boardHost.getPrimaryHelper();
                GameHost owner = board.host;

                try {
                    // The board is reset and marked over first. The finish message is sent only
                    // when finished is true in a live session.
                    board.reset(true);
                    board.state.setOver(true);
                    SessionController manager = (SessionController) owner.session;
                    if (manager.liveEnabled && finished) {
                        manager.sendFinish(false);
                    }

                    // The game view is detached only while it still has a parent, and that parent
                    // is cast to RelativeLayout.
                    if (owner.gameView != null && ((View) owner.gameView).getParent() != null) {
                        ((RelativeLayout) ((View) owner.gameView).getParent()).removeView((View) owner.gameView);
                    }

                    // The end dialog is shown only for a finished game; sounds stop and board
                    // bitmaps are recycled in both cases.
                    if (finished) {
                        owner.getOverlayHelper().showRewardDialog(2131951898);
                    }

                    ((SoundPlayer) board.context.eventSink).stopSounds();
                    board.board.getClass();
                    BoardManager.recycleBitmaps();
                    // hard also turns off the shared settings, when they exist.
                    if (hard && BroadcastSettingsDialog.sharedSettings != null) {
                        BroadcastSettingsDialog.sharedSettings.enabled = false;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                // active is cleared after the try, so the host is marked inactive even when a step
                // throws.
                boardHost.active = false;
                break;
            }
            default: {
                ControllerHolder host = (ControllerHolder) this.owner;

                try {
                    // Views are detached only when the options allow it and hard is true. Each of
                    // the three is removed only if it is still attached, and a null view is
                    // skipped.
                    if (host.options.detachViews && hard) {
                        View first = host.getPreviewController().screen.getBoardView();
                        View second = host.getController().screen.getBoardView();
                        View third = host.previewView;
                        if (third != null && third.getParent() != null) {
                            ((ViewGroup) third.getParent()).removeView(third);
                        }

                        if (first != null && first.getParent() != null) {
                            ((ViewGroup) first.getParent()).removeView(first);
                        }

                        if (second != null && second.getParent() != null) {
                            ((ViewGroup) second.getParent()).removeView(second);
                        }
                    }

                    // stopGame receives both flags before the preview round is ended with code 6.
                    host.getController().bridge.stopGame(finished, hard);
                    app.broadcast.ui.BoardController layout = host.getPreviewController().screen;
                    // This inner try lets host.ready be cleared even when the panel calls fail.
                    try {
                        layout.endRound(6);
                        if (hard) {
                            layout.dialog.dismiss();
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }

                    host.ready = false;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }

    }

    @Override
    public void onProgress(int progress) {
        UploadTask task = (UploadTask) this.owner;
        UploadItem item = task.item;

        try {
            // The bar is updated before the item redraws itself from the task's file.
            item.bar.setProgress(progress);
            item.update(task.file);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

    }

    @Override
    public void onEvent(app.streaming.mux.TaskHandler event) {
        app.broadcast.ui.BroadcastController base;
        try {
            ((app.broadcast.ui.BroadcastController) ((SecureConfigReader) this.owner).host).sessionHolder.getBoard().paused = true;
            base = (app.broadcast.ui.BroadcastController) ((SecureConfigReader) this.owner).host;
            app.bubble.BubbleBoard state = (app.bubble.BubbleBoard) base.timerController.boardRenderer;
            if (state != null) {
                state.keyTriggered = true;
            }

            // Effects are cleared before the new ShotRetryTask is queued, so this clear does not
            // remove that task.
            base.timerController.clearEffects();
            app.ui2.GalbeRioRenderer manager = ((app.broadcast.ui.BroadcastController) ((SecureConfigReader) this.owner).host).timerController;
            ShotRetryTask task = new ShotRetryTask(this, event);
            // The add is made while holding the deque's own monitor, which orders it with other
            // code that synchronizes on the same deque.
            synchronized ((ConcurrentLinkedDeque) manager.activeEffects) {
                ((ConcurrentLinkedDeque) manager.activeEffects).add(task);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

    }

    @Override
    public void update() {
        // show starts at 1, meaning build a new dialog, and becomes 0 when the dialog last built
        // was for the current state's id.
        int show = 1;
        switch (this.kind) {
            case 21:
                RewardPopup popupHandler = ((GameHost) this.owner).getOverlayHelper();

                try {
                    if (popupHandler.lastShown != null) {
                        try {
                            show = popupHandler.lastShown.equals(popupHandler.controller.state.id) ? 0 : 1;
                        } catch (Exception e) {
                            CrashReporter.instance.logError(e, true);
                            // If comparing ids throws, the error is logged and the break leaves
                            // the switch, so no dialog is shown.
                            break;
                        }
                    }
                    // A new dialog is built when the state changed or none exists yet. For
                    // example, lastShown 12 with state 12 and an existing dialog just shows it
                    // again, while state 13 builds a new one. Only the new-dialog path resumes the
                    // game.
                    if ((show != 0 || popupHandler.dialog == null)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(popupHandler.activity, 2132018019);
                        popupHandler.anchorView = popupHandler.controller.createView();
                        builder.setView(popupHandler.anchorView);
                        popupHandler.dialog = builder.create();
                        popupHandler.anchorView.setTag(popupHandler.dialog);
                        Window window = popupHandler.dialog.getWindow();
                        WindowManager.LayoutParams wmlp = window.getAttributes();
                        // The dialog is placed at the bottom of the screen.
                        wmlp.gravity = Gravity.BOTTOM;
                        window.setAttributes(wmlp);
                        popupHandler.lastShown = popupHandler.controller.state.id;
                        // show() is skipped when the activity is finishing, but lastShown is
                        // recorded and the game resumed regardless.
                        if (!popupHandler.activity.isFinishing()) {
                            popupHandler.dialog.show();
                        }

                        popupHandler.controller.resumeGame(true);
                    } else if (!popupHandler.activity.isFinishing()) {
                        popupHandler.dialog.show();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            default:
                // Other kinds only show the board on the preview screen.
                try {
                    ((ControllerHolder) this.owner).getPreviewController().screen.showBoard();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

        }

    }

    @Override
    public void onGiftsReady(UserProfile2[] gifts) {
        try {
            // The emoticon button is shown while holding the controller's lock, so other code that
            // synchronizes on that lock cannot run at the same time.
            synchronized (((LivePlayerController) this.owner).lock) {
                ((LivePlayerController) this.owner).activity.screen.showEmoticonButton();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

    }

    public void onShare() {
        switch (this.kind) {
            case 9:
                // Kind 9 sends the current user's id and name, joined by a pipe, to the session's
                // user with code 411.
                LiveBroadcastScreen owner = ((BroadcastControlClickListener) this.owner).presenter;

                try {
                    ChatCommandHandler messenger = owner.chatCommandHandler;
                    Long myId = app.ui4.AppSession.instance.currentUser.getUserId();
                    String myName = app.ui4.AppSession.instance.currentUser.getName();
                    messenger.sendToServer(messenger.screen.session.getUserId(), myId + "|" + myName, 411);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            default:
                try {
                    // Other kinds tint the icon with a colour resource using SRC_IN, which keeps
                    // the icon's shape and replaces its colours.
                    IconHolder handler = (IconHolder) this.owner;
                    ((ImageView) handler.icon).setColorFilter(((ThemeHost) handler.host).activity.getResources().getColor(2131099870), PorterDuff.Mode.SRC_IN);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

        }

    }

    /**
     * Kind 26: the colour picked (app.tasks.BackgroundTask) for the media editor's colour button
     * (owner, the toolbar's ActionClickListener) becomes the canvas's brush colour and shows on the
     * button.
     */
    @Override
    public void onSuccess(int value) {
        try {
            app.draw.toolbar.ActionClickListener listener = (app.draw.toolbar.ActionClickListener) this.owner;
            // The canvas colour is set before the preview is updated, so the button shows the
            // colour now in use.
            listener.toolbar.canvas.setColor(value);
            listener.toolbar.updateColorPreview(listener.button);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void fillStats(HashMap stats) {
    }
}
