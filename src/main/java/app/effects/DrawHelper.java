package app.effects;

// Posted by BitmapCache.refresh: asks the game's renderer for a frame with the new pieces.
public final class DrawHelper implements Runnable {
    public final BitmapCache owner;
    public final int kind;

    public DrawHelper(BitmapCache owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        owner.game.sessionHandler.requestRender();
    }
}
