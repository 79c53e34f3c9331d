/*
 * Defines how the main screen view, its presenter and the premium provider talk. The view starts,
 * binds and stops the service and shows controls and messages. The presenter owns the profile list
 * and the service state. The provider links billing results to the view through a callback.
 */
package com.dortevia.autoclicker.main;

import com.dortevia.autoclicker.BasePresenter;
import com.dortevia.autoclicker.BaseView;
import com.dortevia.autoclicker.billing.SelectionState;
import com.dortevia.autoclicker.data.item.Item;
import com.dortevia.autoclicker.main.adapter.SavedItemsAdapter;
import com.dortevia.autoclicker.service.MainService;

import java.util.List;

public interface TasksContract {

    interface TasksView extends BaseView<TasksPresenter> {

        void startService(Item item);

        void bindService();

        void stopService();

        void unbindService();

        /**
         * The presenter passes whether the bar is running and whether a service is attached.
         */
        void showSkyButton(boolean isInserted, boolean isEnforced);

        void hideSkyButton();

        void showRecentItems();

        void showTaskMessage(String name, Item item);

        void bindPremiumState(PremiumStateProvider provider);

        void notifyPurchasesChecked();

        void updatePremiumUi();

        void showBillingError();
    }

    /**
     * The presenter keeps the running, bound and permission state and tells the view which
     * controls to show.
     */
    interface TasksPresenter extends BasePresenter {

        void setAdapter(SavedItemsAdapter adapter);

        void attachService(MainService service);

        void setRunning(boolean running);

        void setAdsEnabled(boolean enabled);

        /**
         * true starts and binds as needed, while false only refreshes the controls.
         */
        void updateTask(boolean start);

        /**
         * Called when a swiped row's message ends, to select the profile again if it still exists.
         */
        void updateTask(Item item);

        void addTask(Item item);

        void swipeTask(int position);

        void removeTask(Item item);

        void refreshTasks();

        void reloadTasks();

        void onServiceUnbound();

        void detachService();

        List<String> getTaskNames();
    }

    /**
     * Gives the view the callback to register with the billing manager and the stored premium
     * flag.
     */
    interface PremiumStateProvider {

        SelectionState.BillingCallback getBillingCallback();

        boolean isPremium();
    }
}
