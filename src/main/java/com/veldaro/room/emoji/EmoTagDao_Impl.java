/*
 * Implements EmoTagDao on the RoomDatabase held in __db. addEmoTag binds an EmoTagItem into a
 * reusable INSERT statement set up in the constructor, and runs it inside a transaction. Each
 * query acquires a pooled RoomSQLiteQuery and binds its arguments in placeholder order. It then
 * looks up column indexes once by name, maps every cursor row into a new object, and in finally
 * blocks closes the cursor and releases the query. The two tag searches map their rows to EmoItem
 * rather than EmoTagItem, since they select only emo columns.
 */
package com.veldaro.room.emoji;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class EmoTagDao_Impl implements EmoTagDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<EmoTagItem> __insertionAdapterOfEmoTagItem;

  public EmoTagDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEmoTagItem = new EntityInsertionAdapter<EmoTagItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an emo_tag_id of 0 into NULL, so SQLite assigns a new id. tag_id and
        // emo_id are stored exactly as given, and the statement does not check them against the
        // tag or emo tables.
        return "INSERT OR ABORT INTO `emo_tag` (`emo_tag_id`,`tag_id`,`emo_id`,`tag_order`,`word_order`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EmoTagItem value) {
        // All five values are ints, so no null branch is needed. The positions follow the column
        // list in the INSERT text.
        stmt.bindLong(1, value.getEmoTagId());
        stmt.bindLong(2, value.getTagId());
        stmt.bindLong(3, value.getEmoId());
        stmt.bindLong(4, value.getTagOrder());
        stmt.bindLong(5, value.getWordOrder());
      }
    };
  }

  @Override
  public void addEmoTag(final EmoTagItem emoTagItem) {
    // This throws inside a suspending transaction. The row is committed only when
    // setTransactionSuccessful runs; if the insert throws, endTransaction rolls it back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEmoTagItem.insert(emoTagItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<EmoTagItem> getEmoByTagId(final int tag_id) {
    final String _sql = "SELECT * FROM emo_tag WHERE tag_id = ?";
    // One bind argument is used: the tag id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tag_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEmoTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "emo_tag_id");
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
      final int _cursorIndexOfEmoId = CursorUtil.getColumnIndexOrThrow(_cursor, "emo_id");
      final int _cursorIndexOfTagOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_order");
      final int _cursorIndexOfWordOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "word_order");
      // The list capacity is presized from the row count. moveToNext starts before the first row,
      // so every row is visited once. When no row matches, the method returns an empty list, not
      // null.
      final List<EmoTagItem> _result = new ArrayList<EmoTagItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EmoTagItem _item;
        _item = new EmoTagItem();
        final int _tmpEmoTagId;
        _tmpEmoTagId = _cursor.getInt(_cursorIndexOfEmoTagId);
        _item.setEmoTagId(_tmpEmoTagId);
        final int _tmpTagId;
        _tmpTagId = _cursor.getInt(_cursorIndexOfTagId);
        _item.setTagId(_tmpTagId);
        final int _tmpEmoId;
        _tmpEmoId = _cursor.getInt(_cursorIndexOfEmoId);
        _item.setEmoId(_tmpEmoId);
        final int _tmpTagOrder;
        _tmpTagOrder = _cursor.getInt(_cursorIndexOfTagOrder);
        _item.setTagOrder(_tmpTagOrder);
        final int _tmpWordOrder;
        _tmpWordOrder = _cursor.getInt(_cursorIndexOfWordOrder);
        _item.setWordOrder(_tmpWordOrder);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EmoTagItem> getAllEmo() {
    final String _sql = "SELECT * FROM emo_tag Limit 10";
    // No bind arguments are needed. LIMIT 10 returns at most ten rows, and since the query has no
    // ORDER BY, SQLite decides which ten.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEmoTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "emo_tag_id");
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
      final int _cursorIndexOfEmoId = CursorUtil.getColumnIndexOrThrow(_cursor, "emo_id");
      final int _cursorIndexOfTagOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_order");
      final int _cursorIndexOfWordOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "word_order");
      final List<EmoTagItem> _result = new ArrayList<EmoTagItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EmoTagItem _item;
        _item = new EmoTagItem();
        final int _tmpEmoTagId;
        _tmpEmoTagId = _cursor.getInt(_cursorIndexOfEmoTagId);
        _item.setEmoTagId(_tmpEmoTagId);
        final int _tmpTagId;
        _tmpTagId = _cursor.getInt(_cursorIndexOfTagId);
        _item.setTagId(_tmpTagId);
        final int _tmpEmoId;
        _tmpEmoId = _cursor.getInt(_cursorIndexOfEmoId);
        _item.setEmoId(_tmpEmoId);
        final int _tmpTagOrder;
        _tmpTagOrder = _cursor.getInt(_cursorIndexOfTagOrder);
        _item.setTagOrder(_tmpTagOrder);
        final int _tmpWordOrder;
        _tmpWordOrder = _cursor.getInt(_cursorIndexOfWordOrder);
        _item.setWordOrder(_tmpWordOrder);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EmoItem> getEmojiItemByTag(final String query, final int loadSize) {
    // DISTINCT makes an emo row linked to several matching tags appear only once. For example,
    // with pattern 'happ%', an emo tagged both "happy" and "happiness" is returned once. The rows
    // come back most-used first, at most loadSize of them.
    final String _sql = "SELECT distinct emo.* from emo , emo_tag, tag WHERE emo.emo_id = emo_tag.emo_id AND tag.tag_id = emo_tag.tag_id AND tag.tag LIKE ? ORDER BY emo.usage_count DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null query is bound as NULL. Because LIKE NULL is never true, that case returns an empty
    // list.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 2;
    // loadSize becomes the LIMIT. In SQLite a value of 0 returns no rows, and a negative value
    // removes the cap.
    _statement.bindLong(_argIndex, loadSize);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The query selects emo.*, so these names are emo's columns and match EmoItem's fields.
      final int _cursorIndexOfEmoId = CursorUtil.getColumnIndexOrThrow(_cursor, "emo_id");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfWordLine = CursorUtil.getColumnIndexOrThrow(_cursor, "word_line");
      final int _cursorIndexOfWordOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "word_order");
      final int _cursorIndexOfUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "usage_count");
      final List<EmoItem> _result = new ArrayList<EmoItem>(_cursor.getCount());
      // Each row becomes a new EmoItem, in the usage_count order that the query produced.
      while(_cursor.moveToNext()) {
        final EmoItem _item;
        _item = new EmoItem();
        final int _tmpEmoId;
        _tmpEmoId = _cursor.getInt(_cursorIndexOfEmoId);
        _item.setEmoId(_tmpEmoId);
        final String _tmpWord;
        // The word column may be NULL. It is read as a Java null, so getString is not called on
        // it.
        if (_cursor.isNull(_cursorIndexOfWord)) {
          _tmpWord = null;
        } else {
          _tmpWord = _cursor.getString(_cursorIndexOfWord);
        }
        _item.setWord(_tmpWord);
        final int _tmpWordLine;
        _tmpWordLine = _cursor.getInt(_cursorIndexOfWordLine);
        _item.setWordLine(_tmpWordLine);
        final int _tmpWordOrder;
        _tmpWordOrder = _cursor.getInt(_cursorIndexOfWordOrder);
        _item.setWordOrder(_tmpWordOrder);
        final int _tmpUsageCount;
        _tmpUsageCount = _cursor.getInt(_cursorIndexOfUsageCount);
        _item.setUsageCount(_tmpUsageCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EmoItem> getEmojiItemByTagWithEscape(final String query, final int loadSize) {
    // The text is the same as in getEmojiItemByTag except for ESCAPE '!'. Binding, mapping and
    // cleanup follow the same steps.
    final String _sql = "SELECT distinct emo.* from emo , emo_tag, tag WHERE emo.emo_id = emo_tag.emo_id AND tag.tag_id = emo_tag.tag_id AND tag.tag LIKE ? ESCAPE '!' ORDER BY emo.usage_count DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // As in the unescaped search, a null pattern matches nothing and yields an empty list.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, loadSize);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfEmoId = CursorUtil.getColumnIndexOrThrow(_cursor, "emo_id");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfWordLine = CursorUtil.getColumnIndexOrThrow(_cursor, "word_line");
      final int _cursorIndexOfWordOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "word_order");
      final int _cursorIndexOfUsageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "usage_count");
      final List<EmoItem> _result = new ArrayList<EmoItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EmoItem _item;
        _item = new EmoItem();
        final int _tmpEmoId;
        _tmpEmoId = _cursor.getInt(_cursorIndexOfEmoId);
        _item.setEmoId(_tmpEmoId);
        final String _tmpWord;
        if (_cursor.isNull(_cursorIndexOfWord)) {
          _tmpWord = null;
        } else {
          _tmpWord = _cursor.getString(_cursorIndexOfWord);
        }
        _item.setWord(_tmpWord);
        final int _tmpWordLine;
        _tmpWordLine = _cursor.getInt(_cursorIndexOfWordLine);
        _item.setWordLine(_tmpWordLine);
        final int _tmpWordOrder;
        _tmpWordOrder = _cursor.getInt(_cursorIndexOfWordOrder);
        _item.setWordOrder(_tmpWordOrder);
        final int _tmpUsageCount;
        _tmpUsageCount = _cursor.getInt(_cursorIndexOfUsageCount);
        _item.setUsageCount(_tmpUsageCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed, because every column used here is an int or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
