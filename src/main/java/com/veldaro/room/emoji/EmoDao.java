/*
 * Declares the Room operations on the emo table: inserting one EmoItem row, and looking up either
 * a whole row or just its word by id.
 */
package com.veldaro.room.emoji;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

@Dao
public interface EmoDao {

    @Insert
    void addEmojiText(EmoItem emoItem);

    @Query("SELECT word FROM emo WHERE emo_id = :emo_id LIMIT 20")
    public String getEmoWordById(int emo_id);

    @Query("SELECT * FROM emo WHERE emo_id = :emo_id LIMIT 20")
    public EmoItem getEmoById(int emo_id);
}
