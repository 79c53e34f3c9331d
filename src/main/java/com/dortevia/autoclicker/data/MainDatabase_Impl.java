/*
 * Concrete Room database for the single items table, created by Room.databaseBuilder in
 * MainDatabase. createOpenHelper wires a RoomOpenHelper delegate that creates, drops, validates
 * and opens the schema. createInvalidationTracker watches items for changes, and getItemDao lazily
 * builds one ItemDaoImpl bound to this database. The identity hash written into room_master_table
 * must equal the one handed to RoomOpenHelper, or opening an existing file fails Room's schema
 * check.
 */
package com.dortevia.autoclicker.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.dortevia.autoclicker.data.item.cache.local.ItemDao;
import com.dortevia.autoclicker.data.item.cache.local.ItemDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class MainDatabase_Impl extends MainDatabase {
  /**
   * This field is volatile so the unsynchronized first read in getItemDao sees a fully built DAO
   * that another thread published.
   */
  private volatile ItemDao itemDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `items`");
      }

      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must stay in step with the expected TableInfo in
        // validateMigration, or every migration still throws afterwards.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `items` (`name` TEXT NOT NULL, `type` INTEGER NOT NULL, `timeData` INTEGER NOT NULL, `cycleData` INTEGER NOT NULL, `interval` INTEGER NOT NULL, `cycle` INTEGER NOT NULL, `swipeDuration` INTEGER NOT NULL, `parallel` INTEGER NOT NULL, `rotation` INTEGER NOT NULL, `targets` TEXT, `packageName` TEXT, `selected` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row for that id, so rerunning creation never duplicates
        // the stored identity hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"24769b8946433e751d26904805576ba7\")");
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker is initialised before user callbacks
        // run, so a callback that queries or observes items already finds a working tracker.
        mDatabase = _db;
        MainDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // This is the expected shape of items. Each Column takes a name, an affinity, a not-null
        // flag and a primary-key position, so name is the only key column (position 1) and targets
        // and packageName are the only nullable ones.
        final HashMap<String, TableInfo.Column> _columnsItems = new HashMap<String, TableInfo.Column>(12);
        _columnsItems.put("name", new TableInfo.Column("name", "TEXT", true, 1));
        _columnsItems.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsItems.put("timeData", new TableInfo.Column("timeData", "INTEGER", true, 0));
        _columnsItems.put("cycleData", new TableInfo.Column("cycleData", "INTEGER", true, 0));
        _columnsItems.put("interval", new TableInfo.Column("interval", "INTEGER", true, 0));
        _columnsItems.put("cycle", new TableInfo.Column("cycle", "INTEGER", true, 0));
        _columnsItems.put("swipeDuration", new TableInfo.Column("swipeDuration", "INTEGER", true, 0));
        _columnsItems.put("parallel", new TableInfo.Column("parallel", "INTEGER", true, 0));
        _columnsItems.put("rotation", new TableInfo.Column("rotation", "INTEGER", true, 0));
        _columnsItems.put("targets", new TableInfo.Column("targets", "TEXT", false, 0));
        _columnsItems.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0));
        _columnsItems.put("selected", new TableInfo.Column("selected", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItems = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItems = new TableInfo("items", _columnsItems, _foreignKeysItems, _indicesItems);
        final TableInfo _existingItems = TableInfo.read(_db, "items");
        // TableInfo equality compares columns, foreign keys and indices. Any difference, such as a
        // missing column or a changed nullability, aborts the open with both shapes in the
        // message.
        if (!_infoItems.equals(_existingItems)) {
          throw new IllegalStateException("Migration didn't properly handle items(com.dortevia.autoclicker.data.item.Item).\n"
                  + " Expected:\n" + _infoItems + "\n"
                  + " Found:\n" + _existingItems);
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "24769b8946433e751d26904805576ba7", "5637a05836684c84bed36a0273028826");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the items table is observed, and there are no shadow tables or views, so both maps are
    // empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "items");
  }

  @Override
  public void clearAllTables() {
    // This throws when called on the main thread, because the delete and VACUUM below do disk
    // work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `items`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after endTransaction. VACUUM is skipped while an outer
      // transaction is still open, because SQLite rejects it inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ItemDao getItemDao() {
    // Double-checked lazy initialisation: the fast path avoids locking once the DAO exists, and
    // the second check under the lock stops two threads from each creating one.
    if (itemDao != null) {
      return itemDao;
    } else {
      synchronized(this) {
        if(itemDao == null) {
          itemDao = new ItemDaoImpl(this);
        }
        return itemDao;
      }
    }
  }
}
