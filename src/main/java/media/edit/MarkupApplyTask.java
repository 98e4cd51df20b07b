/*
 * Runs one of three unrelated jobs, chosen by the constructor used. The first parses a string of
 * tag-wrapped entries and adds layouts, GIFs, text and images to a scene controller, then notifies
 * a callback. The second builds a meteor effect from a tile and hands its particles, plus its
 * meteorites unless the flag is set, to the renderer's buildFaceGroups. The third plays a sound on
 * the scene controller unless the flag is set and the card has no cells. Each job logs its
 * exceptions through the crash reporter instead of throwing.
 */
package media.edit;

import app.bubble2.MeteorEffect;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SceneController;
import app.game.Tile;
import app.game2.TileData;
import app.gifts.GameHandler;
import app.streaming.mux.TaskHandler;
import app.ui2.GalbeRioRenderer;
import app.ui2.TaskCallback;

// Runnable shared by three jobs; mode selects which one runs.
public final class MarkupApplyTask implements Runnable {

    public final int mode;
    /**
     * Holds a scene controller for modes 0 and 2 and a renderer for mode 1. run() casts it back to
     * the matching type.
     */
    public final Object target;
    /**
     * In mode 0 this limits which entries are added when the controller is disabled. In mode 1 it
     * suppresses the meteorites. In mode 2 it allows the sound to be skipped when the card has no
     * cells.
     */
    public final boolean flag;
    /**
     * Holds the success callback, the effect listener or the card data, depending on mode.
     */
    public final Object extra;
    /**
     * Holds the markup string, the tile for the effect, or the string given to playSoundEffect,
     * depending on mode.
     */
    public final Object content;

    public MarkupApplyTask(SceneController sc, String markup, boolean enabled, TaskCallback creator) {
        this.mode = 0;
        this.target = sc;
        this.content = markup;
        this.flag = enabled;
        this.extra = creator;
    }

    public MarkupApplyTask(GalbeRioRenderer sc, Tile effectId, TaskHandler listener, boolean isNarrow) {
        this.mode = 1;
        this.target = sc;
        this.content = effectId;
        this.extra = listener;
        this.flag = isNarrow;
    }

    public MarkupApplyTask(SceneController sc, boolean enabled, TileData card, String baseUrl) {
        this.mode = 2;
        this.target = sc;
        this.flag = enabled;
        this.extra = card;
        this.content = baseUrl;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                String markup = (String) content;
                // A null markup returns at once, and the callback is not called.
                if (markup == null) return;
                try {
                    boolean enabled = flag;
                    SceneController sc = (SceneController) target;
                    TaskCallback creator = (TaskCallback) extra;
                    // Walks the <tag>value</tag> entries and adds each one to the scene
                    for (int search = markup.indexOf("<", 0); search >= 0; search = markup.indexOf("<", search)) {
                        // An opening '<' with no later '>' ends parsing. The callback still runs.
                        int close = markup.indexOf(">", search);
                        if (close == -1) break;
                        // Everything between the brackets becomes the tag name. For
                        // "<gv>a.gif</gv>", search is 0 and close is 3, so the tag name is "gv".
                        String tagName = markup.substring(search + 1, close);
                        String fileUrl = AppUtils.findTagContent(search, markup, tagName);
                        if (fileUrl != null) {
                            // Layout entries are added regardless of the controller's enabled
                            // state or the flag.
                            if ("lv".equals(tagName)) {
                                SceneController.addLayout(sc, fileUrl);
                            }
                            // When the controller is disabled, only GIF entries are added, and
                            // only if the flag given at construction is false.
                            if (sc.enabled) {
                                if ("gv".equals(tagName)) SceneController.addGif(sc, fileUrl);
                                else if ("tv".equals(tagName)) SceneController.addText(sc, fileUrl);
                                else if ("gv".equals(tagName)) SceneController.addGif(sc, fileUrl);
                                else if ("iv".equals(tagName)) SceneController.addImage(sc, fileUrl);
                            } else if (!enabled && "gv".equals(tagName)) {
                                SceneController.addGif(sc, fileUrl);
                            }
                        }
                        // Parsing resumes just after the matching close tag, or one past '>' if
                        // there is none. Because search always ends up beyond close, the loop
                        // always makes progress. For "<gv>a.gif</gv><tv>hi</tv>", end is 9, so
                        // search becomes 9 + 5 = 14, which is the next '<'.
                        int end = markup.indexOf("</" + tagName + ">", close);
                        search = end < 0 ? close + 1 : end + ("</" + tagName + ">").length();
                    }
                    // Reached only when parsing threw nothing. A null callback is simply skipped.
                    if (creator != null) creator.onSuccesfull();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 1: {
                TaskHandler listener = (TaskHandler) extra;
                GalbeRioRenderer renderer = (GalbeRioRenderer) target;
                try {
                    // The renderer's workMat is cast to GameHandler to build the effect; a wrong
                    // type falls into the logged catch.
                    MeteorEffect fx = new MeteorEffect((GameHandler) renderer.workMat,
                                                          (Tile) content, null);
                    // Particles are always built. Meteorites are added on top only when the flag
                    // is false.
                    renderer.buildFaceGroups(fx.createParticles(), listener);
                    if (!flag) {
                        renderer.buildFaceGroups(fx.createMeteorites(true), listener);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            default: {
                try {
                    boolean narrow = flag;
                    TileData card = (TileData) extra;
                    // The card is dereferenced only when the flag is set, so it may be null when
                    // the flag is false. The sound is skipped only when the flag is set and cells
                    // is null or empty.
                    boolean shouldSkip = narrow && (card.cells == null || card.cells.isEmpty());
                    if (!shouldSkip) {
                        ((SceneController) target).playSoundEffect((String) content);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
        }
    }
}
