/*
 * Keeps one process-wide Room database stored in Main.db and exposes its item DAO. Every caller
 * goes through getInstance, which builds the database on first use under a lock.
 */
package com.dortevia.autoclicker.data;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.dortevia.autoclicker.data.item.cache.local.ItemDao;

public abstract class MainDatabase extends RoomDatabase {

    private static MainDatabase instance;
    private static final Object INSTANCE_LOCK = new Object();

    public abstract ItemDao getItemDao();

    public static MainDatabase getInstance(Context context) {
        synchronized(INSTANCE_LOCK) {
            if (instance == null) {
                // The application context is passed so the shared instance never keeps an activity
                // or service alive.
                instance = Room.databaseBuilder(context.getApplicationContext(), MainDatabase.class,
                        "Main.db").build();
            }
            return instance;
        }
    }
}
