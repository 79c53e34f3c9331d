/*
 * Keeps an in-memory copy of items, keyed by name, in front of another ItemRepository. The first
 * loadItems asks the wrapped repository and fills itemCache; later loads answer from the map
 * without asking it again. Each write goes to the wrapped repository first and is then mirrored
 * into the map, except deletes of selected items, which do nothing at all. A null itemCache is
 * what sends loadItems to the wrapped repository, and it stays null until a load succeeds or a
 * save, select or deselect creates it.
 */
package com.dortevia.autoclicker.data.item.cache;

import com.google.common.base.Preconditions;
import com.dortevia.autoclicker.data.item.Item;
import com.dortevia.autoclicker.util.DevLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CachedItemRepository implements ItemRepository {

    private final ItemRepository localRepository;
    /**
     * Maps name to Item in first-insertion order, and null means not yet filled. A save, select or
     * deselect before the first load creates the map, so loadItems then serves only those items.
     */
    Map<String, Item> itemCache;
    private static CachedItemRepository INSTANCE = null;

    private CachedItemRepository(ItemRepository localRepository) {
        super();
        this.localRepository = localRepository;
    }

    public static CachedItemRepository getInstance(ItemRepository localRepository) {
        // 懒汉式单例创建实例延迟加载
        if (INSTANCE == null) {
            INSTANCE = new CachedItemRepository(localRepository);
        }
        return INSTANCE;
    }

    /**
     * Replace all Items with new data and update Cache
     *
     * @param items new data
     */
    private void replaceCache(List<Item> items) {
        if (itemCache == null) {
            itemCache = new LinkedHashMap<>();
        }
        itemCache.clear();
        // A later item with the same name overwrites the earlier one but keeps the earlier
        // position. For example, A1, B, A2 becomes A2, B.
        for (Item item : items) {
            itemCache.put(item.getName(), item);
        }
    }

    @Override
    public void loadItems(final ItemsCallback callback) {

        // use cached data
        if (itemCache != null) {
            DevLog.logDebug("Use cached Items");
            // A fresh list is handed out so callers cannot change the map through it, but the Item
            // objects themselves are shared.
            callback.onLoaded(new ArrayList<>(itemCache.values()));
            return;
        }

        DevLog.logDebug("Use Items from local and save it to cache");
        // onUnavailable is passed on and leaves itemCache null, so the next call asks
        // localRepository again.
        localRepository.loadItems(new ItemsCallback() {
            @Override
            public void onUnavailable() {
                DevLog.logDebug("Data not available ");
                callback.onUnavailable();
            }

            @Override
            public void onLoaded(List<Item> items) {
                // update cache and pass the items on
                replaceCache(items);
                callback.onLoaded(new ArrayList<>(itemCache.values()));
            }
        });
    }

    @Override
    public void saveItem(Item item) {
        Preconditions.checkNotNull(item);
        localRepository.saveItem(item);
        DevLog.logDebug("savedItem : "+ item.getName());
        if (itemCache == null) {
            itemCache = new LinkedHashMap<>();
        }
        itemCache.put(item.getName(), item);
    }

    @Override
    public void deleteItem(Item item) {

        // selected items are not deleted
        if (!item.isSelected()) {
            localRepository.deleteItem(Preconditions.checkNotNull(item));
            if (itemCache != null) {
                itemCache.remove(item.getName());
            }
        }
    }

    @Override
    public void selectItem(Item item) {
        Preconditions.checkNotNull(item);
        localRepository.selectItem(item);

        // The caller's Item is flagged and stored as the entry for its name, so the caller and the
        // cache hold the same object.
        item.setSelected(true);
        if (itemCache == null) {
            itemCache = new LinkedHashMap<>();
        }
        itemCache.put(item.getName(), item);
    }

    @Override
    public void deselectItem(Item item) {
        Preconditions.checkNotNull(item);
        localRepository.deselectItem(item);

        item.setSelected(false);
        if (itemCache == null) {
            itemCache = new LinkedHashMap<>();
        }
        itemCache.put(item.getName(), item);
    }
}
