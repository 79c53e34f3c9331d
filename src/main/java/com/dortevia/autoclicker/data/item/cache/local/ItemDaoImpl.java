/*
 * Implements ItemDao against a Room database with explicit SQL. insertItem goes through an
 * insertion adapter, updateSelected and deleteByName reuse shared prepared statements, and getAll
 * maps every row of items into an Item. Each of the three writes runs inside its own transaction,
 * which commits only if the statement finishes without throwing. The constructor builds all
 * adapters and statements once; a shared statement is acquired per call and released afterwards so
 * the next call can reuse it. Every method blocks on the database, which is why
 * ExecutorItemRepository runs them on its disk executor.
 */
package com.dortevia.autoclicker.data.item.cache.local;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dortevia.autoclicker.data.item.Item;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ItemDaoImpl implements ItemDao {
  /**
   * The database every adapter and statement below is bound to, and the one whose transactions the
   * write methods open and close.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT OR REPLACE statement that insertItem runs.
   */
  private final EntityInsertionAdapter __insertionAdapterOfItem;

  /**
   * Full-row UPDATE keyed on name: it binds the same twelve columns as the insert, then the name
   * again for the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfItem;

  /**
   * Reusable statement behind updateSelected; its parameters are selected first, then name.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSelected;

  private final SharedSQLiteStatement __preparedStmtOfUpdateItem;

  /**
   * Reusable statement behind deleteByName, with the name as its only parameter.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByName;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ItemDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItem = new EntityInsertionAdapter<Item>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes bind positions 1 to 12 in bind below, so changing one
        // requires changing the other.
        return "INSERT OR REPLACE INTO `items`(`name`,`type`,`timeData`,`cycleData`,`interval`,`cycle`,`swipeDuration`,`parallel`,`rotation`,`targets`,`packageName`,`selected`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Item value) {
        // Bind positions start at 1. Nullable strings go through bindNull, so a missing name,
        // targets or packageName is stored as NULL.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        stmt.bindLong(2, value.getType());
        stmt.bindLong(3, value.getTimeData());
        stmt.bindLong(4, value.getCycleData());
        stmt.bindLong(5, value.getInterval());
        stmt.bindLong(6, value.getCycle());
        stmt.bindLong(7, value.getSwipeDuration());
        final int _tmp;
        // Booleans are stored as 1 or 0 in an integer column, and getAll turns any non-zero value
        // back into true.
        _tmp = value.isParallel() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.getRotation());
        if (value.getTargets() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTargets());
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPackageName());
        }
        final int _tmp_1;
        _tmp_1 = value.isSelected() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
      }
    };
    this.__updateAdapterOfItem = new EntityDeletionOrUpdateAdapter<Item>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `items` SET `name` = ?,`type` = ?,`timeData` = ?,`cycleData` = ?,`interval` = ?,`cycle` = ?,`swipeDuration` = ?,`parallel` = ?,`rotation` = ?,`targets` = ?,`packageName` = ?,`selected` = ? WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Item value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        stmt.bindLong(2, value.getType());
        stmt.bindLong(3, value.getTimeData());
        stmt.bindLong(4, value.getCycleData());
        stmt.bindLong(5, value.getInterval());
        stmt.bindLong(6, value.getCycle());
        stmt.bindLong(7, value.getSwipeDuration());
        final int _tmp;
        _tmp = value.isParallel() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.getRotation());
        if (value.getTargets() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTargets());
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPackageName());
        }
        final int _tmp_1;
        _tmp_1 = value.isSelected() ? 1 : 0;
        stmt.bindLong(12, _tmp_1);
        // Position 13 fills WHERE name = ?, so the row is found by the Item's current name. A null
        // name matches no row, because NULL = NULL is not true in SQL.
        if (value.getName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getName());
        }
      }
    };
    this.__preparedStmtOfUpdateSelected = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE items SET selected = ? WHERE name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE items SET type = ? AND timeData = ? AND cycleData = ? AND interval = ? AND rotation = ? AND targets = ? AND  selected = ? WHERE name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM items WHERE name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM items";
        return _query;
      }
    };
  }

  @Override
  public List<Item> getAll() {
    final String _sql = "SELECT * FROM items";
    // The query takes zero bind arguments, and the acquired query object is released in the
    // finally block once reading is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column indexes are looked up by name once, before the loop, and throw if a column is
      // missing, so the row loop reads only by index.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTimeData = CursorUtil.getColumnIndexOrThrow(_cursor, "timeData");
      final int _cursorIndexOfCycleData = CursorUtil.getColumnIndexOrThrow(_cursor, "cycleData");
      final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "interval");
      final int _cursorIndexOfCycle = CursorUtil.getColumnIndexOrThrow(_cursor, "cycle");
      final int _cursorIndexOfSwipeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "swipeDuration");
      final int _cursorIndexOfParallel = CursorUtil.getColumnIndexOrThrow(_cursor, "parallel");
      final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation");
      final int _cursorIndexOfTargets = CursorUtil.getColumnIndexOrThrow(_cursor, "targets");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
      // getCount presizes the list to the number of rows.
      final List<Item> _result = new ArrayList<Item>(_cursor.getCount());
      // The cursor starts before the first row, so an empty table skips the loop and returns an
      // empty list, never null.
      while(_cursor.moveToNext()) {
        final Item _item;
        final String _tmpName;
        // name, targets and packageName come back as null where the stored value is NULL.
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpTimeData;
        _tmpTimeData = _cursor.getInt(_cursorIndexOfTimeData);
        final int _tmpCycleData;
        _tmpCycleData = _cursor.getInt(_cursorIndexOfCycleData);
        final int _tmpInterval;
        _tmpInterval = _cursor.getInt(_cursorIndexOfInterval);
        final int _tmpCycle;
        _tmpCycle = _cursor.getInt(_cursorIndexOfCycle);
        final int _tmpSwipeDuration;
        _tmpSwipeDuration = _cursor.getInt(_cursorIndexOfSwipeDuration);
        final boolean _tmpParallel;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfParallel);
        _tmpParallel = _tmp != 0;
        final int _tmpRotation;
        _tmpRotation = _cursor.getInt(_cursorIndexOfRotation);
        final String _tmpTargets;
        _tmpTargets = _cursor.getString(_cursorIndexOfTargets);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final boolean _tmpIsSelected;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSelected);
        _tmpIsSelected = _tmp_1 != 0;
        // The Item is rebuilt through its constructor, with arguments in the same column order
        // used by the insert.
        _item = new Item(_tmpName,_tmpType,_tmpTimeData,_tmpCycleData,_tmpInterval,_tmpCycle,_tmpSwipeDuration,_tmpParallel,_tmpRotation,_tmpTargets,_tmpPackageName,_tmpIsSelected);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertItem(Item item) {
    // The transaction commits only if setTransactionSuccessful is reached. An exception from
    // insert skips it, and endTransaction then rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSelected(String name, boolean isSelected) {
    // The shared statement is acquired per call and released in finally after the transaction
    // ends, so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSelected.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      _tmp = isSelected ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      // A name that matches no row changes nothing and raises no error, and the affected-row count
      // is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSelected.release(_stmt);
    }
  }

  @Override
  public void deleteByName(String name) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByName.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null name binds NULL, and name = NULL matches no row, so nothing is deleted.
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByName.release(_stmt);
    }
  }
}
