package com.veldaro.room;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One saved quick text. The shortcut is stored in the keyword column, which the keyboard's
 * suggestion and search queries in QuickTextDao match against.
 */
@Entity(tableName = "quickText")
public class QuickTextItem {

    /**
     * A random UUID for texts added on the device, or the server's quicktext_id.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "keyword_id")
    private String quickTextId;

    @ColumnInfo(name = "title")
    private String title;

    @ColumnInfo(name = "content")
    private String content;

    @ColumnInfo(name = "keyword")
    private String shortcut;

    @ColumnInfo(name = "have_shortcut")
    private boolean haveShortcut;

    /**
     * "yyyy-MM-dd HH:mm:ss", as sent to and read from the server.
     */
    @ColumnInfo(name = "modified_date")
    private String modifiedDate;

    /**
     * 1-based position in the user's list.
     */
    @ColumnInfo(name = "item_order")
    private int itemOrder;

    @NonNull
    public String getQuickTextId() {
        return quickTextId;
    }

    public void setQuickTextId(@NonNull String quickTextId) {
        this.quickTextId = quickTextId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShortcut() {
        return shortcut;
    }

    public void setShortcut(String shortcut) {
        this.shortcut = shortcut;
    }

    public boolean isHaveShortcut() {
        return haveShortcut;
    }

    public void setHaveShortcut(boolean haveShortcut) {
        this.haveShortcut = haveShortcut;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public int getItemOrder() {
        return itemOrder;
    }

    public void setItemOrder(int itemOrder) {
        this.itemOrder = itemOrder;
    }
}
