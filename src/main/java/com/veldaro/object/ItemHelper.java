/*
 * Holds one listed item's id, title, content, date and link URL as plain values, with a getter and
 * setter for each. The date and the link are kept as unparsed strings.
 */
package com.veldaro.object;

public class ItemHelper {
	private  String mItemTitle;
	private int mItemId;
	private String mItemContent;
	private String mItemDate;
	private String mItemLinkUrl;
	
	public void setItemId(int pItemResId){
		mItemId = pItemResId;
	}
	
	public int getItemId(){
		return mItemId;
	}
	
	public void setItemTitle(String pItemTitle){
		mItemTitle = pItemTitle;
	}
	
	public String getItemTitle(){
		return mItemTitle;
	}
	
	public void setItemContent(String pItemContent){
		mItemContent = pItemContent;
	}
	
	public String getItemContent(){
		return mItemContent;
	}
	
	public void setItemDate(String pItemDate){
		mItemDate = pItemDate;
	}
	
	public String getItemDate(){
		return mItemDate;
	}
	
	public void setItemLinkUrl(String pItemLinkUrl){
		mItemLinkUrl = pItemLinkUrl;
	}
	
	public String getItemLinkUrl(){
		return mItemLinkUrl;
	}
}
