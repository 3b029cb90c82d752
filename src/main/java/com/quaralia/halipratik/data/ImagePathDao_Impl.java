/*
 * Carries out the path-table operations over a RoomDatabase using statement adapters built once in
 * the constructor. Inserts and single-row deletes bind an ImagePath into a statement and run
 * inside a transaction. Clearing the table reuses one shared statement, which is acquired and
 * released on each call. Reading walks a cursor into a new list.
 */
package com.quaralia.halipratik.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class ImagePathDao_Impl implements ImagePathDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfImagePath;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfImagePath;

  private final SharedSQLiteStatement __preparedStmtOfDeletePath;

  public ImagePathDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfImagePath = new EntityInsertionAdapter<ImagePath>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT value.
        // A nonzero id is inserted as given, and OR ABORT fails the insert if that id already
        // exists.
        return "INSERT OR ABORT INTO `path`(`id`,`path`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ImagePath value) {
        stmt.bindLong(1, value.id);
        // The path column allows NULL, so a null field is bound as NULL rather than passed to
        // bindString.
        if (value.path == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.path);
        }
      }
    };
    this.__deletionAdapterOfImagePath = new EntityDeletionOrUpdateAdapter<ImagePath>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched only by id, so an ImagePath still holding id 0 matches no row inserted
        // through insertPath.
        return "DELETE FROM `path` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ImagePath value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__preparedStmtOfDeletePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM path";
        return _query;
      }
    };
  }

  @Override
  public void insertPath(ImagePath imagePath) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfImagePath.insert(imagePath);
      // Without this call, endTransaction rolls the insert back, which is what happens when insert
      // throws.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteCurPath(ImagePath imagePath) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfImagePath.handle(imagePath);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePath() {
    // The shared statement is acquired before the transaction and released in finally, so the next
    // call can reuse it even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePath.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePath.release(_stmt);
    }
  }

  @Override
  public List<ImagePath> getImagePath() {
    final String _sql = "Select * from path";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
      // The list is sized from the row count, and an empty table gives an empty list, not null.
      final List<ImagePath> _result = new ArrayList<ImagePath>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ImagePath _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item = new ImagePath(_tmpId,_tmpPath);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released even when reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
