/*
 * Runs every ItemDao call on the disk I/O executor from AppExecutors, so none of them block the
 * calling thread. loadItems reads all rows there and then posts the result to the main-thread
 * executor, so its callback fires on that thread. The write methods queue one DAO call each and
 * report nothing back, so the caller sees neither completion nor failure.
 */
package com.dortevia.autoclicker.data.item.cache.local;

import com.google.common.base.Preconditions;
import com.dortevia.autoclicker.data.item.Item;
import com.dortevia.autoclicker.data.item.cache.ItemRepository;
import com.dortevia.autoclicker.util.AppExecutors;

import java.util.List;

public class ExecutorItemRepository implements ItemRepository {

    private final ItemDao dao;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private volatile static ExecutorItemRepository INSTANCE = null;
    private AppExecutors executors;

    private ExecutorItemRepository(AppExecutors appExecutors, ItemDao dao) {
        executors = appExecutors;
        this.dao = dao;
    }

    /**
     * Only the arguments of the first call are used; later calls get the existing instance.
     */
    public static ExecutorItemRepository getInstance(AppExecutors appExecutors, ItemDao dao) {
        if (INSTANCE == null) {
            synchronized (ExecutorItemRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ExecutorItemRepository(appExecutors, dao);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void loadItems(final ItemsCallback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final List<Item> items = dao.getAll();
                executors.getMainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // 回调调用
                        if (items.isEmpty()) {
                            callback.onUnavailable();
                        } else {
                            callback.onLoaded(items);
                        }
                    }
                });
            }
        };
        executors.getDiskIO().execute(runnable);
    }

    @Override
    public void saveItem(Item item) {
        Preconditions.checkNotNull(item);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dao.insertItem(item);
            }
        };
        executors.getDiskIO().execute(runnable);
    }

    @Override
    public void deleteItem(Item item) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Rows are matched by name only, so whatever row has this name is removed,
                // whatever its other fields.
                dao.deleteByName(item.getName());
            }
        };
        executors.getDiskIO().execute(runnable);
    }

    @Override
    public void selectItem(Item item) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dao.updateSelected(item.getName(), true);
            }
        };
        executors.getDiskIO().execute(runnable);
    }

    @Override
    public void deselectItem(Item item) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                dao.updateSelected(item.getName(), false);
            }
        };
        executors.getDiskIO().execute(runnable);
    }
}
