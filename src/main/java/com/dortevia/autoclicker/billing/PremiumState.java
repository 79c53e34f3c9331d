/*
 * Keeps the premium flag in PrefsStore in line with what the billing client reports as owned, and
 * tells the main view. The view is passed in once and captured by a single callback. MainActivity
 * hands this provider to the fragment, which passes the callback on to SelectionState. Only the
 * callback writes the flag, while isPremium reads it straight from the store on each call.
 */
package com.dortevia.autoclicker.billing;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.dortevia.autoclicker.data.Repositories;
import com.dortevia.autoclicker.data.prefs.PrefsStore;
import com.dortevia.autoclicker.main.TasksContract;

import java.util.List;

/**
 * Keeps the premium flag in PrefsStore in line with the owned purchases and tells the view.
 */
public class PremiumState implements TasksContract.PremiumStateProvider {

    private final PrefsStore prefsStore;
    private final SelectionState.BillingCallback billingCallback;

    public PremiumState(Context context, final TasksContract.TasksView view) {
        // The application context is used, so the settings store holds no reference to the
        // activity passed in.
        prefsStore = Repositories.createSettingsRepository(context.getApplicationContext());
        billingCallback = new SelectionState.BillingCallback() {
            @Override
            public void onBillingClientSetupFinished() {
                view.showBillingError();
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                // Every product sold is premium, so any owned purchase means premium.
                boolean premium = !purchases.isEmpty();
                // The flag is written only when it changes. For example, an empty list while the
                // flag is true writes false and redraws the premium UI. When the flag already
                // matches, the view is only told that the check has finished.
                if (premium != prefsStore.isPremiumMode()) {
                    prefsStore.setPremiumMode(premium);
                    view.updatePremiumUi();
                } else {
                    view.notifyPurchasesChecked();
                }
            }
        };
    }

    @Override
    public SelectionState.BillingCallback getBillingCallback() {
        return billingCallback;
    }

    @Override
    public boolean isPremium() {
        // Reads the stored flag, so it shows the last result the callback saved, or the stored
        // default before any callback has run.
        return prefsStore.isPremiumMode();
    }
}
