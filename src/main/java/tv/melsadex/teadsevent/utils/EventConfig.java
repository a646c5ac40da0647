/*
 * Holds the fixed limits for sending events: a request timeout, a ladder of retry delays after
 * failures, a failure cap and a lifetime.
 */
package tv.melsadex.teadsevent.utils;

/**
 * Sending settings, all in milliseconds.
 */
public class EventConfig {

    public static final long TIMEOUT = 10000;

    // Delay before the next try after the nth failure, growing with each failure.
    public static final long FAILURE_DELAY_1 = 60000;
    /**
     * The ladder runs 1, 5, 15 and 60 minutes, then 6 hours, which is 21,600,000 ms.
     */
    public static final long FAILURE_DELAY_2 = 5 * 60000;
    public static final long FAILURE_DELAY_3 = 15 * 60000;
    public static final long FAILURE_DELAY_4 = 60 * 60000;
    public static final long FAILURE_DELAY_5 = 6 * 60 * 60000;

    // An event is deleted on the failure after this many.
    public static final int MAX_FAILURE_COUNT = 5;

    // An event is no longer sent this long after its creation.
    public static final long MAX_SENDING_DELAY = 24 * 60 * 60000;
}
