/*
 * Extends the in-app item detail with what a store preview needs: an id, category, product id,
 * price, type, visibility, intro and promo offers, and purchase flags. isInList finds the entry in
 * a list that has the same item id.
 */
package com.veldaro.object;

import java.util.ArrayList;
import java.util.List;

public class InAppPreviewItem extends InAppItemDetail {
	private int mItemId;
	/**
	 * Both intro-offer fields start as empty objects, so their getters return non-null until null
	 * is set.
	 */
	private InAppItemDetail passedIntroOffer = new InAppItemDetail();
	private IntroOfferItemDetail introOfferDetail = new IntroOfferItemDetail();
	private ArrayList<OfferItemDetail> promoOfferItems;
	private int mCategoryIndex;
	private String mProductId;
	/**
	 * The price, type and visibility are boxed and start null, so unboxing them before they are
	 * set throws NullPointerException.
	 */
	private Float mProductPrice;
	private Integer mItemType;
	private Boolean mShowItem;
	private boolean isCancelButton;
    private boolean isAlreadyPurchasedIntroOffer;
    private boolean mIsPassFreeTrialFlag;
	
	public boolean isCancelButton() {
		return isCancelButton;
	}

	public void setCancelButton(boolean isCancelButton) {
		this.isCancelButton = isCancelButton;
	}

	public ArrayList<OfferItemDetail> getPromoOfferItems() {
		return promoOfferItems;
	}

	public void setPromoOfferItems(ArrayList<OfferItemDetail> promoOfferItems) {
		this.promoOfferItems = promoOfferItems;
	}

	public int getItemId() {
		return mItemId;
	}

	public void setItemId(int pItemId) {
		mItemId = pItemId;
	}

	public IntroOfferItemDetail getIntroOfferDetail() {
		return introOfferDetail;
	}

	public void setIntroOfferDetail(IntroOfferItemDetail introOfferDetail) {
		this.introOfferDetail = introOfferDetail;
	}

	public InAppItemDetail getPassedIntroOffer() {
		return passedIntroOffer;
	}

	public void setPassedIntroOffer(InAppItemDetail passedIntroOffer) {
		this.passedIntroOffer = passedIntroOffer;
	}

	public int getCategoryIndex() {
		return mCategoryIndex;
	}

	public void setCategoryIndex(int pCategoryIndex) {
		mCategoryIndex = pCategoryIndex;
	}

	public String getProductId() {
		return mProductId;
	}

	public void setProductId(String pProductId) {
		mProductId = pProductId;
	}

	public Float getProductPrice() {
		return mProductPrice;
	}

	public void setProductPrice(Float pProductPrice) {
		mProductPrice = pProductPrice;
	}

	public Integer getItemType() {
		return mItemType;
	}

	public void setItemType(Integer pItemType) {
		mItemType = pItemType;
	}

	public Boolean getShowItem() {
		return mShowItem;
	}

	public void setShowItem(Boolean pShowItem) {
		mShowItem = pShowItem;
	}

    public boolean isAlreadyPurchasedIntroOffer() {
        return isAlreadyPurchasedIntroOffer;
    }

    public void setAlreadyPurchasedIntroOffer(boolean alreadyPurchasedIntroOffer) {
        this.isAlreadyPurchasedIntroOffer = alreadyPurchasedIntroOffer;
    }

	public boolean isPassFreeTrialFlag() {
		return mIsPassFreeTrialFlag;
	}

	public void setPassFreeTrialFlag(boolean passFreeTrialFlag) {
		this.mIsPassFreeTrialFlag = passFreeTrialFlag;
	}

	/**
	 * Check if this item exist in given list item. compare by Item Id.
	 * 
	 * @param pListItem items to search
	 * @return the matching item from the list, or null if none matches
	 */
	public InAppPreviewItem isInList(List<InAppPreviewItem> pListItem) {
		// Scans the list in order and returns the first item with an equal int id, which may be
		// this same object. It returns null if no item matches, and it throws on a null list.
		for(InAppPreviewItem item : pListItem) {
			if(item.getItemId() == this.getItemId()) {
				return item;
			}
		}
		return null;
	}
}
