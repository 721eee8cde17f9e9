/*
 * Models a user's subscription: product id and name, trial and cancel flags, start and expiry
 * dates, optional pending-renewal data and the last time it was active. getDetail fills these
 * fields from a JSON object whose times are in seconds. isSubscriptionActive later rechecks the
 * stored active flag against the current clock and the pending renewal expiry. The remaining
 * members are plain getters and setters over the same fields, so a value written by a setter can
 * be overwritten by the next getDetail call.
 */
package com.veldaro.object;

import java.util.Date;

import org.json.JSONObject;

public class SubscriptionDetail {

    /**
     * Inner, non-static class, so each instance belongs to an enclosing SubscriptionDetail;
     * getDetail creates one when the JSON has a pending_renewal object.
     */
    public class PendingRenewalDetail {
        public String pendingProductId;
        public Date pendingStartDate;
        public Date pendingExpireDate;
        public boolean pendingWithCoupon;
    }

    private String mSubscriptionProductId;
    private String mSubscriptionProductName;
    private boolean mIsTrialPeriod;
    private Date mSubscriptionStartDateGMT;
    private Date mSubscriptionExpireDateGMT;
    private PendingRenewalDetail mPendingRenewalInfo;
    private boolean mIsSubscriptionActive;
    private boolean isAISSubscriptionCancelled;
    private boolean isPassTrialPeriod;
    private long lastSubscriptionActiveDate;

    public boolean isAISSubscriptionCancelled() {
        return isAISSubscriptionCancelled;
    }

    public void setAISSubscriptionCancelled(boolean AISSubscriptionCancelled) {
        isAISSubscriptionCancelled = AISSubscriptionCancelled;
    }

    public String getSubscriptionProductId() {
        return mSubscriptionProductId;
    }

    public void setSubscriptionProductId(String subscriptionProductId) {
        mSubscriptionProductId = subscriptionProductId;
    }

    public String getSubscriptionProductName() {
        return mSubscriptionProductName;
    }

    public void setSubscriptionProductName(String subscriptionProductName) {
        mSubscriptionProductName = subscriptionProductName;
    }

    /**
     * Rechecks only while the stored flag is true and writes the outcome back, so once it returns
     * false it keeps returning false until setSubscriptionActive or getDetail sets it again. The
     * expiry date must be set whenever the flag is true, because it is compared directly.
     */
    public boolean isSubscriptionActive() {
        if (mIsSubscriptionActive) {
            boolean bIsExpire = false;
            Date currentDate = new Date();
            // Past the expiry date, the subscription still counts as active if a pending renewal
            // exists and either has no expected expiry or that expiry is still ahead; an expiry
            // that has passed with a pending expiry next week gives true.
            if (currentDate.compareTo(mSubscriptionExpireDateGMT) > 0) {
                // Is the latest subscription expired?
                if (mPendingRenewalInfo == null) {
                    bIsExpire = true;
                } else {
                    // check if the pending renewal info is expired
                    if (mPendingRenewalInfo.pendingExpireDate != null) {
                        if (currentDate.compareTo(mPendingRenewalInfo.pendingExpireDate) > 0) {
                            bIsExpire = true;
                        }
                    }
                }
            }
            mIsSubscriptionActive = !bIsExpire;
        }

        return mIsSubscriptionActive;
    }

    public void setSubscriptionActive(boolean subscriptionActive) {
        this.mIsSubscriptionActive = subscriptionActive;
    }

    public boolean getIsTrialPeriod() {
        return mIsTrialPeriod;
    }

    public void setIsTrialPeriod(boolean trialPeriod) {
        this.mIsTrialPeriod = trialPeriod;
    }

    public Date getSubscriptionStartDateGMT() {
        return mSubscriptionStartDateGMT;
    }

    public void setSubscriptionStartDateGMT(Date subscriptionStartDateGMT) {
        this.mSubscriptionStartDateGMT = subscriptionStartDateGMT;
    }

    public Date getSubscriptionExpireDateGMT() {
        return mSubscriptionExpireDateGMT;
    }

    public void setSubscriptionExpireDateGMT(Date subscriptionExpireDateGMT) {
        this.mSubscriptionExpireDateGMT = subscriptionExpireDateGMT;
    }

    public PendingRenewalDetail getPendingRenewalInfo() {
        return mPendingRenewalInfo;
    }

    public void setPendingRenewalInfo(PendingRenewalDetail pendingRenewalInfo) {
        this.mPendingRenewalInfo = pendingRenewalInfo;
    }

    public boolean isPassTrialPeriod() {
        return isPassTrialPeriod;
    }

