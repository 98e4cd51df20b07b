/*
 * Converts match state between game objects and string-keyed maps. saveState copies the open
 * dialog's level counters, id, timing, flags, label and removed tiles into a map, and loadState
 * rebuilds a BoardSnapshot from the same keys. sendUpdate packs a LevelState into a player-state
 * map and passes it to the overlay options. onMessage takes incoming "player" maps and, for action
 * 1, turns them back into a LevelState through buildUpdate. Nested piece maps and piece lists
 * travel as delimited strings written by encodeLevels and read by parseLevels, so each writer and
 * its reader must use the same key fields and separators.
 */
package app.effects;

import game.board.BoardSnapshot;
import game.board.Level;
import game.board.LevelState;
import game.board.MarkerType;
import game.board.Piece;
import app.bubble.EventRelay;
import com.mobile.eris.model.Member;
import app.customgame.BroadcastOverlayController;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui3.IndexUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class MatchStateCodec {

    /**
     * saveState, sendUpdate, onMessage and parseLevels reach the dialog, image loader, audio and
     * overlay host through this field, so it must be set before they run; loadState and
     * encodeLevels do not use it.
     */
    public BroadcastOverlayController app;

    /**
     * None of the key fields below is assigned here. Any left null all map to HashMap's single
     * null key, so each later put overwrites the one before.
     */
    public String valueAKey;

    public String valueBKey;

    public String valueCKey;

    public String valueDKey;

    public String valueFKey;

    public String scoreKey;

    public String valueGKey;

    public String valueHKey;

    public String valueIKey;

    public String posKey;

    public String upgradeTypeKey;

    public String topKey;

    public String bottomKey;

    public String countsKey;

    public String timeKey;

    public String levelKey;

    public String comboKey;

    public String labelKey;

    public String minKey;

    public String maxKey;

    /**
     * These keys are fixed, unlike the assignable ones above, and are shared by saveState,
     * loadState, sendUpdate and onMessage.
     */
    private static final String KEY_ID = "id";

    private static final String KEY_TIME = "time";

    private static final String KEY_OVER = "isover";

    private static final String KEY_FAILED = "isfailed";

    private static final String PLAYER_ACTION = "paction";

    // Groups are written as "index:type,index:type:group;..."
    public static StringBuilder encodeLevels(HashMap<Integer, Map<Integer, Piece>> v) {
        StringBuilder b = new StringBuilder();
        for (int k : v.keySet()) {
            Map<Integer, Piece> items = v.get(k);
            for (int k2 : items.keySet()) {
                // Iteration follows HashMap order, so the order of groups and entries in the
                // output is not fixed.
                b.append(k2 + ":" + items.get(k2).pieceType.code);
                b.append(",");
            }
            // An empty inner map writes nothing, so its outer key is lost. Skipping the delete
            // here also keeps the previous group's ';' intact.
            if (!items.isEmpty()) {
                b.deleteCharAt(b.length() - 1);
                b.append(":" + k + ";");
            }
        }

        // Drops the last ';'. Example: {5:{1:a,2:b}} gives "1:a,2:b:5". An empty outer map, or one
        // with only empty groups, returns null, and sendUpdate then leaves that key out.
        if (b.length() > 0) {
            b.deleteCharAt(b.length() - 1);
            return b;
        } else
            return null;
    }

    /**
     * Reads app.dialog and writes its state into map, which the caller owns.
     */
    public final void saveState(final HashMap<String, Object> map) {

        Level l = app.dialog.level;
        // A single boxed Integer is reused for the eight level counters; each put stores the boxed
        // value of that moment.
        Integer v1 = l.multiCount;
        map.put(valueAKey, v1);
        v1 = l.strideHCount;
        map.put(valueBKey, v1);
        v1 = l.strideVCount;
        map.put(valueCKey, v1);
        v1 = l.wrappedCount;
        map.put(valueDKey, v1);
        v1 = l.moveCount;
        map.put(valueFKey, v1);
        v1 = l.bgColor;
        map.put(valueGKey, v1);
        v1 = l.keyIndex;
        map.put(valueHKey, v1);
        v1 = l.crushLevel;
        map.put(valueIKey, v1);

        map.put(KEY_ID, app.dialog.id);

        map.put(KEY_TIME, app.dialog.time);
        // A literal key rather than a constant; loadState reads the same literal.
        map.put("inittime", app.dialog.initTime);

        map.put(KEY_OVER, app.dialog.over);
        map.put(KEY_FAILED, app.dialog.failed);

        String label = app.dialog.label;
        map.put(labelKey, label);

        ArrayList<MarkerType> removed = app.dialog.removedTiles;

        // Tile codes are joined with no separator and loadState reads them back one character
        // each, so each code must be one character long.
        StringBuilder upgrade = new StringBuilder();
        StringBuilder modifications = new StringBuilder();

        // Every removed tile adds its code, but only counts above 1 are recorded, as
        // "index:count". Example: codes a, b with counts 1 and 3 give "ab" and "1:3".
        for (int i = 0; i < removed.size(); i++) {

            MarkerType piece = removed.get(i);
            upgrade.append(piece.code);
            if (piece.count > 1)
                modifications.append(i + ":" + piece.count + ",");

        }

        if (modifications.length() > 0)
            modifications.deleteCharAt(modifications.length() - 1);

        // Both builders are stored even when empty, so countsKey is always present after this
        // call.
        map.put(upgradeTypeKey, upgrade);
        map.put(countsKey, modifications);
    }

    /**
     * Reverses encodeLevels. Example: "1:a,2:b:5;3:c:7" gives {5:{1,2},7:{3}}, with fresh sprites
     * as values.
     */
    public final HashMap<Integer, Map<Integer, Piece>> parseLevels(String source) {
        if (source == null)
            return null;

        HashMap<Integer, Map<Integer, Piece>> combos = new HashMap<Integer, Map<Integer, Piece>>();
        String cStrings[] = source.split(";");

        // The group key comes from an entry's third field and carries over to later groups. A
        // group whose entry with that field has an unknown type is therefore filed under the
        // previous group's key, or 0, and can overwrite that group.
        int combo = 0;

        for (String cString : cStrings) {
            String pieces[] = cString.split(",");
            Map<Integer, Piece> tokens = new HashMap<Integer, Piece>();
            for (String p : pieces) {
                String parts[] = p.split(":");
                // An empty source string reaches here with no second field and throws;
                // buildUpdate's catch absorbs it.
                MarkerType type = MarkerType.fromCode(parts[1]);
                if (type != null) {
                    Piece piece = app.imageLoader.createSprite(type, true);
                    piece.scale = 1;
                    piece.bounds = null;
                    tokens.put(Integer.parseInt(parts[0]), piece);
                    if (parts.length > 2)
                        combo = Integer.parseInt(parts[2]);
                }
            }
            combos.put(combo, tokens);
        }

        return combos;
    }


    /**
     * Reuses s when it is given, but always replaces its level with a new Level.
     */
    public final BoardSnapshot loadState(BoardSnapshot s, final HashMap<String, Object> map) {

        if (s == null)
            s = new BoardSnapshot();

        // A missing id becomes "null" and throws NumberFormatException, which is not caught here.
        s.id = Long.parseLong(String.valueOf(map.get(KEY_ID)));

        s.time = IndexUtils.getMapInt(KEY_TIME, map);
        s.initTime = IndexUtils.getMapInt("inittime", map);

        // A missing flag reads as "null", and Boolean.valueOf turns that into false.
        s.setOver(Boolean.valueOf(String.valueOf(map.get(KEY_OVER))));
        s.failed = Boolean.valueOf(String.valueOf(map.get(KEY_FAILED)));

        // A missing label becomes the text "null", not a null reference.
        s.label = String.valueOf(map.get(labelKey));

        Level l = s.level = new Level();

        l.multiCount = IndexUtils.getMapInt(valueAKey, map);

        l.strideHCount = IndexUtils.getMapInt(valueBKey, map);
        l.strideVCount = IndexUtils.getMapInt(valueCKey, map);
        l.wrappedCount = IndexUtils.getMapInt(valueDKey, map);
        l.moveCount = IndexUtils.getMapInt(valueFKey, map);
        l.bgColor = IndexUtils.getMapInt(valueGKey, map);
        l.keyIndex = IndexUtils.getMapInt(valueHKey, map);
        l.crushLevel = IndexUtils.getMapInt(valueIKey, map);

        String rmtiles = (String) map.get(upgradeTypeKey);
        if (!AppUtils.isEmpty(rmtiles)) {

            // The list is replaced only when tile codes exist. A reused snapshot with no codes
            // keeps its old list.
            s.removedTiles = new ArrayList<MarkerType>();

            String txt = (String) map.get(countsKey);
            String maxlevels[] = null;
            if (!AppUtils.isEmpty(txt))
                maxlevels = txt.split(",");

            for (int i = 0; i < rmtiles.length(); i++) {
                MarkerType m = MarkerType.fromCode(String.valueOf(rmtiles.charAt(i)));
                if (m != null) {

                    if (maxlevels != null) {
                        // Scans every count entry for each tile, so when an index repeats, the
                        // last entry wins.
                        for (int n = 0; n < maxlevels.length; n++) {
                            String ii[] = maxlevels[n].split(":");
                            int index = Integer.parseInt(ii[0]);
                            int lval = Integer.parseInt(ii[1]);
                            if (index == i)
                                m.count = lval;
                        }
                    }

                    s.removedTiles.add(m);

                }

            }

        }


        return s;
    }

    /**
     * id, action, stage, round and time are always sent; the full board is added only for action
     * 0.
     */
    public final void sendUpdate(LevelState state, boolean allowWhenPaused, int action) {
        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put(KEY_ID, app.dialog.id);

        map.put(PLAYER_ACTION, action);

        map.put(levelKey, state.stage);
        map.put(comboKey, state.round);
        map.put(timeKey, app.dialog.time);

        if (action == 0) {

            // Only action 0 is held back while paused, unless allowWhenPaused is set; returning
            // here sends nothing.
            if (app.activity.isPaused() && !allowWhenPaused)
                return;

            map.put(valueFKey, app.dialog.level.moveCount);

            // buildUpdate reads scoreKey as movesLeft, minKey as targetScore and maxKey as score,
            // so these pairings must stay in step.
            map.put(scoreKey, state.movesLeft);
            map.put(valueGKey, app.dialog.level.bgColor);
            map.put(valueHKey, app.dialog.level.keyIndex);
            map.put(valueIKey, app.dialog.level.crushLevel);

            map.put(minKey, state.targetScore);
            map.put(maxKey, state.score);

            StringBuilder used = new StringBuilder();
            StringBuilder comboParam = new StringBuilder();

            StringBuilder comboLevels = encodeLevels(state.scoreByType);
            StringBuilder tokenLevels = encodeLevels(state.counts);

            int cp = 0;
            if (comboLevels != null)
                map.put(topKey, comboLevels);
            if (tokenLevels != null)
                map.put(bottomKey, tokenLevels);

            // Boost codes are joined one character each, and scales above 1 are added as
            // "index:scale". Here countsKey holds boost scales, not removed-tile counts.
            for (Piece p : state.pendingBoosts) {
                used.append(p.pieceType.code);
                if (p.scale > 1)
                    comboParam.append(cp + ":" + p.scale + ",");
                cp++;
            }

            map.put(posKey, used);

            if (comboParam.length() > 0) {
                comboParam.deleteCharAt(comboParam.length() - 1);
                map.put(countsKey, comboParam);
            }
        }

        app.overlayHost.options.sendPlayerState(map);
    }

    /**
     * Only "player" messages are handled. "update" and any other type do nothing.
     */
    public final void onMessage(Member u, String type, HashMap<String, Object> map) {

        try {

            if ("player".equals(type)) {

                // A missing action parses "null" and throws; the catch below logs it.
                int pAction = Integer.parseInt(String.valueOf(map.get(PLAYER_ACTION)));

                // Action 0 queues the sender and the raw map, then asks the media cache to send.
                // Action 1 queues a parsed LevelState, and other actions are ignored.
                if (pAction == 0) {
                    app.overlayHost.options.panel.mediaCache.enqueue(u, map);
                    app.overlayHost.options.panel.mediaCache.trySend(0, false
                            , 24000, new EventRelay(this, 12));

                } else if (pAction == 1) {

                    app.audioController.play("new_reply");

                    LevelState state = buildUpdate(u, map);
                    app.overlayHost.options.panel.mediaCache.enqueue(state);
                }

            } else if ("update".equals(type)) {

            }

        } catch (Exception e) {
            // Every failure is logged and swallowed, so a bad message never reaches the caller.
            CrashReporter.instance.logError(e, true);
        }
    }


    /**
     * Reads maps built by sendUpdate. Any parse failure is logged, and the state filled so far is
     * returned.
     */
    public final LevelState buildUpdate(Member u, HashMap<String, Object> map) {

        String posense = posKey;
        String comboparam = countsKey;

        LevelState state = new LevelState();

        try {

            state.model = u;

            // levelKey is required; round and time are optional.
            state.stage = Integer.parseInt(map.get(levelKey).toString());

            if (map.get(comboKey) != null)
                state.round = Integer.parseInt(map.get(comboKey).toString());
            if (map.get(timeKey) != null)
                state.time = Integer.parseInt(map.get(timeKey).toString());
            state.pendingBoosts = new ArrayList<Piece>();

            String used = (String) map.get(posense);
            String topLevels = (String) map.get(topKey);
            String bottomLevels = (String) map.get(bottomKey);
            String cstring = (String) map.get(comboparam);

            // Board fields are read only when boost codes are present. An action-0 update with no
            // pending boosts therefore comes back without scores or level maps.
            if (!AppUtils.isEmpty(used)) {

                String[] levels = null;

                if (!AppUtils.isEmpty(cstring))
                    levels = cstring.split(",");

                for (int i = 0; i < used.length(); i++) {

                    MarkerType t = MarkerType.fromCode(String.valueOf(used.charAt(i)));
                    if (t == null)
                        continue;
                    // Scale defaults to 1 when no entry matches. Unlike loadState, the first match
                    // wins here.
                    int l = 1;

                    if (levels != null) {
                        for (int j = 0; j < levels.length; j++) {
                            String parts[] = levels[j].split(":");
                            if (parts[0].equals(String.valueOf(i))) {
                                l = Integer.parseInt(parts[1]);
                                break;
                            }
                        }
                    }

                    Piece p = app.imageLoader.createSprite(t, true);
                    p.scale = l;
                    p.bounds = null;
                    state.pendingBoosts.add(p);
                }

                state.scoreByType = parseLevels(topLevels);
                state.counts = parseLevels(bottomLevels);

                // These keys are required once boosts exist; a missing one throws after the boosts
                // and level maps are already set.
                int min = Integer.parseInt(map.get(minKey).toString());
                int max = Integer.parseInt(map.get(maxKey).toString());

                state.targetScore = min;
                state.score = max;

                state.movesLeft = Integer.parseInt(map.get(scoreKey).toString());
            }

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return state;
    }
}
