/*
 * Store API listener that, on success, starts restoring purchases for the migrated paid version on
 * the "billingClientApp" billing client with a RestorePurchaseCallback; API errors are ignored.
 */
package com.veldaro.pastelapp;

import com.veldaro.manager.BillingManager;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;

class MigratePaidVersionListener implements StoreManager.APIManagerListener {
    /**
     * Used as the context for the restore call in onResult.
     */
    final MainActivity activity;

    MigratePaidVersionListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object object) {
        BillingManager.getInstance().restorePurchasedMigratePaidVersion(activity, new RestorePurchaseCallback(this), "billingClientApp");
    }

    @Override
    public void onError(APIError error) {

    }
}
