/*
 * Declares operations on the emo_tag table, whose rows link an emo row to a tag row by their ids.
 * It also declares two searches that join emo, emo_tag and tag, return the emo rows whose tag
 * matches a LIKE pattern, order them by usage count, and cap the count at loadSize.
 */
package com.veldaro.room.emoji;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface EmoTagDao {
    
    @Insert
    void addEmoTag(EmoTagItem emoTagItem);

    @Query("SELECT * FROM emo_tag WHERE tag_id = :tag_id")
    List<EmoTagItem> getEmoByTagId(int tag_id);

    @Query("SELECT * FROM emo_tag Limit 10")
    List<EmoTagItem> getAllEmo();

    @Query("SELECT distinct emo.* from emo , emo_tag, tag WHERE emo.emo_id = emo_tag.emo_id " +
            "AND tag.tag_id = emo_tag.tag_id AND tag.tag LIKE :query ORDER BY emo.usage_count DESC LIMIT :loadSize")
    List<EmoItem> getEmojiItemByTag(String query, int loadSize);

    /**
     * Works like getEmojiItemByTag, except that '!' escapes % and _ in the pattern so they match
     * literally. For example, 'a!_b%' matches tags that begin with "a_b".
     */
    @Query("SELECT distinct emo.* from emo , emo_tag, tag WHERE emo.emo_id = emo_tag.emo_id " +
            "AND tag.tag_id = emo_tag.tag_id AND tag.tag LIKE :query ESCAPE '!' ORDER BY emo.usage_count DESC LIMIT :loadSize")
    List<EmoItem> getEmojiItemByTagWithEscape(String query, int loadSize);
}
