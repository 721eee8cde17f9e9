/*
 * Restore result listener created by MigratePaidVersionListener; its completion and error
 * callbacks both return without acting, and the outer listener is only stored.
 */
package com.veldaro.pastelapp;

import com.veldaro.manager.BillingManager;

import java.util.List;

class RestorePurchaseCallback implements BillingManager.RestorePurchaseListener {
    final MigratePaidVersionListener outer;

    RestorePurchaseCallback(final MigratePaidVersionListener outer) {
        this.outer = outer;
    }

    @Override
    public void restorePurchaseCompleted(List<String> purchasedIds) {

    }

    @Override
    public void restorePurchaseError(String errorMessage) {

    }
}
