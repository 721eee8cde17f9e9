package com.veldaro.object;

import java.util.Date;

/**
 * A special event from the server's event schedule, with the dates of its window worked out from
 * the local event calendar. Stored in Setting as JSON.
 */
public class EventInfo {
    private String mEventName;
    /**
     * "active" when the event runs.
     */
    private String mStatus;
    private Date mStartDate;
    private Date mEndDate;
    /**
     * Set only for the new year event.
     */
    private Date mCountDownEndDate;
    /**
     * The server's countdown_end text, kept as received.
     */
    private String mCountDownEnd;

    public String getEventName() {
        return mEventName;
    }

    public void setEventName(String eventName) {
        mEventName = eventName;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public void setStartDate(Date startDate) {
        mStartDate = startDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }

    public void setEndDate(Date endDate) {
        mEndDate = endDate;
    }

    public Date getCountDownEndDate() {
        return mCountDownEndDate;
    }

    public void setCountDownEndDate(Date countDownEndDate) {
        mCountDownEndDate = countDownEndDate;
    }

    public void setCountDownEnd(String countDownEnd) {
        mCountDownEnd = countDownEnd;
    }
}
