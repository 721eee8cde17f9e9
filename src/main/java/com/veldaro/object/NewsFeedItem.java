/*
 * Holds one news feed entry: an int id plus a title, content, date and link URL kept as strings
 * exactly as set, with no parsing or checks. Fields never set stay 0 or null.
 */
package com.veldaro.object;

public class NewsFeedItem {
    private int mItemId;
    private String mItemTitle, mItemContent,mItemDate,mItemLinkUrl;

    public void setItemId(int itemId){
        mItemId = itemId;
    }

    public int getItemId(){
        return mItemId;
    }

    public void setItemTitle(String title){
        mItemTitle = title;
    }

    public String getItemTitle(){
        return mItemTitle;
    }

    public void setItemContent(String content){
        mItemContent = content;
    }

    public String getItemContent(){
        return mItemContent;
    }

    public void setItemDate(String date){
        mItemDate = date;
    }

    public String getItemDate(){
        return mItemDate;
    }

    public void setItemLinkUrl(String linkUrl){
        mItemLinkUrl = linkUrl;
    }
    public String getItemLinkUrl(){ return mItemLinkUrl;}
}