    public void setPassTrialPeriod(boolean passTrialPeriod) {
        isPassTrialPeriod = passTrialPeriod;
    }

    public long getLastSubscriptionActiveDate() {
        return lastSubscriptionActiveDate;
    }

    public void setLastSubscriptionActiveDate(long lastSubscriptionActiveDate) {
        this.lastSubscriptionActiveDate = lastSubscriptionActiveDate;
    }

    /**
     * Overwrites fields from the JSON, and absent keys leave earlier values in place, except
     * last_subscription_active_date, which resets to 0, and is_trial, which defaults to true. If
     * subscription_active is missing or not a boolean, getBoolean throws, the outer catch logs it
     * and no field changes.
     */
    public void getDetail(JSONObject jsonDetail) {
        try {
            boolean isSubscriptionActive = jsonDetail.getBoolean("subscription_active");
            if (isSubscriptionActive) {
                mIsSubscriptionActive = isSubscriptionActive;

                if (jsonDetail.has("start_date")) {
                    long startDateUnixTime = jsonDetail.getLong("start_date");
                    // The JSON gives Unix seconds and Date expects milliseconds, so 1,000 seconds
                    // becomes 1,000,000 ms; the other dates are scaled the same way.
                    startDateUnixTime = startDateUnixTime * 1000;
                    mSubscriptionStartDateGMT = new Date(startDateUnixTime);
                }

                if (jsonDetail.has("expire_date")) {
                    long expDateUnixTime = jsonDetail.getLong("expire_date");
                    expDateUnixTime = expDateUnixTime * 1000;
                    mSubscriptionExpireDateGMT = new Date(expDateUnixTime);
                }

                if (jsonDetail.has("product_id")) {
                    mSubscriptionProductId = jsonDetail.get("product_id").toString();
                }

                if (jsonDetail.has("product_name")) {
                    mSubscriptionProductName = jsonDetail.get("product_name").toString();
                }

                if (jsonDetail.has("is_cancel")) {
                    isAISSubscriptionCancelled = jsonDetail.getBoolean("is_cancel");
                }

                if (jsonDetail.has("is_trial")) {
                    String isTrial = jsonDetail.get("is_trial").toString();
                    // Compared as text, so 1 or "1" gives true, while a JSON true becomes "true"
                    // and gives false.
                    mIsTrialPeriod = "1".equals(isTrial);
                } else {
                    mIsTrialPeriod = true;
                }

                if (jsonDetail.has("pending_renewal")) {
                    try {
                        // The detail object is assigned before parsing, so if
                        // auto_renew_product_id is missing, the inner catch leaves it in place
                        // with null fields, and isSubscriptionActive treats the missing expiry as
                        // not expired.
                        mPendingRenewalInfo = new PendingRenewalDetail();
                        JSONObject jsonPending = jsonDetail.getJSONObject("pending_renewal");
                        mPendingRenewalInfo.pendingProductId = jsonPending.getString("auto_renew_product_id");
                        if (jsonPending.has("start_date")) {
                            long startDateUnixTime = jsonPending.getLong("start_date");
                            startDateUnixTime = startDateUnixTime * 1000;
                            mPendingRenewalInfo.pendingStartDate = new Date(startDateUnixTime);
                        }

                        if (jsonPending.has("expected_expire_date")) {
                            long expDateUnixTime = jsonPending.getLong("expected_expire_date");
                            expDateUnixTime = expDateUnixTime * 1000;
                            mPendingRenewalInfo.pendingExpireDate = new Date(expDateUnixTime);
                        }

                        if (jsonPending.has("is_pending_with_coupon")) {
                            boolean isPendingWithCoupon = jsonPending.getBoolean("is_pending_with_coupon");
                            mPendingRenewalInfo.pendingWithCoupon = isPendingWithCoupon;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // An inactive answer clears the active flag and sets trial to true, but leaves
                // dates, product and pending renewal from an earlier call untouched.
                mIsSubscriptionActive = false;
                mIsTrialPeriod = true;
            }

            if (jsonDetail.has("last_subscription_active_date")) {
                // Kept as a long in milliseconds, unlike the Date fields above.
                lastSubscriptionActiveDate = jsonDetail.getLong("last_subscription_active_date") * 1000;
            } else {
                lastSubscriptionActiveDate = 0;
            }

            if (jsonDetail.has("is_free_trial_pass")) {
                isPassTrialPeriod = jsonDetail.getBoolean("is_free_trial_pass");
            }
        } catch (Exception e) {
            // An exception after some fields are written leaves those fields set, so a partial
            // update is possible.
            e.printStackTrace();
        }
    }
}
