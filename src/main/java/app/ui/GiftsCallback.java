/*
 * Receives the parsed gift entries once StickerManager finishes a request.
 */
package app.ui;

import com.mobile.eris.model.UserProfile2;

public interface GiftsCallback {
    void onGiftsReady(UserProfile2[] stickers);
}
