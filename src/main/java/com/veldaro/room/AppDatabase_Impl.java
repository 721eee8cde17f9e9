/*
 * Opens and keeps up the SQLite file behind AppDatabase at schema version 2, which has four
 * tables: quickText, tag, emo and emo_tag. createOpenHelper hands Room a delegate that creates,
 * drops and checks those tables, then builds the platform open helper from the builder's
 * configuration. When a file opens, the delegate stores it and starts invalidation tracking before
 * the builder's callbacks run. The DAO getters create one instance of each DAO per database, and
 * only when it is first asked for. clearAllTables empties all four tables in one transaction and
 * then compacts the file.
 */
package com.veldaro.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.veldaro.room.emoji.EmoDao;
import com.veldaro.room.emoji.EmoDao_Impl;
import com.veldaro.room.emoji.EmoTagDao;
import com.veldaro.room.emoji.EmoTagDao_Impl;
import com.veldaro.room.emoji.TagDao;
import com.veldaro.room.emoji.TagDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room builds this class by name for AppDatabase. Every database file opened through AppDatabase
 * (the quick text file and both emoji files) is checked against all four tables below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Stored in room_master_table and compared on every open. It only has to stay the same while
   * the schema below does.
   */
  private static final String IDENTITY_HASH = "e3b1c7a24f0d4b6c9a8e5f2d1c0b9a87";

  // Read without a lock on the fast path of the getters below; being volatile, the field shows
  // other threads a fully built DAO once it is set.
  private volatile QuickTextDao _quickTextDao;

  private volatile TagDao _tagDao;

  private volatile EmoDao _emoDao;

  private volatile EmoTagDao _emoTagDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 2 is the schema version. The same hash is passed both as the identity hash and as the legacy
    // hash, so any change to a table must be made in createAllTables and onValidateSchema
    // together, with a new hash.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each column here has to match the validation map for quickText below, both in type and
        // in NOT NULL; otherwise every open of a new file fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `quickText` (`keyword_id` TEXT NOT NULL, `title` TEXT, `content` TEXT, `keyword` TEXT, `have_shortcut` INTEGER NOT NULL, `modified_date` TEXT, `item_order` INTEGER NOT NULL, PRIMARY KEY(`keyword_id`))");
        // The emoji tables are the same statements as AppDatabase's MIGRATION_1_2, which is the
        // schema of the bundled emoji databases.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tag` (`tag_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,`tag_order` INTEGER NOT NULL,`tag` TEXT NOT NULL UNIQUE)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `emo` (`emo_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,`word` TEXT NOT NULL UNIQUE,`word_line` INTEGER NOT NULL,`word_order` INTEGER NOT NULL,`usage_count` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `emo_tag` (`emo_tag_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,`tag_id` INTEGER NOT NULL,`emo_id` INTEGER NOT NULL,`tag_order` INTEGER NOT NULL,`word_order` INTEGER NOT NULL)");
        // Room reads the hash back from the row with id 42 on later opens to tell whether the
        // file's schema matches this class.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when Room rebuilds the file destructively: all four tables go first, and the
        // builder's callbacks are told only after that.
        _db.execSQL("DROP TABLE IF EXISTS `quickText`");
        _db.execSQL("DROP TABLE IF EXISTS `tag`");
        _db.execSQL("DROP TABLE IF EXISTS `emo`");
        _db.execSQL("DROP TABLE IF EXISTS `emo_tag`");
        // mCallbacks is null when no callback was added to the builder, so each callback loop
        // checks it first.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker set up before the user callbacks
        // run, so a callback that queries through AppDatabase finds it ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room's FTS sync triggers are dropped before any migration runs; none of the four tables
        // here is an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      /**
       * Compares each table's columns (name, type, NOT NULL, primary key) with what the file
       * holds. UNIQUE constraints and AUTOINCREMENT are not part of the comparison.
       */
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The arguments are name, type, NOT NULL, position in the primary key (0 for none),
        // default value and source; for example keyword_id is TEXT, NOT NULL and the first and
        // only key column.
        final HashMap<String, TableInfo.Column> _columnsQuickText = new HashMap<String, TableInfo.Column>(7);
        _columnsQuickText.put("keyword_id", new TableInfo.Column("keyword_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuickText.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuickText.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuickText.put("keyword", new TableInfo.Column("keyword", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuickText.put("have_shortcut", new TableInfo.Column("have_shortcut", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuickText.put("modified_date", new TableInfo.Column("modified_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuickText.put("item_order", new TableInfo.Column("item_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoQuickText = new TableInfo("quickText", _columnsQuickText, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingQuickText = TableInfo.read(_db, "quickText");
        // The first table that differs ends the check, so later tables are not compared; the
        // message names the table and its entity class and shows the expected and found layouts.
        if (! _infoQuickText.equals(_existingQuickText)) {
          return new RoomOpenHelper.ValidationResult(false, "quickText(com.veldaro.room.QuickTextItem).\n"
                  + " Expected:\n" + _infoQuickText + "\n"
                  + " Found:\n" + _existingQuickText);
        }
        final HashMap<String, TableInfo.Column> _columnsTag = new HashMap<String, TableInfo.Column>(3);
        _columnsTag.put("tag_id", new TableInfo.Column("tag_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTag.put("tag_order", new TableInfo.Column("tag_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTag.put("tag", new TableInfo.Column("tag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoTag = new TableInfo("tag", _columnsTag, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingTag = TableInfo.read(_db, "tag");
        if (! _infoTag.equals(_existingTag)) {
          return new RoomOpenHelper.ValidationResult(false, "tag(com.veldaro.room.emoji.TagItem).\n"
                  + " Expected:\n" + _infoTag + "\n"
                  + " Found:\n" + _existingTag);
        }
        final HashMap<String, TableInfo.Column> _columnsEmo = new HashMap<String, TableInfo.Column>(5);
        _columnsEmo.put("emo_id", new TableInfo.Column("emo_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmo.put("word", new TableInfo.Column("word", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmo.put("word_line", new TableInfo.Column("word_line", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmo.put("word_order", new TableInfo.Column("word_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmo.put("usage_count", new TableInfo.Column("usage_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoEmo = new TableInfo("emo", _columnsEmo, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingEmo = TableInfo.read(_db, "emo");
        if (! _infoEmo.equals(_existingEmo)) {
          return new RoomOpenHelper.ValidationResult(false, "emo(com.veldaro.room.emoji.EmoItem).\n"
                  + " Expected:\n" + _infoEmo + "\n"
                  + " Found:\n" + _existingEmo);
        }
        // emo_tag stores tag_id and emo_id as plain INTEGER columns; the empty foreign-key set
        // means the file must hold no foreign keys for this table either.
        final HashMap<String, TableInfo.Column> _columnsEmoTag = new HashMap<String, TableInfo.Column>(5);
        _columnsEmoTag.put("emo_tag_id", new TableInfo.Column("emo_tag_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmoTag.put("tag_id", new TableInfo.Column("tag_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmoTag.put("emo_id", new TableInfo.Column("emo_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmoTag.put("tag_order", new TableInfo.Column("tag_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmoTag.put("word_order", new TableInfo.Column("word_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoEmoTag = new TableInfo("emo_tag", _columnsEmoTag, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingEmoTag = TableInfo.read(_db, "emo_tag");
        if (! _infoEmoTag.equals(_existingEmoTag)) {
          return new RoomOpenHelper.ValidationResult(false, "emo_tag(com.veldaro.room.emoji.EmoTagItem).\n"
                  + " Expected:\n" + _infoEmoTag + "\n"
                  + " Found:\n" + _existingEmoTag);
        }
        // Reached only when all four tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The file name comes from the builder; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Watches the four tables by name, with no shadow or view tables, so writes through any DAO
    // can notify observers of the affected table.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "quickText","tag","emo","emo_tag");
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `quickText`");
      _db.execSQL("DELETE FROM `tag`");
      _db.execSQL("DELETE FROM `emo`");
      _db.execSQL("DELETE FROM `emo_tag`");
      super.setTransactionSuccessful();
    } finally {
      // Closing the transaction in finally rolls back every DELETE if one of them fails. The
      // checkpoint then writes the log back into the main file, and VACUUM runs only outside a
      // transaction because SQLite refuses it inside one.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lists the type converters each DAO needs, keyed by DAO class, so Room can compare them with
    // the converters given to the builder.
    _typeConvertersMap.put(QuickTextDao.class, QuickTextDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TagDao.class, TagDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EmoDao.class, EmoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EmoTagDao.class, EmoTagDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // Empty: this database declares no auto migrations and needs no specs for them.
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return new ArrayList<Migration>();
  }

  @Override
  public QuickTextDao quickTextDao() {
    // Double-checked locking: the first check skips the lock once the DAO exists, and the second
    // check, inside the lock, stops two threads from both building one.
    if (_quickTextDao != null) {
      return _quickTextDao;
    } else {
      synchronized(this) {
        if(_quickTextDao == null) {
          _quickTextDao = new QuickTextDao_Impl(this);
        }
        return _quickTextDao;
      }
    }
  }

  @Override
  public TagDao tagDao() {
    if (_tagDao != null) {
      return _tagDao;
    } else {
      synchronized(this) {
        if(_tagDao == null) {
          _tagDao = new TagDao_Impl(this);
        }
        return _tagDao;
      }
    }
  }

  @Override
  public EmoDao emoDao() {
    if (_emoDao != null) {
      return _emoDao;
    } else {
      synchronized(this) {
        if(_emoDao == null) {
          _emoDao = new EmoDao_Impl(this);
        }
        return _emoDao;
      }
    }
  }

  @Override
  public EmoTagDao emoTagDao() {
    if (_emoTagDao != null) {
      return _emoTagDao;
    } else {
      synchronized(this) {
        if(_emoTagDao == null) {
          _emoTagDao = new EmoTagDao_Impl(this);
        }
        return _emoTagDao;
      }
    }
  }
}
