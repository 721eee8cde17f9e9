/*
 * Implements QuickTextDao on Room for the quickText table. Whole QuickTextItem rows are inserted,
 * deleted and updated through entity adapters, the two fixed DELETE statements run through shared
 * statements, and reads go through pooled RoomSQLiteQuery objects. Every write runs in its own
 * transaction on the RoomDatabase in __db, and that transaction commits only when the statement
 * returns without throwing. Entity reads all go through queryQuickTextItems, which maps cursor
 * columns by name onto new QuickTextItem objects, and the two shortcut searches go through
 * queryStrings. Each acquired statement, query and cursor is released or closed in a finally
 * block, so pooled objects go back even when a query throws.
 */
package com.veldaro.room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class QuickTextDao_Impl implements QuickTextDao {
  /**
   * Shared by every adapter, shared statement and query below; each one compiles and runs its SQL
   * against this database.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<QuickTextItem> __insertionAdapterOfQuickTextItem;

  private final EntityDeletionOrUpdateAdapter<QuickTextItem> __deletionAdapterOfQuickTextItem;

  private final EntityDeletionOrUpdateAdapter<QuickTextItem> __updateAdapterOfQuickTextItem;

  /**
   * One compiled DELETE by keyword_id, which removeQuickTextItem acquires and releases. Unlike the
   * deletion adapter, it takes a bare id rather than an item.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveQuickTextItem;

  private final SharedSQLiteStatement __preparedStmtOfClearAllQuickText;

  public QuickTextDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR ABORT makes an existing keyword_id fail the insert, and the exception reaches the
    // caller.
    this.__insertionAdapterOfQuickTextItem = new EntityInsertionAdapter<QuickTextItem>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `quickText` (`keyword_id`,`title`,`content`,`keyword`,`have_shortcut`,`modified_date`,`item_order`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuickTextItem value) {
        bindQuickTextItem(stmt, value);
      }
    };
    this.__deletionAdapterOfQuickTextItem = new EntityDeletionOrUpdateAdapter<QuickTextItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `quickText` WHERE `keyword_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuickTextItem value) {
        // Only the key is bound, so the other fields of the item play no part in which row is
        // deleted. An id with no row deletes nothing.
        if (value.getQuickTextId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getQuickTextId());
        }
      }
    };
    // The row is found by its current keyword_id, which is also written back unchanged.
    this.__updateAdapterOfQuickTextItem = new EntityDeletionOrUpdateAdapter<QuickTextItem>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `quickText` SET `keyword_id` = ?,`title` = ?,`content` = ?,`keyword` = ?,`have_shortcut` = ?,`modified_date` = ?,`item_order` = ? WHERE `keyword_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, QuickTextItem value) {
        bindQuickTextItem(stmt, value);
        // Parameter 8 is the WHERE key, bound after the seven SET values. It repeats parameter 1,
        // so an update never moves a row to a new id, and an id with no row changes nothing.
        if (value.getQuickTextId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getQuickTextId());
        }
      }
    };
    this.__preparedStmtOfRemoveQuickTextItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM quickText WHERE  keyword_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllQuickText = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM quickText";
        return _query;
      }
    };
  }

  /**
   * Binds the seven columns in table order to parameters 1 to 7. Null strings are bound as SQL
   * NULL, and have_shortcut as 1 or 0.
   */
  private static void bindQuickTextItem(SupportSQLiteStatement stmt, QuickTextItem value) {
    if (value.getQuickTextId() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getQuickTextId());
    }
    if (value.getTitle() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getTitle());
    }
    if (value.getContent() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getContent());
    }
    if (value.getShortcut() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getShortcut());
    }
    // SQLite has no boolean type, so the flag is stored as an integer; queryQuickTextItems reads
    // any nonzero value back as true.
    final int _tmp = value.isHaveShortcut() ? 1 : 0;
    stmt.bindLong(5, _tmp);
    if (value.getModifiedDate() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getModifiedDate());
    }
    // item_order is a primitive int, so it is never NULL and needs no null branch.
    stmt.bindLong(7, value.getItemOrder());
  }

  @Override
  public void addQuickText(final QuickTextItem quickTextItem) {
    // Room's check that this blocking call is not made from a coroutine context inherited from a
    // suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
      // rolls the transaction back.
      __insertionAdapterOfQuickTextItem.insert(quickTextItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteQuickText(final QuickTextItem quickTextItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE for this one item and returns the number of rows removed, which
      // this method ignores.
      __deletionAdapterOfQuickTextItem.handle(quickTextItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateQuickText(final QuickTextItem quickTextItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same transaction pattern as the insert. The affected-row count from handle is ignored, so
      // a missing row goes unnoticed.
      __updateAdapterOfQuickTextItem.handle(quickTextItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeQuickTextItem(final String quickTextId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction starts. It is released in
    // finally after the transaction ends, so the next caller can reuse the same compiled
    // statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveQuickTextItem.acquire();
    int _argIndex = 1;
    if (quickTextId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, quickTextId);
    }
    __db.beginTransaction();
    try {
      // Deletes at most one row, because keyword_id is the primary key; an unknown id deletes
      // nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveQuickTextItem.release(_stmt);
    }
  }

  @Override
  public void clearAllQuickText() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllQuickText.acquire();
    __db.beginTransaction();
    try {
      // With no WHERE clause this removes every row, while the table itself stays.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAllQuickText.release(_stmt);
    }
  }

  @Override
  public List<QuickTextItem> getAllQuickText() {
    final String _sql = "SELECT * FROM quickText";
    // Takes no arguments and has no ORDER BY, so rows come back in whatever order SQLite reads
    // them.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return queryQuickTextItems(_statement);
  }

  @Override
  public QuickTextItem getQuickTextItemById(final String quickTextId) {
    // keyword_id is the primary key, so at most one row matches and the ORDER BY has nothing to
    // sort.
    final String _sql = "SELECT * FROM quickText WHERE keyword_id = ? ORDER BY keyword_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (quickTextId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, quickTextId);
    }
    final List<QuickTextItem> _result = queryQuickTextItems(_statement);
    // No matching row gives null.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<QuickTextItem> searchByKeyword(final String keyword) {
    // Matches the text anywhere in the stored keyword (SQLite's LIKE ignores ASCII case). Results
    // sort prefix matches first, then by keyword, then newest modified_date first, since the
    // stored date format sorts as text in time order. For "ap", "apple" ranks 0 and "snap" ranks
    // 1, so "apple" comes first.
    final String _sql = "SELECT * FROM quickText WHERE keyword LIKE  '%' || ? || '%' ORDER BY CASE WHEN keyword LIKE  ? || '%' THEN 0 ELSE 1 END, keyword ASC, modified_date DESC";
    // :keyword appears twice in the query, so it is bound to both parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    bindKeyword(_statement, keyword, 2);
    return queryQuickTextItems(_statement);
  }

  @Override
  public List<String> searchShortcutKeyword(final String keyword) {
    // Builds one suggestion per distinct keyword: the typed text, followed by the rest of the
    // keyword in upper case, starting after as many characters as were typed. Typing "he" against
    // "hello" gives "he" plus "LLO", which is "heLLO". The outer WHERE keeps only suggestions that
    // differ from the stored keyword.
    final String _sql = "SELECT modifiedKeyword FROM (SELECT DISTINCT keyword, ? || SUBSTR(UPPER(keyword), Length(?) + 1) as modifiedKeyword FROM quickText  WHERE modifiedKeyword LIKE ? || '%' ORDER BY keyword ASC) as data WHERE keyword != modifiedKeyword";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // All three parameters take the same text: the prefix, the argument to Length, and the LIKE
    // pattern.
    bindKeyword(_statement, keyword, 3);
    return queryStrings(_statement);
  }

  @Override
  public List<String> searchShortcutKeywordCaptial(final String keyword) {
    // Rewrites each distinct keyword with its first character in upper case and the rest in lower
    // case, so "hELLO" becomes "Hello". The outer WHERE drops keywords that already have that
    // form. Because LIKE ignores ASCII case, typing "he" still matches "Hello".
    final String _sql = "SELECT modifiedKeyword FROM (SELECT DISTINCT keyword, SUBSTR(UPPER(keyword), 1, 1) || SUBSTR(LOWER(keyword), 1+1) as modifiedKeyword FROM quickText  WHERE modifiedKeyword LIKE ? || '%' ORDER BY keyword ASC) as data WHERE keyword != modifiedKeyword";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    bindKeyword(_statement, keyword, 1);
    return queryStrings(_statement);
  }

  @Override
  public int getItemCount() {
    // count(keyword_id) skips NULLs, but keyword_id is a non-null primary key, so the result
    // equals the row count.
    final String _sql = "SELECT count(keyword_id) FROM quickText";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // A count query yields one row; the 0 branch covers a cursor that has none.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query to RoomSQLiteQuery's pool once the cursor is closed; it must not be used
      // after this.
      _statement.release();
    }
  }

  /**
   * Binds the same keyword to parameters 1 to count.
   */
  private static void bindKeyword(RoomSQLiteQuery statement, String keyword, int count) {
    // Parameters are 1-based, as in SQLite, and a count of 0 binds nothing.
    for (int _argIndex = 1; _argIndex <= count; _argIndex++) {
      if (keyword == null) {
        statement.bindNull(_argIndex);
      } else {
        statement.bindString(_argIndex, keyword);
      }
    }
  }

  private List<QuickTextItem> queryQuickTextItems(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the column order of SELECT * does not matter. A missing
      // column throws.
      final int _cursorIndexOfQuickTextId = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfShortcut = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
      final int _cursorIndexOfHaveShortcut = CursorUtil.getColumnIndexOrThrow(_cursor, "have_shortcut");
      final int _cursorIndexOfModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_date");
      final int _cursorIndexOfItemOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "item_order");
      // getCount sizes the list up front. The cursor starts before the first row, so moveToNext
      // visits each row once.
      final List<QuickTextItem> _result = new ArrayList<QuickTextItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final QuickTextItem _item;
        _item = new QuickTextItem();
        _item.setQuickTextId(_cursor.isNull(_cursorIndexOfQuickTextId) ? null : _cursor.getString(_cursorIndexOfQuickTextId));
        _item.setTitle(_cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle));
        _item.setContent(_cursor.isNull(_cursorIndexOfContent) ? null : _cursor.getString(_cursorIndexOfContent));
        _item.setShortcut(_cursor.isNull(_cursorIndexOfShortcut) ? null : _cursor.getString(_cursorIndexOfShortcut));
        // Any nonzero have_shortcut becomes true, the reverse of the 1 or 0 written by
        // bindQuickTextItem.
        final int _tmp = _cursor.getInt(_cursorIndexOfHaveShortcut);
        _item.setHaveShortcut(_tmp != 0);
        _item.setModifiedDate(_cursor.isNull(_cursorIndexOfModifiedDate) ? null : _cursor.getString(_cursorIndexOfModifiedDate));
        _item.setItemOrder(_cursor.getInt(_cursorIndexOfItemOrder));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Closing the cursor before releasing the query keeps the pooled query unused while rows may
      // still be read.
      _statement.release();
    }
  }

  private List<String> queryStrings(RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Reads only column 0, the single modifiedKeyword column that both shortcut queries select.
      // A NULL value goes into the list as null.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Room asks for this list; this DAO uses no type converters, so it is empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
