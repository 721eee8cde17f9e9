/*
 * Implements EmoDao on a RoomDatabase that every method reaches through the shared __db field.
 * Inserts go through one insertion adapter, built in the constructor and kept for the DAO's
 * lifetime, which supplies the INSERT text and binds an EmoItem's fields to its placeholders.
 * addEmojiText runs that insert inside a transaction. The two lookups each bind the id into a
 * pooled query, read at most the first cursor row, and then close the cursor and release the query
 * in finally blocks, so both happen even when reading throws.
 */
package com.veldaro.room.emoji;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class EmoDao_Impl implements EmoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EmoItem> __insertionAdapterOfEmoItem;

  public EmoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEmoItem = new EntityInsertionAdapter<EmoItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an emo_id of 0 into NULL, so SQLite assigns a fresh autoincremented
        // id. For example, emoId 0 gets a new id, while emoId 7 is inserted as 7, and if id 7
        // already exists the insert aborts with a constraint error because of OR ABORT.
        return "INSERT OR ABORT INTO `emo` (`emo_id`,`word`,`word_line`,`word_order`,`usage_count`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EmoItem value) {
        // Bind positions 1 to 5 must follow the column order in the INSERT text above.
        stmt.bindLong(1, value.getEmoId());
        // A null word is bound as SQL NULL, because bindString does not accept null.
        if (value.getWord() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWord());
        }
        stmt.bindLong(3, value.getWordLine());
        stmt.bindLong(4, value.getWordOrder());
        stmt.bindLong(5, value.getUsageCount());
      }
    };
  }

  @Override
  public void addEmojiText(final EmoItem emoItem) {
    // This throws if called from within a suspending transaction. The insert commits only if
    // setTransactionSuccessful is reached; if insert throws, endTransaction in the finally block
    // rolls it back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEmoItem.insert(emoItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public String getEmoWordById(final int emo_id) {
    final String _sql = "SELECT word FROM emo WHERE emo_id = ? LIMIT 20";
    // This acquires a pooled query sized for one bind argument. It has to be released in the
    // finally block so it returns to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, emo_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // Only the first row is read. The method returns null both when no row has this id and when
      // the row's word is NULL, so callers cannot tell these two cases apart.
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public EmoItem getEmoById(final int emo_id) {
    final String _sql = "SELECT * FROM emo WHERE emo_id = ? LIMIT 20";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, emo_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before reading. A missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfEmoId = CursorUtil.getColumnIndexOrThrow(_cursor, "emo_id");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfWordLine = CursorUtil.getColumnIndexOrThrow(_cursor, "word_line");
      final int _cursorIndexOfWordOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "word_order");
      final int _cursorIndexOfUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "usage_count");
      final EmoItem _result;
      // Only the first row is mapped into a new EmoItem. When no row matches, the method returns
      // null rather than an empty object.
      if(_cursor.moveToFirst()) {
        _result = new EmoItem();
        final int _tmpEmoId;
        _tmpEmoId = _cursor.getInt(_cursorIndexOfEmoId);
        _result.setEmoId(_tmpEmoId);
        final String _tmpWord;
        if (_cursor.isNull(_cursorIndexOfWord)) {
          _tmpWord = null;
        } else {
          _tmpWord = _cursor.getString(_cursorIndexOfWord);
        }
        _result.setWord(_tmpWord);
        final int _tmpWordLine;
        _tmpWordLine = _cursor.getInt(_cursorIndexOfWordLine);
        _result.setWordLine(_tmpWordLine);
        final int _tmpWordOrder;
        _tmpWordOrder = _cursor.getInt(_cursorIndexOfWordOrder);
        _result.setWordOrder(_tmpWordOrder);
        final int _tmpUsageCount;
        _tmpUsageCount = _cursor.getInt(_cursorIndexOfUsageCount);
        _result.setUsageCount(_tmpUsageCount);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports that none of these queries needs a type converter, because every column maps to an int
   * or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
