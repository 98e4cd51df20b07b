/*
 * Holds fourteen injected collaborators and forty-nine Lazy slots. Each slot is produced by
 * MediaUtils.createLazy around a factory object that receives this registry and an int selector.
 * Three factory classes are used: ChatStateStore with selectors 11 to 29, CallMediaState with 0 to
 * 7 and ShowAvatarRunnable with 0 to 21, and within each class every selector is used once. The
 * constructor stores every collaborator first and only then builds the slots.
 */
package app.version;

import app.bubble.EventRelay;
import app.json.MediaUtils;
import app.lazy.Lazy;
import app.levels.CallHolder;
import app.live.ui.InviteHelper;
import app.live2.GiphyActionHandler;
import app.live2.LiveBroadcastController;
import app.settings.SettingsReader;
import app.ui3.TaskHandler;
import service.registry.Logger;

/**
 * Every field is public and final, so the set of collaborators and slots is fixed once
 * construction ends.
 */
public final class FeatureRegistry {

    public final InviteHelper provider;
    public final LiveBroadcastController store;
    public final GiphyActionHandler loader;
    public final GiphyActionHandler cache;
    public final Logger logger;
    public final InviteHelper preferences;
    public final GiphyActionHandler clock;
    public final InviteHelper session;
    public final EventRelay clientInfo;
    public final TaskHandler serverInfo;
    public final GiphyActionHandler timer;
    public final SettingsReader auth;
    public final CallHolder scheduler;
    public final GiphyActionHandler monitor;

    // Backing Lazy fields
    public final Lazy slot1;
    /**
     * Slot numbers do not follow selector order; for example, slot1 uses ChatStateStore 17 and
     * slot3 uses CallMediaState 4.
     */
    public final Lazy slot2;
    public final Lazy slot3;
    public final Lazy slot4;
    public final Lazy slot5;
    public final Lazy slot6;
    public final Lazy slot7;
    public final Lazy slot8;
    public final Lazy slot9;
    public final Lazy slot10;
    public final Lazy slot11;
    public final Lazy slot12;
    public final Lazy slot13;
    public final Lazy slot14;
    public final Lazy slot15;
    public final Lazy slot16;
    public final Lazy slot17;
    public final Lazy slot18;
    public final Lazy slot19;
    public final Lazy slot20;
    public final Lazy slot21;
    public final Lazy slot22;
    public final Lazy slot23;
    public final Lazy slot24;
    public final Lazy slot25;
    public final Lazy slot26;
    public final Lazy slot27;
    public final Lazy slot28;
    public final Lazy slot29;
    public final Lazy slot30;
    public final Lazy slot31;
    public final Lazy slot32;
    public final Lazy slot33;
    public final Lazy slot34;
    public final Lazy slot35;
    public final Lazy slot36;
    public final Lazy slot37;
    public final Lazy slot38;
    public final Lazy slot39;
    public final Lazy slot40;
    public final Lazy slot41;
    public final Lazy slot42;
    public final Lazy slot43;
    public final Lazy slot44;
    public final Lazy slot45;
    public final Lazy slot46;
    public final Lazy slot47;
    public final Lazy slot48;
    public final Lazy slot49;

