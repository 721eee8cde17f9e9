package com.veldaro.room.emoji;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "emo")
public class EmoItem {

    /**
     * Leave this at 0 before inserting so the database assigns the id, because the insert
     * statement turns 0 into NULL. After a lookup it holds the stored id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "emo_id")
    private int emoId;

    @ColumnInfo(name = "word")
    private String word;

    @ColumnInfo(name = "word_line")
    private int wordLine;

    @ColumnInfo(name = "word_order")
    private int wordOrder;

    @ColumnInfo(name = "usage_count")
    private int usageCount;

    public int getEmoId() {
        return emoId;
    }

    public String getWord() {
        return word;
    }

    public int getWordLine() {
        return wordLine;
    }

    public int getWordOrder() {
        return wordOrder;
    }

    public int getUsageCount() {
        return usageCount;
    }

    public void setEmoId(int emoId) {
        this.emoId = emoId;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setWordLine(int wordLine) {
        this.wordLine = wordLine;
    }

    public void setWordOrder(int wordOrder) {
        this.wordOrder = wordOrder;
    }

    public void setUsageCount(int usageCount) {
        this.usageCount = usageCount;
    }
}
