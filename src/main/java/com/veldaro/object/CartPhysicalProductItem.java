/*
 * Holds one cart line with no logic of its own. Each field has its own setter, and no method
 * checks a value or derives one from another field, so the code that fills an item must keep its
 * fields consistent.
 */
package com.veldaro.object;

/**
 * One line of the shopping cart. The item key names the line to the shop when its quantity is
 * updated or it is removed; canUpdate and canRemove say whether the shop allows either.
 */
public class CartPhysicalProductItem {
    private int productId;
    private String productName;
    private String imageUrl;
    private int price;
    private String productType;
    /**
     * The subtotal is stored as given, not computed from price times quantity, so a change of
     * quantity leaves it stale until it is set again.
     */
    private int subTotal;
    /**
     * setQuantity accepts any value, even one outside minQty..maxQty, so a caller changing it must
     * clamp it first.
     */
    private int quantity;
    private String itemKey;
    private String productCopyright;
    /**
     * Both flags default to false, so a line whose flags were never set can be neither updated nor
     * removed.
     */
    private boolean canUpdate;
    private String variation;
    private boolean canRemove;
    private boolean freeProduct;
    /**
     * Unset bounds are both 0, which leaves 0 as the only quantity in range.
     */
    private int maxQty;
    private int minQty;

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

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setSubTotal(int subTotal) {
        this.subTotal = subTotal;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getItemKey() {
        return itemKey;
    }

    public void setItemKey(String itemKey) {
        this.itemKey = itemKey;
    }

    public void setProductCopyright(String productCopyright) {
        this.productCopyright = productCopyright;
    }

    public boolean isCanUpdate() {
        return canUpdate;
    }

    public void setCanUpdate(boolean canUpdate) {
        this.canUpdate = canUpdate;
    }

    public String getVariation() {
        return variation;
    }

    public void setVariation(String variation) {
        this.variation = variation;
    }

    public boolean isCanRemove() {
        return canRemove;
    }

    public void setCanRemove(boolean canRemove) {
        this.canRemove = canRemove;
    }

    public boolean isFreeProduct() {
        return freeProduct;
    }

    public void setFreeProduct(boolean freeProduct) {
        this.freeProduct = freeProduct;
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
}