    /**
     * Five parameters share the GiphyActionHandler type and three share InviteHelper, so swapping
     * two of them at a call site still compiles; argument order must match the field order.
     * Nothing is null-checked, and each argument is stored as passed.
     */
    public FeatureRegistry(InviteHelper provider, LiveBroadcastController store, GiphyActionHandler loader, GiphyActionHandler cache, Logger logger, InviteHelper preferences, GiphyActionHandler clock, InviteHelper session, EventRelay clientInfo, TaskHandler serverInfo, GiphyActionHandler timer, SettingsReader auth, CallHolder scheduler, GiphyActionHandler monitor) {
        // Collaborators are assigned before any factory is made, so a factory that reads them
        // through the registry reference finds them set.
        this.provider = provider;
        this.store = store;
        this.loader = loader;
        this.cache = cache;
        this.logger = logger;
        this.preferences = preferences;
        this.clock = clock;
        this.session = session;
        this.clientInfo = clientInfo;
        this.serverInfo = serverInfo;
        this.timer = timer;
        this.auth = auth;
        this.scheduler = scheduler;
        this.monitor = monitor;
        // Each factory receives this before construction ends; if one were run at this point, slot
        // fields assigned below it would still be null.
        this.slot1 = MediaUtils.createLazy(new ChatStateStore(this, 17));
        this.slot2 = MediaUtils.createLazy(new ChatStateStore(this, 18));
        // Selector values are per class: CallMediaState 4 here is unrelated to ShowAvatarRunnable
        // 4 in slot17.
        this.slot3 = MediaUtils.createLazy(new CallMediaState(this, 4));
        this.slot4 = MediaUtils.createLazy(new CallMediaState(this, 3));
        this.slot5 = MediaUtils.createLazy(new ChatStateStore(this, 19));
        this.slot6 = MediaUtils.createLazy(new ChatStateStore(this, 20));
        this.slot7 = MediaUtils.createLazy(new ChatStateStore(this, 27));
        this.slot8 = MediaUtils.createLazy(new ChatStateStore(this, 13));
        this.slot9 = MediaUtils.createLazy(new ChatStateStore(this, 14));
        // ShowAvatarRunnable appears in twenty-two slots, ChatStateStore in nineteen and
        // CallMediaState in eight, totalling forty-nine.
        this.slot10 = MediaUtils.createLazy(new ShowAvatarRunnable(this, 8));
        this.slot11 = MediaUtils.createLazy(new ShowAvatarRunnable(this, 7));
        this.slot12 = MediaUtils.createLazy(new ShowAvatarRunnable(this, 9));
        this.slot13 = MediaUtils.createLazy(new ChatStateStore(this, 11));
        this.slot14 = MediaUtils.createLazy(new ShowAvatarRunnable(this, 0));
        this.slot15 = MediaUtils.createLazy(new ShowAvatarRunnable(this, 11));
        this.slot16 = MediaUtils.createLazy(new ShowAvatarRunnable(this, 20));
        this.slot17 = MediaUtils.createLazy(new ShowAvatarRunnable(this, 4));
        // The ChatStateStore range 11 to 29 leaves 0 to 10 unused by that class, unlike the other
        // two classes, whose ranges start at 0.
        this.slot18 = MediaUtils.createLazy(new ChatStateStore(this, 25));
        this.slot19 = MediaUtils.createLazy(new ChatStateStore(this, 16));
        this.slot20 = MediaUtils.createLazy(new ShowAvatarRunnable(this, 17));
        this.slot21 = MediaUtils.createLazy(new ShowAvatarRunnable(this, 10));
        this.slot22 = MediaUtils.createLazy(new ChatStateStore(this, 26));
        this.slot23 = MediaUtils.createLazy(new ShowAvatarRunnable(this, 5));
        this.slot24 = MediaUtils.createLazy(new ChatStateStore(this, 28));
        this.slot25 = MediaUtils.createLazy(new ShowAvatarRunnable(this, 2));
        this.slot26 = MediaUtils.createLazy(new ShowAvatarRunnable(this, 16));
        // When adding a slot, check that the selector is not already taken for that class, since
        // every current pair of class and selector is distinct.
        this.slot27 = MediaUtils.createLazy(new ChatStateStore(this, 12));
        this.slot28 = MediaUtils.createLazy(new CallMediaState(this, 6));
        this.slot29 = MediaUtils.createLazy(new CallMediaState(this, 7));
        this.slot30 = MediaUtils.createLazy(new ShowAvatarRunnable(this, 12));
        this.slot31 = MediaUtils.createLazy(new ShowAvatarRunnable(this, 1));
        this.slot32 = MediaUtils.createLazy(new ShowAvatarRunnable(this, 14));
        // Read by selector, ChatStateStore 23 is slot33, and its neighbours 22 and 24 are slot45
        // and slot39.
        this.slot33 = MediaUtils.createLazy(new ChatStateStore(this, 23));
        this.slot34 = MediaUtils.createLazy(new CallMediaState(this, 5));
        this.slot35 = MediaUtils.createLazy(new ShowAvatarRunnable(this, 3));
        this.slot36 = MediaUtils.createLazy(new ShowAvatarRunnable(this, 13));
        this.slot37 = MediaUtils.createLazy(new ShowAvatarRunnable(this, 18));
        this.slot38 = MediaUtils.createLazy(new ShowAvatarRunnable(this, 21));
        this.slot39 = MediaUtils.createLazy(new ChatStateStore(this, 24));
        this.slot40 = MediaUtils.createLazy(new CallMediaState(this, 0));
        this.slot41 = MediaUtils.createLazy(new ChatStateStore(this, 29));
        this.slot42 = MediaUtils.createLazy(new CallMediaState(this, 1));
        this.slot43 = MediaUtils.createLazy(new ChatStateStore(this, 15));
        this.slot44 = MediaUtils.createLazy(new ShowAvatarRunnable(this, 19));
        this.slot45 = MediaUtils.createLazy(new ChatStateStore(this, 22));
        this.slot46 = MediaUtils.createLazy(new ShowAvatarRunnable(this, 6));
        this.slot47 = MediaUtils.createLazy(new ChatStateStore(this, 21));
        this.slot48 = MediaUtils.createLazy(new ShowAvatarRunnable(this, 15));
        // This is the last assignment and no other work follows, so the registry is complete as
        // soon as this slot exists.
        this.slot49 = MediaUtils.createLazy(new CallMediaState(this, 2));
    }
}
