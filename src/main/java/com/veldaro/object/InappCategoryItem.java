/*
 * Holds a store category's index, name and display order, all of which are nullable boxed or
 * reference values set through plain accessors.
 */
package com.veldaro.object;

public class InappCategoryItem {
	Integer mCategoryIndex;
	String mCategoryName;
	Integer mDisplayOrder;

	public Integer getCategoryIndex() {
		return mCategoryIndex;
	}

	public void setCategoryIndex(Integer mCategoryIndex) {
		this.mCategoryIndex = mCategoryIndex;
	}

	public String getCategoryName() {
		return mCategoryName;
	}

	public void setCategoryName(String mCategoryName) {
		this.mCategoryName = mCategoryName;
	}

	public Integer getDisplayOrder() {
		return mDisplayOrder;
	}

	public void setDisplayOrder(Integer mDisplayOrder) {
		this.mDisplayOrder = mDisplayOrder;
	}

}
