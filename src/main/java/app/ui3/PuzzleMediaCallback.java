/*
 * Connects a media picker and a range selector to WordGameManager. A picked item is paired with a
 * local puzzle photo file named by its first id. A range change is written into the live room
 * before the coin goal and the screen counters are refreshed.
 */
package app.ui3;

import java.io.File;

import app.callback.MediaSelectListener;
import app.deviceinfo.CrashReporter;
import app.media2.CameraRecorder;
import app.ui4.PairListener;
import com.mobile.eris.model.CharRecord;
import com.mobile.eris.model.LiveRoom;

public final class PuzzleMediaCallback implements MediaSelectListener, PairListener {

    public final WordGameManager owner;

    public PuzzleMediaCallback(WordGameManager owner) {
        this.owner = owner;
    }

    @Override
    public void onMediaSelected(CharRecord item) {

        try {

            File file = CameraRecorder.getLocalPhotoFile("media_type_puzzle", item.getFirstId().toString(), ".jpg");
            owner.setPhotoFile(item, file);


        } catch (Exception e) {
            CrashReporter
                    .instance.logError(e, true);

        }
    }

    @Override
    public void onRangeChanged(int range, int priorityRange) {

        WordGameManager instance = owner;

        try {

            LiveRoom room =
                    instance.activity.room;
            // The values cross over: priorityRange becomes the like count and range becomes the
            // priority.
            room.setLikeCount(priorityRange);
            room.setPriority(range);

            instance.updateCoinGoal();
            instance.activity.screen.refreshCounters();

        } catch (Exception e) {
            CrashReporter
                .instance.logError(e, true);
        }
    }

}
