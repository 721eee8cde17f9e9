package com.veldaro.room.emoji;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "tag")
public class TagItem {

    /**
     * Leave this at 0 before inserting so the database assigns the id, since the insert turns 0
     * into NULL.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "tag_id")
    private int tagId;

    @ColumnInfo(name = "tag")
    private String tag;

    @ColumnInfo(name = "tag_order")
    private int tagOrder;

    public int getTagId() {
        return tagId;
    }


    public String getTag() {
        return tag;
    }

    public int getTagOrder() {
        return tagOrder;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTagOrder(int tagOrder) {
        this.tagOrder = tagOrder;
    }
}
