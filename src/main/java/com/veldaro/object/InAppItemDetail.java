/*
 * Holds display data for one in-app item: a top and a bottom text line, each with font names,
 * sizes and colours stored as colon-separated strings, plus an image URL, display strings and
 * active offers. Accessors split those strings into arrays, and getFirstTextColor turns the first
 * top-line colour into an ARGB int. Instances travel through Android Parcels. writeToParcel writes
 * eleven strings and then the promo offer. readFromParcel and the Parcel constructor used by
 * CREATOR both read them back in that same order.
 */
package com.veldaro.object;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

public class InAppItemDetail implements Parcelable {

	/**
	 * The styling fields start as empty strings, not null, so a new instance can be split or
	 * tested with contentEquals at once. A Parcel read can still leave them null.
	 */
	protected String textTopLine = "";
	protected String textBottomLine = "";
	protected String fontNameTopLine = "";
	protected String fontNameBottomLine = "";
	protected String fontSizeTopLine = "";
	protected String fontSizeBottomLine = "";
	protected String textColorTopLine = "";
	protected String textColorBottomLine = "";
	protected String displayImageURL = "";

	/**
	 * Unlike the styling fields, the display strings start as null.
	 */
	protected String displayTopLine;
	protected String displayBottomLine;

	protected String activeIntroOfferTag;
	protected OfferItemDetail activePromoOfferItem;

	public InAppItemDetail() {
		super();
	}

	/**
	 * Copies the nine styling and image strings. The display lines and offer fields keep their
	 * initial values.
	 */
	public InAppItemDetail(InAppItemDetail inAppItemDetail) {
		this.textTopLine = inAppItemDetail.textTopLine;
		this.textBottomLine = inAppItemDetail.textBottomLine;
		this.fontNameTopLine = inAppItemDetail.fontNameTopLine;
		this.fontNameBottomLine = inAppItemDetail.fontNameBottomLine;
		this.fontSizeTopLine = inAppItemDetail.fontSizeTopLine;
		this.fontSizeBottomLine = inAppItemDetail.fontSizeBottomLine;
		this.textColorTopLine = inAppItemDetail.textColorTopLine;
		this.textColorBottomLine = inAppItemDetail.textColorBottomLine;
		this.displayImageURL = inAppItemDetail.displayImageURL;
	}

	public String getActiveIntroOfferTag() {
		return activeIntroOfferTag;
	}

	public void setActiveIntroOfferTag(String activeIntroOfferTag) {
		this.activeIntroOfferTag = activeIntroOfferTag;
	}

	public OfferItemDetail getActivePromoOfferItem() {
		return activePromoOfferItem;
	}

	public void setActivePromoOfferItem(OfferItemDetail activePromoOfferItem) {
		this.activePromoOfferItem = activePromoOfferItem;
	}

	public String getDisplayTopLine() {
		return displayTopLine;
	}

	public void setDisplayTopLine(String displayTopLine) {
		this.displayTopLine = displayTopLine;
	}

	public String getDisplayBottomLine() {
		return displayBottomLine;
	}

	public void setDisplayBottomLine(String displayBottomLine) {
		this.displayBottomLine = displayBottomLine;
	}

	public String getTextTopLine() {
		return textTopLine;
	}

	public void setTextTopLine(String textTopLine) {
		this.textTopLine = textTopLine;
	}

	public String getTextBottomLine() {
		return textBottomLine;
	}

	public void setTextBottomLine(String textBottomLine) {
		this.textBottomLine = textBottomLine;
	}

	public String getFontNameTopLine() {
		return fontNameTopLine;
	}

	public void setFontNameTopLine(String fontNameTopLine) {
		this.fontNameTopLine = fontNameTopLine;
	}

	public String getFontNameBottomLine() {
		return fontNameBottomLine;
	}

	public void setFontNameBottomLine(String fontNameBottomLine) {
		this.fontNameBottomLine = fontNameBottomLine;
	}

	public String getFontSizeTopLine() {
		return fontSizeTopLine;
	}

	public void setFontSizeTopLine(String fontSizeTopLine) {
		this.fontSizeTopLine = fontSizeTopLine;
	}

	public String getFontSizeBottomLine() {
		return fontSizeBottomLine;
	}

	public void setFontSizeBottomLine(String fontSizeBottomLine) {
		this.fontSizeBottomLine = fontSizeBottomLine;
	}

	public String getTextColorTopLine() {
		return textColorTopLine;
	}

	public void setTextColorTopLine(String textColorTopLine) {
		this.textColorTopLine = textColorTopLine;
	}

	public String getTextColorBottomLine() {
		return textColorBottomLine;
	}

