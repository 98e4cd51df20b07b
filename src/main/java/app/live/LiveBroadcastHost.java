package app.live;

import app.utils.BaseComponent;

/**
 * Adds no members; all behaviour comes from BaseComponent.
 */
public final class LiveBroadcastHost extends BaseComponent {
}
