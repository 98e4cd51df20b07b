package app.live;

import app.utils.UtilsBase;

/**
 * Adds no members; all behaviour comes from UtilsBase.
 */
public final class LiveBroadcastHost extends UtilsBase {
}
