/*
 * Declares inserting a tag row, and a search that returns tag rows matching a LIKE pattern and a
 * minimum length, up to a count.
 */
package com.veldaro.room.emoji;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface TagDao {

    @Insert
    void addTag(TagItem tagItem);

    @Query("SELECT * FROM tag WHERE tag LIKE :query AND LENGTH(tag) >= :tagLength LIMIT :loadSize")
    List<TagItem> getTagIdByTagWithLimit(String query, int tagLength, int loadSize);


}
