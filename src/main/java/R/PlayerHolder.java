/*
 * Holds a stream's container view plus a room model or message record for fillPlayerInfo.
 */
package R;

import android.view.View;

import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.MessageRecord;

public final class PlayerHolder {
    public View container;
    public LiveRoom playerModel;
    public MessageRecord roomModel;

    public PlayerHolder() {
    }
}
