/*
 * Describes an Item store. loadItems reports either a list through onLoaded or nothing through
 * onUnavailable, alongside save, delete, select and deselect writes.
 */
package com.dortevia.autoclicker.data.item.cache;

import com.dortevia.autoclicker.data.item.Item;

import java.util.List;

public interface ItemRepository {

    interface ItemsCallback {
        void onUnavailable();
        void onLoaded(List<Item> items);
    }


    void loadItems(ItemsCallback callback);

    void saveItem(Item item);
    void deleteItem(Item item);

    void selectItem(Item item);
    void deselectItem(Item item);
}
