package com.veldaro.manager;

/**
 * Implemented by the activities and dialogs that own a BillingManager, so their fragments and
 * adapters can reach it.
 */
public interface BillingProvider {
    BillingManager getBillingManager();
}
