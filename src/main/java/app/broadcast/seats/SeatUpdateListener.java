/*
 * Callback contract reporting a seat enabled flag with a load callback.
 */
package app.broadcast.seats;

import app.ui4.LoadCallback;

public interface SeatUpdateListener {
    void onSeatUpdate(boolean seatEnabled, LoadCallback uiCallback);
}
