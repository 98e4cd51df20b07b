package app.media2;

/**
 * Moves a progress bar along while media plays.
 */
public final class ProgressBarTimer {
}
