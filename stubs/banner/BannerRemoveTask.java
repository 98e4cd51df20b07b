package banner;

/**
 * Stand-in for the CookieBar library's removal task (not served by Maven Central): it takes the
 * bar off its parent. The kind is kept as the library's task passes it.
 */
public class BannerRemoveTask implements Runnable {
    final BannerView view;
    final int kind;

    public BannerRemoveTask(BannerView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        view.removeSelf();
    }
}
