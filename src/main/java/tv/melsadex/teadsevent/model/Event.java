/*
 * Holds one URL to be requested together with its send schedule: creation time, last and next
 * attempt times, a deadline, a failure count and a store id. The no-argument constructor sets
 * these defaults, and EventService later changes the count and times through the setters as sends
 * fail. Equality and hashing cover every field, so two events only match when their id, URL, count
 * and all four dates agree.
 */
package tv.melsadex.teadsevent.model;

import java.util.Date;

import tv.melsadex.teadsevent.utils.EventConfig;

public class Event {
    private Date mCreationDate;
    private Date mLastSending;
    private Date mNextSending;
    private Date mMaxSending;
    private String mUrl;
    private int mFailureCount;
    /**
     * Stays -1 until setId assigns a store id; EventCall equality compares ids only, so two events
     * both still at -1 count as the same call.
     */
    private long mId = -1;

    public Event() {
        mCreationDate = new Date();
        // The epoch marks that no attempt has been made yet.
        mLastSending = new Date(0);
        // A next-sending time at the epoch is already in the past, so the event counts as due from
        // the start.
        mNextSending = new Date(0);
        // Deadline is the creation time plus the configured delay: an event created at time t ms
        // gets a deadline of t + MAX_SENDING_DELAY ms.
        mMaxSending = new Date(mCreationDate.getTime() + EventConfig.MAX_SENDING_DELAY);
        mFailureCount = 0;
    }

    public Event(String url) {
        // Calling the no-argument constructor first gives URL-built events the same dates, count
        // and id defaults.
        this();
        mUrl = url;
    }

    public Date getCreationDate() {
        return mCreationDate;
    }

    public void setCreationDate(Date creationDate) {
        mCreationDate = creationDate;
    }

    public Date getLastSending() {
        return mLastSending;
    }

    public void setLastSending(Date lastSending) {
        mLastSending = lastSending;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public int getFailureCount() {
        return mFailureCount;
    }

    public void setFailureCount(int failureCount) {

        mFailureCount = failureCount;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public Date getNextSending() {
        return mNextSending;
    }

    public void setNextSending(Date nextSending) {
        mNextSending = nextSending;
    }

    public Date getMaxSending() {
        return mMaxSending;
    }

    public void setMaxSending(Date maxSending) {
        mMaxSending = maxSending;
    }

    @Override
    public String toString() {
        return "Event{" +
                "mCreationDate=" + mCreationDate +
                ", mLastSending=" + mLastSending +
                ", mNextSending=" + mNextSending +
                ", mMaxSending=" + mMaxSending +
                ", mUrl='" + mUrl + '\'' +
                ", mFailureCount=" + mFailureCount +
                ", mId=" + mId +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        if (mFailureCount != event.mFailureCount) return false;
        if (mId != event.mId) return false;
        // Dates compare by millisecond value, so two events with the same URL that were created a
        // millisecond apart are not equal.
        if (mCreationDate != null ? !mCreationDate.equals(event.mCreationDate) : event.mCreationDate != null)
            return false;
        if (mLastSending != null ? !mLastSending.equals(event.mLastSending) : event.mLastSending != null)
            return false;
        if (mNextSending != null ? !mNextSending.equals(event.mNextSending) : event.mNextSending != null)
            return false;
        if (mMaxSending != null ? !mMaxSending.equals(event.mMaxSending) : event.mMaxSending != null)
            return false;
        return mUrl != null ? mUrl.equals(event.mUrl) : event.mUrl == null;
    }

    @Override
    public int hashCode() {
        int result = mCreationDate != null ? mCreationDate.hashCode() : 0;
        result = 31 * result + (mLastSending != null ? mLastSending.hashCode() : 0);
        result = 31 * result + (mNextSending != null ? mNextSending.hashCode() : 0);
        result = 31 * result + (mMaxSending != null ? mMaxSending.hashCode() : 0);
        result = 31 * result + (mUrl != null ? mUrl.hashCode() : 0);
        result = 31 * result + mFailureCount;
        // Folds the 64-bit id into an int by XOR-ing its high 32 bits into its low 32 bits.
        result = 31 * result + (int) (mId ^ (mId >>> 32));
        return result;
    }
}
