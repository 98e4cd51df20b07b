package app.widget;

/**
 * The percentage label that rides on a progress bar. holder carries the bar and the label view
 * (a UiUpdateTask); left and top are the bar's position in the label's parent, from which
 * DispatchTask places the label at the end of the filled part.
 */
public class ProgressLabel {
    public Object holder;
    public int left;
    public int top;

    public ProgressLabel(Object holder, int left, int top) {
        this.holder = holder;
        this.left = left;
        this.top = top;
    }
}
