/*
 * A Runnable that StickerRain.scheduleStickers posts with a delay; when it runs, it adds one
 * sticker with the given image URL to the rain.
 */
package app.particles;

public final class DelayedStickerTask implements Runnable {
    public final int mode; 
    public final app.particles.StickerRain rain;
    public final String imageName;

    public DelayedStickerTask(app.particles.StickerRain rain, String imageName, int mode) {
        this.mode = mode;
        this.rain = rain;
        this.imageName = imageName;
    }

    @Override
    public final void run() {
        // Mode 0 and mode 1 lead to the same addSticker call.
        switch (mode) {
            case 0:
                StickerRain.addSticker(rain, imageName);
                return;
            default:
                StickerRain.addSticker(rain, imageName);
                return;
        }
    }
}
