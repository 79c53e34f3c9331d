/*
 * Store rows get the billing manager and an item check here.
 */
package com.dortevia.autoclicker.billing;

/**
 * What the store rows need from their host: the billing manager, and whether premium is owned.
 */
public interface BillingController {

    SelectionState getSelectionState();

    boolean hasItems();
}
