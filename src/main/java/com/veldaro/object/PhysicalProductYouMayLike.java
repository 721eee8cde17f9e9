package com.veldaro.object;

/**
 * A related physical product suggested on a product's detail page.
 */
public class PhysicalProductYouMayLike {
    private int productId;
    private String productName;
    private String imageUrl;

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
}
