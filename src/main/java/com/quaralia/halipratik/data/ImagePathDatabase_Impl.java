/*
 * Concrete database that tells Room how to create, drop, open and check the path table, and that
 * supplies the DAO. createOpenHelper wraps these steps in a RoomOpenHelper delegate and hands it
 * to the configured SQLite helper factory. The first of the two hash strings passed with the
 * delegate equals the value written into room_master_table. Room compares it on open to detect a
 * schema mismatch.
 */
package com.quaralia.halipratik.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class ImagePathDatabase_Impl extends ImagePathDatabase {
  private volatile ImagePathDao _imagePathDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 matches the @Database version. A different stored version leads to
    // migration, or, with the destructive fallback, to dropAllTables followed by createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT keeps ids from being reused after deletes. path is nullable TEXT to match
        // the entity field.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `path` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the schema identity hash that later opens read back. It equals the first
        // hash passed to RoomOpenHelper below, and a mismatch makes opening fail.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"152c0c728188bb1812a5418997d5fba7\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `path`");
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
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before invalidation tracking starts, so both the tracker and the user
        // callbacks see the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected layout: id is a non-null INTEGER and the first primary-key column, path is
        // nullable TEXT outside the key, and there are no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsPath = new HashMap<String, TableInfo.Column>(2);
        _columnsPath.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPath.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPath = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPath = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPath = new TableInfo("path", _columnsPath, _foreignKeysPath, _indicesPath);
        final TableInfo _existingPath = TableInfo.read(_db, "path");
        // If the actual table differs from the expected one after a migration, opening stops, and
        // the message shows both layouts.
        if (! _infoPath.equals(_existingPath)) {
          throw new IllegalStateException("Migration didn't properly handle path(com.quaralia.halipratik.data.ImagePath).\n"
                  + " Expected:\n" + _infoPath + "\n"
                  + " Found:\n" + _existingPath);
        }
      }
    }, "152c0c728188bb1812a5418997d5fba7", "8405991d4e752cf771eb7913663c583b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the path table is tracked, so observers are notified of changes to it alone.
    return new InvalidationTracker(this, "path");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because clearing runs blocking SQL.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `path`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint flushes the write-ahead log into the database file. VACUUM runs only
      // outside a transaction, because SQLite rejects it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ImagePathDao imagePathDao() {
    // Double-checked locking on the volatile field builds one DAO per database. Once the DAO
    // exists, callers skip the lock entirely.
    if (_imagePathDao != null) {
      return _imagePathDao;
    } else {
      synchronized(this) {
        if(_imagePathDao == null) {
          _imagePathDao = new ImagePathDao_Impl(this);
        }
        return _imagePathDao;
      }
    }
  }
}
