package app.candy.model;

/** The marble game's clock: paused while no turn runs; resumedAt is when elapsed time counts from. */
public class CandyClock {
    public boolean paused;
    public long resumedAt;
    public boolean started;
}
