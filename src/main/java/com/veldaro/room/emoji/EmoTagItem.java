package com.veldaro.room.emoji;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "emo_tag")
public class EmoTagItem {

    /**
     * Leave this at 0 before inserting so the database assigns a new id, because the insert turns
     * 0 into NULL.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "emo_tag_id")
    private int emoTagId;

    @ColumnInfo(name = "tag_id")
    private int tagId;

    @ColumnInfo(name = "emo_id")
    private int emoId;

    @ColumnInfo(name = "tag_order")
    private int tagOrder;

    @ColumnInfo(name = "word_order")
    private int wordOrder;

    public int getEmoTagId() {
        return emoTagId;
    }


    public int getTagId() {
        return tagId;
    }
    
    public int getEmoId() {
        return emoId;
    }
    
    public int getTagOrder() {
        return tagOrder;
    }

    public int getWordOrder() {
        return wordOrder;
    }

    public void setEmoTagId(int emoTagId) {
        this.emoTagId = emoTagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public void setEmoId(int emoId) {
        this.emoId = emoId;
    }

    public void setTagOrder(int tagOrder) {
        this.tagOrder = tagOrder;
    }

    public void setWordOrder(int wordOrder) {
        this.wordOrder = wordOrder;
    }
}
