/*
 * Implements TagDao on the RoomDatabase held in __db. addTag binds a TagItem into a reusable
 * INSERT statement and runs it in a transaction. The search binds its three arguments, runs the
 * query inside its own transaction, and maps each row into a TagItem. The cursor and the query are
 * released in an inner finally, before the transaction ends in the outer one.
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
public final class TagDao_Impl implements TagDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TagItem> __insertionAdapterOfTagItem;

  public TagDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTagItem = new EntityInsertionAdapter<TagItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) makes a tagId of 0 insert as NULL, so SQLite picks a new id. Any other id
        // is kept, and a duplicate aborts the insert.
        return "INSERT OR ABORT INTO `tag` (`tag_id`,`tag`,`tag_order`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TagItem value) {
        stmt.bindLong(1, value.getTagId());
        // A null tag is bound as SQL NULL, because bindString rejects null.
        if (value.getTag() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTag());
        }
        stmt.bindLong(3, value.getTagOrder());
      }
    };
  }

  @Override
  public void addTag(final TagItem tagItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTagItem.insert(tagItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TagItem> getTagIdByTagWithLimit(final String query, final int tagLength,
      final int loadSize) {
    // Both conditions must hold. For example, with pattern 'sm%' and tagLength 3, "smile" is kept
    // but "sm" is dropped because its LENGTH is 2. LIMIT then caps the number of rows returned.
    final String _sql = "SELECT * FROM tag WHERE tag LIKE ? AND LENGTH(tag) >= ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // Arguments are bound in placeholder order: 1 is the pattern, 2 the minimum length, 3 the row
    // cap.
    _argIndex = 2;
    _statement.bindLong(_argIndex, tagLength);
    _argIndex = 3;
    _statement.bindLong(_argIndex, loadSize);
    __db.assertNotSuspendingTransaction();
    // The read runs inside a transaction. setTransactionSuccessful is reached only after every row
    // has been mapped, so an exception during mapping ends the transaction without marking it
    // successful.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
        final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
        final int _cursorIndexOfTagOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_order");
        // When nothing matches, the method returns an empty list rather than null.
        final List<TagItem> _result = new ArrayList<TagItem>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final TagItem _item;
          _item = new TagItem();
          final int _tmpTagId;
          _tmpTagId = _cursor.getInt(_cursorIndexOfTagId);
          _item.setTagId(_tmpTagId);
          final String _tmpTag;
          // A NULL tag column becomes a Java null instead of being read with getString.
          if (_cursor.isNull(_cursorIndexOfTag)) {
            _tmpTag = null;
          } else {
            _tmpTag = _cursor.getString(_cursorIndexOfTag);
          }
          _item.setTag(_tmpTag);
          final int _tmpTagOrder;
          _tmpTagOrder = _cursor.getInt(_cursorIndexOfTagOrder);
          _item.setTagOrder(_tmpTagOrder);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * No type converters are needed, because the tag columns are only ints and a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
