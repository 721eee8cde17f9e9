/*
 * Bundles one offer's id and token with two InAppItemDetail objects, one for the offer button and
 * one for the cancel button, and moves them across Android Parcels. writeToParcel sets a fixed
 * field order, and both the Parcel constructor and readFromParcel read the fields back in that
 * same order.
 */
package com.veldaro.object;

import android.os.Parcel;
import android.os.Parcelable;

public class OfferItemDetail implements Parcelable {
    private String offerId;
    private InAppItemDetail offerButtonDetail;
    private InAppItemDetail cancelButtonDetail;
    private String offerToken;

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getOfferToken() {
        return offerToken;
    }

    public void setOfferToken(String offerToken) {
        this.offerToken = offerToken;
    }

    public InAppItemDetail getOfferButtonDetail() {
        return offerButtonDetail;
    }

    public void setOfferButtonDetail(InAppItemDetail offerButtonDetail) {
        this.offerButtonDetail = offerButtonDetail;
    }

    public InAppItemDetail getCancelButtonDetail() {
        return cancelButtonDetail;
    }

    public void setCancelButtonDetail(InAppItemDetail cancelButtonDetail) {
        this.cancelButtonDetail = cancelButtonDetail;
    }

    /**
     * Both constructors create empty button details, so those getters return non-null objects
     * before any setter is called; offerToken starts as null.
     */
    public OfferItemDetail(String offerId){
        this.offerId = offerId;
        offerButtonDetail = new InAppItemDetail();
        cancelButtonDetail = new InAppItemDetail();
    }

    public OfferItemDetail(){
        this.offerButtonDetail = new InAppItemDetail();
        this.cancelButtonDetail = new InAppItemDetail();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is offerId, offer button, cancel button, token. Changing it here means
        // changing both readers below to match, or fields are read into the wrong slots.
        dest.writeString(this.offerId);
        dest.writeParcelable(this.offerButtonDetail,flags);
        dest.writeParcelable(this.cancelButtonDetail,flags);
        dest.writeString(this.offerToken);
    }

    /**
     * Overwrites this object's fields from the parcel in place, in the same order as the Parcel
     * constructor. A button detail written as null comes back null.
     */
    public void readFromParcel(Parcel source){
        this.offerId = source.readString();
        // The class loader of InAppItemDetail is passed so the parcel can locate that type's
        // CREATOR.
        this.offerButtonDetail = source.readParcelable(InAppItemDetail.class.getClassLoader());
        this.cancelButtonDetail = source.readParcelable(InAppItemDetail.class.getClassLoader());
        this.offerToken = source.readString();
    }

    protected OfferItemDetail(Parcel in) {
        this.offerId = in.readString();
        this.offerButtonDetail = in.readParcelable(InAppItemDetail.class.getClassLoader());
        this.cancelButtonDetail = in.readParcelable(InAppItemDetail.class.getClassLoader());
        this.offerToken = in.readString();
    }

    public static final Parcelable.Creator<OfferItemDetail> CREATOR = new Parcelable.Creator<OfferItemDetail>() {
        @Override
        public OfferItemDetail createFromParcel(Parcel source) {
            return new OfferItemDetail(source);
        }

        @Override
        public OfferItemDetail[] newArray(int size) {
            return new OfferItemDetail[size];
        }
    };
}
