package app.ui4;

public final class ProgressConfig {
    public ProgressDialogHelper dialogHelper;
    public long callbackId;
    public String title;
    public int maxValue;
    public boolean cancelable;
    public boolean showCancelButton;
}
