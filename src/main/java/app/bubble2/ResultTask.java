/*
 * Builds one overlay animation for an area and passes it to the renderer's buildFaceGroups. The
 * three-argument constructor selects mode 0, which builds particles through a
 * ContactStripPresenter with AppCallbacks(8). The four-argument constructor selects mode 1, which
 * builds combo text through a BoardController with AppCallbacks(9). Each helper is seeded with the
 * renderer's workMat as GameHandler, the current time and the session's cell size, and exceptions
 * are logged.
 */
package app.bubble2;

import android.graphics.RectF;

import app.broadcast.ui.BroadcastController;
import R.AppCallbacks;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.gifts.GameHandler;
import app.ui.ContactStripPresenter;
import app.ui2.GalbeRioRenderer;

public final class ResultTask implements Runnable {

    public final RectF area;
    public final GalbeRioRenderer owner;
    public final int index;
    public final int mode;

    /**
     * The int argument becomes index and is later passed to buildParticles; mode is fixed at 0.
     */
    public ResultTask(GalbeRioRenderer activity, RectF area, int type) {
        this.mode = 0;
        this.owner = activity;
        this.area = area;
        this.index = type;
    }

    /**
     * The last argument is ignored; putting index before area is what tells this overload apart
     * from the other one.
     */
    public ResultTask(GalbeRioRenderer activity, int index, RectF area, int unused) {
        this.mode = 1;
        this.owner = activity;
        this.index = index;
        this.area = area;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0 : {
                GalbeRioRenderer owner = this.owner;
                try {
                    GameHandler task = (GameHandler) owner.workMat;
                    ContactStripPresenter presenter = new ContactStripPresenter(0);
                    presenter.holder = task;
                    presenter.activity = DateUtils.currentTimeMillis();
                    presenter.maxItems = ((BroadcastController) task.owner).sessionHolder.cellSize;
                    owner.buildFaceGroups(presenter.buildParticles(this.area, this.index), new AppCallbacks(8));
                }
                catch(Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            default: {
                GalbeRioRenderer owner1 = this.owner;
                try {
                    GameHandler task1 = (GameHandler) owner1.workMat;
                    BoardController board = new BoardController();
                    board.context = task1;
                    board.lock = DateUtils.currentTimeMillis();
                    // The stored index becomes touchY, and the session's cell size becomes touchX.
                    board.touchY = this.index;
                    board.touchX = ((BroadcastController) task1.owner).sessionHolder.cellSize;
                    owner1.buildFaceGroups(board.createComboText(this.area), new AppCallbacks(9));
                }
                catch(Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
    }
}
