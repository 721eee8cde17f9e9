/*
 * Holds an offer id with two date ranges, one for a bubble offer and one for a main offer, through
 * plain getters and setters; nothing checks that a start comes before its end or that any date is
 * set.
 */
package com.veldaro.object;

import java.util.Date;

public class PromoOfferCondition {
    private String offerId;
    private Date bubbleOfferStartDate;
    private Date bubbleOfferEndDate;
    private Date mainOfferStartDate;
    private Date mainOfferEndDate;

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    /**
     * Getters return the stored Date object itself, and Date is mutable, so changing a returned
     * date changes this condition.
     */
    public Date getBubbleOfferStartDate() {
        return bubbleOfferStartDate;
    }

    public void setBubbleOfferStartDate(Date bubbleOfferStartDate) {
        this.bubbleOfferStartDate = bubbleOfferStartDate;
    }

    public Date getBubbleOfferEndDate() {
        return bubbleOfferEndDate;
    }

    public void setBubbleOfferEndDate(Date bubbleOfferEndDate) {
        this.bubbleOfferEndDate = bubbleOfferEndDate;
    }

    public Date getMainOfferStartDate() {
        return mainOfferStartDate;
    }

    public void setMainOfferStartDate(Date mainOfferStartDate) {
        this.mainOfferStartDate = mainOfferStartDate;
    }

    public Date getMainOfferEndDate() {
        return mainOfferEndDate;
    }

    public void setMainOfferEndDate(Date mainOfferEndDate) {
        this.mainOfferEndDate = mainOfferEndDate;
    }
}
