/*
 * Presenter for the saved profiles and the clicking service. Profiles come from ItemRepository,
 * and only the selected ones are shown, with their names kept for the view. It tracks whether the
 * service is running, bound, attached and allowed. Every change ends in updateControls, which
 * picks the controls the view shows. A start uses the picked profile, or else the one named
 * recentName.
 */
package com.dortevia.autoclicker.main;

import com.google.common.base.Preconditions;
import com.dortevia.autoclicker.data.item.Item;
import com.dortevia.autoclicker.data.item.cache.ItemRepository;
import com.dortevia.autoclicker.main.adapter.SavedItemsAdapter;
import com.dortevia.autoclicker.service.MainService;
import com.dortevia.autoclicker.service.ServiceCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved profiles are the selected items of the repository. A swiped row is deselected until its
 * Snackbar ends: deleted on the action, selected again otherwise.
 */
public class TasksPresenterImpl implements TasksContract.TasksPresenter {

    private final ItemRepository repository;
    private final TasksContract.TasksView view;
    private final String recentName;
    private SavedItemsAdapter adapter;
    private MainService service;
    private List<String> taskNames = new ArrayList<>();
    private Item currentItem;
    private Item recentItem;
    private boolean running;
    private boolean bound;
    private boolean enabled;

    public TasksPresenterImpl(ItemRepository repo, String recentName, TasksContract.TasksView tView) {
        repository = Preconditions.checkNotNull(repo, "itemRepository cannot be null");
        this.recentName = recentName;
        view = Preconditions.checkNotNull(tView, "tasksView cannot be null!");

        // Registers itself with the view, which holds the only long-lived reference.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        refreshTasks();
    }

    @Override
    public void setAdapter(SavedItemsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void attachService(MainService service) {
        this.service = service;
        // The view must also implement ServiceCallback, or this cast throws.
        service.registerCallback((ServiceCallback) view);
        updateControls();
    }

    @Override
    public void setRunning(boolean running) {
        this.running = running;
        updateControls();
    }

    /**
     * True only while both permissions are granted; until then the start controls stay hidden.
     */
    @Override
    public void setAdsEnabled(boolean enabled) {
        this.enabled = enabled;
        updateControls();
    }

    /**
     * With true, starts the service unless it runs already (the picked profile, else the recent
     * one) and binds to it once.
     */
    @Override
    public void updateTask(boolean start) {
        if (start) {
            if (!running) {
                // If no profile was picked and no selected item has the recent name, null is
                // passed to startService.
                view.startService(currentItem != null ? currentItem : recentItem);
                // Marked running right away, so a second call before the service reports back does
                // not start it again.
                running = true;
            }
            if (!bound) {
                // The flag is set before binding, so repeat calls bind once. detachService clears
                // it.
                bound = true;
                view.bindService();
            }
        }
        updateControls();
    }

    @Override
    public void updateTask(final Item item) {
        // Still in the cache means the Snackbar ended without the delete action.
        repository.loadItems(new ItemRepository.ItemsCallback() {
            @Override
            public void onUnavailable() {
            }

            @Override
            public void onLoaded(List<Item> items) {
                // This relies on Item.equals. A deleted item is no longer listed, so nothing is
                // selected again.
                if (items.contains(item)) {
                    repository.selectItem(item);
                    refreshTasks();
                }
            }
        });
    }

    /**
     * A running bar is stopped first, so the new one starts with the given profile.
     */
    @Override
    public void addTask(Item item) {
        currentItem = item;
        // A running bar is unbound and stopped here, then restarted below with the new profile.
        if (running) {
            detachService();
            view.stopService();
            running = false;
        }
        updateTask(true);
    }

    @Override
    public void swipeTask(int position) {
        Item item = adapter.getItem(position);
        // The row disappears at once because the item is deselected, not deleted. removeTask or
        // updateTask settles it later.
        repository.deselectItem(item);
        refreshTasks();
        view.showTaskMessage(item.getName(), item);
    }

    @Override
    public void removeTask(Item item) {
        repository.deleteItem(item);
        // A deleted profile stops being the start choice, so the recent one is used next.
        if (item.equals(currentItem)) currentItem = null;
    }

    @Override
    public void refreshTasks() {
        repository.loadItems(new ItemRepository.ItemsCallback() {
            @Override
            public void onUnavailable() {
                // An unavailable repository shows an empty list.
                showTasks(new ArrayList<>());
            }

            @Override
            public void onLoaded(List<Item> items) {
                showTasks(items);
            }
        });
    }

    /**
     * After the bar stopped, the recent profile it saved is the one to start next.
     */
    @Override
    public void reloadTasks() {
        currentItem = null;
        refreshTasks();
    }

    /**
     * Called once the fragment is no longer bound to the service.
     */
    @Override
    public void onServiceUnbound() {
        service = null;
        updateControls();
    }

    @Override
    public void detachService() {
        // The service is not cleared here. onServiceUnbound does that once the unbind has
        // finished.
        if (service != null) service.unregisterCallback();
        if (bound) {
            bound = false;
            view.unbindService();
        }
    }

    @Override
    public List<String> getTaskNames() {
        // This returns the list from the last showTasks, and later refreshes replace it instead of
        // changing it.
        return taskNames;
    }

    private void showTasks(List<Item> items) {
        // Results that arrive after the view is no longer active are dropped.
        if (!view.isActive() || adapter == null) {
            // The list is dropped while the adapter is unset, such as before setAdapter is called.
            return;
        }
        List<Item> shown = new ArrayList<>();
        // The list is replaced, not cleared, so one already handed out by getTaskNames stays as it
        // was.
        taskNames = new ArrayList<>();
        recentItem = null;
        for (Item item : items) {
            if (item.isSelected()) {
                shown.add(item);
                taskNames.add(item.getName());
                // If several selected items share the recent name, the last one wins.
                if (item.getName().equals(recentName)) recentItem = item;
            }
        }
        adapter.setItems(shown);
        view.showRecentItems();
    }

    private void updateControls() {
        if (enabled) {
            // For example, while running before attachService, this shows showSkyButton(true,
            // false). After attaching, it shows (true, true).
            view.showSkyButton(running, service != null);
        } else {
            view.hideSkyButton();
        }
    }
}
