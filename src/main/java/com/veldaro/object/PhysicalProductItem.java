/*
 * Holds one physical product's catalogue data, extending ProductItem: ids, stock and quantity
 * limits, prices, text, image links, variations, gallery and attributes. Nearly every member is a
 * plain getter and setter pair that stores and returns the value as given, and lists are kept by
 * reference rather than copied. Prices are stored as int and handed out as float.
 * getAttributeNameList is the one derived value, collecting each attribute's name in list order.
 */
package com.veldaro.object;

import java.util.ArrayList;

import org.json.JSONObject;

public class PhysicalProductItem extends ProductItem {
    private int stockAmount;
    private int productId;
    private String productName;
    private String imageUrl;
    private String productSku;
    private String weight;
    private int maxQty;
    private int minQty;
    /**
     * Booleans default to false and ints to 0 until set, so an item never given stock data reports
     * isInStock() false and a stock amount of 0.
     */
    private boolean isInStock;
    private boolean isPurchasable;
    private boolean isDownloadable;
    private boolean backordersAllowed;
    /**
     * A String, unlike the boolean flags around it, so its value is kept exactly as set and is not
     * interpreted here.
     */
    private String isSoldIndividually;
    /**
     * Raw JSON as received. None of its keys are read in this class. Transient because JSONObject
     * is not Serializable and the item travels in Intents.
     */
    private transient JSONObject dimensions;

    /**
     * The four price fields are ints, and their getters return float by widening. For example,
     * setPrice(1999) reads back as 1999.0f, and a fractional price cannot be stored through these
     * setters.
     */
    private int maxPrice;
    private int minPrice;
    private boolean isOnSale;
    private int regularPrice;
    private int price;
    private String currencySymbol;
    private String shortDescription;
    /**
     * The three list fields stay null until set, and getAttributeNameList needs attributes to be
     * set.
     */
    private ArrayList<PhysicalProductVariationItem> variations;
    private String productCopyright;
    private ArrayList<String> gallery;
    private ArrayList<PhysicalAttributesItem> attributes;

    /**
     * Returns null on a new object, and also after Java deserialization because the field is
     * transient.
     */
    public JSONObject getDimensions() {
        return dimensions;
    }

    public void setDimensions(JSONObject dimensions) {
        this.dimensions = dimensions;
    }

    public int getStockAmount() {
        return stockAmount;
    }

    public void setStockAmount(int stockAmount) {
        this.stockAmount = stockAmount;
    }

    public boolean isOnSale() {
        return isOnSale;
    }

    public void setOnSale(boolean onSale) {
        isOnSale = onSale;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getProductSku() {
        return productSku;
    }

    public void setProductSku(String productSku) {
        this.productSku = productSku;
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

    public boolean isBackordersAllowed() {
        return backordersAllowed;
    }

    public void setBackordersAllowed(boolean backordersAllowed) {
        this.backordersAllowed = backordersAllowed;
    }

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

    public boolean isPurchasable() {
        return isPurchasable;
    }

    public void setPurchasable(boolean purchasable) {
        isPurchasable = purchasable;
    }

    public String getIsSoldIndividually() {
        return isSoldIndividually;
    }

    public void setIsSoldIndividually(String isSoldIndividually) {
        this.isSoldIndividually = isSoldIndividually;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * The int is widened to float, so a value above 16777216 may read back rounded to a nearby
     * float.
     */
    public float getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public float getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public float getRegularPrice() {
        return regularPrice;
    }

    public void setRegularPrice(int regularPrice) {
        this.regularPrice = regularPrice;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public ArrayList<PhysicalProductVariationItem> getVariations() {
        return variations;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getVariations;
     * the gallery and attributes setters behave the same way.
     */
    public void setVariations(ArrayList<PhysicalProductVariationItem> variations) {
        this.variations = variations;
    }

    public String getProductCopyright() {
        return productCopyright;
    }

    public void setProductCopyright(String productCopyright) {
        this.productCopyright = productCopyright;
    }

    public ArrayList<String> getGallery() {
        return gallery;
    }

    public void setGallery(ArrayList<String> gallery) {
        this.gallery = gallery;
    }

    public ArrayList<PhysicalAttributesItem> getAttributes() {
        return attributes;
    }

    public void setAttributes(ArrayList<PhysicalAttributesItem> attributes) {
        this.attributes = attributes;
    }

    /**
     * Walks the attribute list and copies each getName() result, keeping order and duplicates. An
     * empty list gives an empty result, and a null list throws NullPointerException. For example,
     * two attributes named "Size" and "Color" give ["Size", "Color"].
     */
    public ArrayList<String> getAttributeNameList(){
        ArrayList<String> attrNameList = new ArrayList<>(0);
        for(PhysicalAttributesItem itemAttribute : this.attributes){
            attrNameList.add(itemAttribute.getName());
        }
        return attrNameList;

    }
}
