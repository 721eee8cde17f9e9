/*
 * Holds the data for one variation of a physical product: price figures, stock and purchase flags,
 * quantity bounds, SKU, weight, dimensions, image list and an attribute object. Each field is read
 * and written only through its own getter and setter, with no checks or derived values, so the
 * object returns exactly what its builder put in. It implements Serializable but declares no
 * serialVersionUID, so the JVM derives one from the class shape, and adding, removing or retyping
 * a field changes it.
 */
package com.veldaro.object;

import java.io.Serializable;
import java.util.ArrayList;

public class PhysicalProductVariationItem implements Serializable {

    /**
     * Nested attribute object for this variation, stored by reference and null until set.
     */
    private PhysicalVariationAttributeItem attributes;
    /**
     * Markup text kept as a plain string and not parsed here; weightHtml below is handled the same
     * way.
     */
    private String availabilityHtml;
    private boolean backordersAllowed;
    /**
     * Dimension values are kept as strings, so any numeric handling is left to the caller.
     */
    private ArrayList<String> dimensions;
    /**
     * Both display prices are whole ints, and nothing here ties the regular price to the display
     * price.
     */
    private int displayPrice;
    private int displayRegularPrice;
    private boolean isDownloadable;
    private boolean isInStock;
    private boolean inPurchasable;
    private ArrayList<String> images;
    /**
     * Unlike the other flags this one is stored as a String, so callers compare text rather than
     * read a boolean.
     */
    private String isSoldIndividually;
    private boolean isVirtual;
    /**
     * maxQty and minQty default to 0, and nothing here keeps minQty at or below maxQty.
     */
    private int maxQty;
    private int minQty;
    private String sku;
    private String variationDescription;
    private int variationId;
    private boolean variationIsActive;
    private boolean variationIsVisible;
    private String weight;
    private String weightHtml;

    public PhysicalVariationAttributeItem getAttributes() {
        return attributes;
    }

    public void setAttributes(PhysicalVariationAttributeItem attributes) {
        this.attributes = attributes;
    }

    public String getAvailabilityHtml() {
        return availabilityHtml;
    }

    public void setAvailabilityHtml(String availabilityHtml) {
        this.availabilityHtml = availabilityHtml;
    }

    public boolean isBackordersAllowed() {
        return backordersAllowed;
    }

    public void setBackordersAllowed(boolean backordersAllowed) {
        this.backordersAllowed = backordersAllowed;
    }

    public ArrayList<String> getDimensions() {
        return dimensions;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getDimensions;
     * setImages works the same way.
     */
    public void setDimensions(ArrayList<String> dimensions) {
        this.dimensions = dimensions;
    }

    public int getDisplayPrice() {
        return displayPrice;
    }

    public void setDisplayPrice(int displayPrice) {
        this.displayPrice = displayPrice;
    }

    public int getDisplayRegularPrice() {
        return displayRegularPrice;
    }

    public void setDisplayRegularPrice(int displayRegularPrice) {
        this.displayRegularPrice = displayRegularPrice;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    /**
     * The boolean accessors drop the field's is prefix: isDownloadable pairs with setDownloadable,
     * and isInStock and isVirtual follow the same pattern.
     */
    public boolean isDownloadable() {
        return isDownloadable;
    }

    public void setDownloadable(boolean downloadable) {
        isDownloadable = downloadable;
    }

    public boolean isInStock() {
        return isInStock;
    }

    public void setInStock(boolean inStock) {
        isInStock = inStock;
    }

    public boolean isInPurchasable() {
        return inPurchasable;
    }

    public void setInPurchasable(boolean inPurchasable) {
        this.inPurchasable = inPurchasable;
    }

    public String getIsSoldIndividually() {
        return isSoldIndividually;
    }

    public void setIsSoldIndividually(String isSoldIndividually) {
        this.isSoldIndividually = isSoldIndividually;
    }

    public boolean isVirtual() {
        return isVirtual;
    }

    public void setVirtual(boolean virtual) {
        isVirtual = virtual;
    }

    public int getMaxQty() {
        return maxQty;
    }

    public void setMaxQty(int maxQty) {
        this.maxQty = maxQty;
    }

    public int getMinQty() {
        return minQty;
    }

    public void setMinQty(int minQty) {
        this.minQty = minQty;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getVariationDescription() {
        return variationDescription;
    }

    public void setVariationDescription(String variationDescription) {
        this.variationDescription = variationDescription;
    }

    public int getVariationId() {
        return variationId;
    }

    public void setVariationId(int variationId) {
        this.variationId = variationId;
    }

    public boolean isVariationIsActive() {
        return variationIsActive;
    }

    public void setVariationIsActive(boolean variationIsActive) {
        this.variationIsActive = variationIsActive;
    }

    public boolean isVariationIsVisible() {
        return variationIsVisible;
    }

    public void setVariationIsVisible(boolean variationIsVisible) {
        this.variationIsVisible = variationIsVisible;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getWeightHtml() {
        return weightHtml;
    }

    public void setWeightHtml(String weightHtml) {
        this.weightHtml = weightHtml;
    }
}
