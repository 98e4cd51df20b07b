package app.group;

/**
 * Enumeration of request types used in group-related operations.
 */
public enum RequestType {
    /**
     * RequestClickListener sends REJ_REQ when rejecting and APP_REQ when approving a request.
     */
    REQ_JOIN,
    REQ_CANCEL,
    REQ_LEAVE,
    APP_REQ,
    REJ_REQ,
    REM_USER;

    private RequestType() {
    }
}
