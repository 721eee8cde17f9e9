// Stand-in for the Play billing client (com.android.billingclient.api; the real library only talks to Google Play's
// billing service, which is on no machine here).
package com.android.billingclient.api;

/**
 * The answer of one billing call: a BillingClient.BillingResponseCode.
 */
public final class BillingResult {

    private final int responseCode;

    private BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int responseCode;

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            return new BillingResult(responseCode);
        }
    }
}
