/*
 * Room data access for the items table: read all rows, insert one Item, delete by name and set the
 * selected flag by name.
 */
package com.dortevia.autoclicker.data.item.cache.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.dortevia.autoclicker.data.item.Item;

import java.util.List;

@Dao
public interface ItemDao {

    @Query("SELECT * FROM items")
    List<Item> getAll();

    /**
     * On a constraint conflict the existing row is replaced, so saving an Item again overwrites it
     * instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertItem(Item item);

    @Query("DELETE FROM items WHERE name = :name")
    void deleteByName(String name);

    @Query("UPDATE items SET selected = :selected WHERE name = :name")
    void updateSelected(String name, boolean selected);
}
