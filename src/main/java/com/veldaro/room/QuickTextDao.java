/*
 * Defines Room queries over the quickText table for adding, looking up, updating and deleting
 * quick-text entries, and for suggesting keywords. The search query ranks prefix matches ahead of
 * other substring matches. The two shortcut queries return rewritten keywords whose case differs
 * from the stored ones.
 */
package com.veldaro.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface QuickTextDao {

    /**
     * ABORT makes a primary-key or unique-key clash throw SQLiteConstraintException and roll back
     * that statement.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void addQuickText(QuickTextItem quickTextItem);

    @Query("SELECT * FROM quickText")
    List<QuickTextItem> getAllQuickText();


    /**
     * Returns null when no row matches.
     */
    @Query("SELECT * FROM quickText WHERE keyword_id = :quickTextId ORDER BY keyword_id DESC")
    QuickTextItem getQuickTextItemById(String quickTextId);

    @Query("DELETE FROM quickText WHERE  keyword_id = :quickTextId")
    void removeQuickTextItem(String quickTextId);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void updateQuickText(QuickTextItem quickTextItem);

    @Delete
    void deleteQuickText(QuickTextItem quickTextItem);

    /**
     * SQLite's LIKE ignores ASCII case, and any % or _ in the keyword acts as a wildcard. For
     * keyword 'he', 'hello' ranks 0 and 'the' ranks 1, so 'hello' comes first; ties sort
     * alphabetically, then by most recent modified_date.
     */
    @Query("SELECT * FROM quickText WHERE keyword LIKE  '%' || :keyword || '%' ORDER BY CASE WHEN keyword LIKE  :keyword || '%' THEN 0 ELSE 1 END, keyword ASC, modified_date DESC")
    List<QuickTextItem> searchByKeyword(String keyword);

    /**
     * Keeps the typed prefix and upper-cases the rest: for keyword 'he' and stored 'hello',
     * modifiedKeyword is 'heLLO'. Rows whose rewrite equals the stored keyword are dropped.
     */
    @Query("SELECT modifiedKeyword FROM (SELECT DISTINCT keyword, :keyword || SUBSTR(UPPER(keyword), Length(:keyword) + 1) as modifiedKeyword FROM quickText  WHERE modifiedKeyword LIKE :keyword || '%' ORDER BY keyword ASC) as data WHERE keyword != modifiedKeyword")
    List<String> searchShortcutKeyword(String keyword);

    /**
     * Capitalizes only the first letter, so stored 'hello' becomes 'Hello' and is returned when it
     * starts with the typed keyword. Keywords already in that form equal their rewrite and are
     * dropped.
     */
    @Query("SELECT modifiedKeyword FROM (SELECT DISTINCT keyword, SUBSTR(UPPER(keyword), 1, 1) || SUBSTR(LOWER(keyword), 1+1) as modifiedKeyword FROM quickText  WHERE modifiedKeyword LIKE :keyword || '%' ORDER BY keyword ASC) as data WHERE keyword != modifiedKeyword")
    List<String> searchShortcutKeywordCaptial(String keyword);

    @Query("DELETE FROM quickText")
    void clearAllQuickText();

    /**
     * count over a column skips rows where keyword_id is null.
     */
    @Query("SELECT count(keyword_id) FROM quickText")
    int getItemCount();

}