	public void setTextColorBottomLine(String textColorBottomLine) {
		this.textColorBottomLine = textColorBottomLine;
	}

	public String getDisplayImageURL() {
		// Returns "" for both a null and an empty URL, so callers never get null here.
		if (displayImageURL == null || displayImageURL.contentEquals("")) {
			return "";
		}

		return displayImageURL;
	}

	public void setDisplayImageURL(String displayImageURL) {
		this.displayImageURL = displayImageURL;
	}

	/**
	 * Each list accessor splits on ":". For example, "Arial:Serif" gives ["Arial","Serif"].
	 */
	public String[] getFontNameTopLineList() {
		return fontNameTopLine.split(":");
	}

	public String[] getFontNameBottomLineList() {
		return fontNameBottomLine.split(":");
	}

	public String[] getFontSizeTopLineList() {
		return fontSizeTopLine.split(":");
	}

	public String[] getFontSizeBottomLineList() {
		return fontSizeBottomLine.split(":");
	}

	public String[] getTextColorTopLineList() {
		return textColorTopLine.split(":");
	}

	public String[] getTextColorBottomLineList() {
		return textColorBottomLine.split(":");
	}

	/**
	 * Takes the first colon-separated colour of the top line as "r,g,b" and makes it opaque. For
	 * example, "255,0,128:0,0,0" gives Color.argb(255, 255, 0, 128).
	 */
	public int getFirstTextColor() {
		int color = 0;
		if (!textColorTopLine.contentEquals("")) {
			String[] arTempColor = textColorTopLine.split(":")[0].split(",");
			// The first entry needs at least three comma-separated integers. Integer.valueOf
			// throws NumberFormatException on anything else.
			color = Color.argb(255, Integer.valueOf(arTempColor[0]), Integer.valueOf(arTempColor[1]), Integer.valueOf(arTempColor[2]));
		}
		// With no top-line colour the result is 0, which has zero alpha and so is fully
		// transparent.
		return color;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is the wire format, and both readers below depend on it.
		dest.writeString(textTopLine);
		dest.writeString(textBottomLine);
		dest.writeString(fontNameTopLine);
		dest.writeString(fontNameBottomLine);
		dest.writeString(fontSizeTopLine);
		dest.writeString(fontSizeBottomLine);
		dest.writeString(textColorTopLine);
		dest.writeString(textColorBottomLine);
		dest.writeString(displayImageURL);
		dest.writeString(displayTopLine);
		dest.writeString(displayBottomLine);
		// flags are passed on to the offer's own writeToParcel.
		dest.writeParcelable(activePromoOfferItem, flags);
	}

	/**
	 * Refills an existing instance in the same order as writeToParcel. A read out of order would
	 * put values in the wrong fields.
	 */
	public void readFromParcel(Parcel source) {
		this.textTopLine = source.readString();
		this.textBottomLine = source.readString();
		this.fontNameTopLine = source.readString();
		this.fontNameBottomLine = source.readString();
		this.fontSizeTopLine = source.readString();
		this.fontSizeBottomLine = source.readString();
		this.textColorTopLine = source.readString();
		this.textColorBottomLine = source.readString();
		this.displayImageURL = source.readString();
		this.displayTopLine = source.readString();
		this.displayBottomLine = source.readString();
		// OfferItemDetail's class loader lets the Parcel load the stored Parcelable class.
		this.activePromoOfferItem = source.readParcelable(OfferItemDetail.class.getClassLoader());
	}

	/**
	 * Unparcels through the protected Parcel constructor and builds empty arrays for bulk reads.
	 */
	public static final Parcelable.Creator<InAppItemDetail> CREATOR = new Parcelable.Creator<InAppItemDetail>() {
		public InAppItemDetail createFromParcel(Parcel source) {
			return new InAppItemDetail( source);
		}

		public InAppItemDetail[] newArray(int size) {
			return new InAppItemDetail[size];
		}
	};

	/**
	 * Reads the same sequence as readFromParcel, but during construction.
	 */
	protected InAppItemDetail(Parcel in) {
		this.textTopLine = in.readString();
		this.textBottomLine = in.readString();
		this.fontNameTopLine = in.readString();
		this.fontNameBottomLine = in.readString();
		this.fontSizeTopLine = in.readString();
		this.fontSizeBottomLine = in.readString();
		this.textColorTopLine = in.readString();
		this.textColorBottomLine = in.readString();
		this.displayImageURL = in.readString();
		this.displayTopLine = in.readString();
		this.displayBottomLine = in.readString();
		this.activePromoOfferItem = in.readParcelable(OfferItemDetail.class.getClassLoader());
	}

}
