package app.ui4;

public final class ProgressConfig {
    public ProgressDialogHelper dialogHelper;
    public long callbackId;
    public String title;
    public int maxValue;
    public boolean cancelable;
    public boolean showCancelButton;
    /** Asked for by the story upload; the dialog always shows the bar and its percentage. */
    public boolean progressVisible;
    public boolean percentVisible;
}
