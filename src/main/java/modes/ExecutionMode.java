package modes;

/**
 * How app.ui3.TaskHandler.runTask queues its work: STABLE by default, OPTIMAL when bit 2 of the
 * flags is set.
 */
public enum ExecutionMode {
    STABLE,
    OPTIMAL
}
