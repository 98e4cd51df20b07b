package R;

/**
 * The VIP label the server gives the room (mode 1 of its label event); the screen hands it out
 * through getVipLabelManager.
 */
public final class VipLabelManager {
    public String label;
    public boolean shown;

    public void show(String label) {
        this.label = label;
        this.shown = true;
    }
}
