package com.veldaro.object;

import java.io.Serializable;

/**
 * One option of a physical product attribute. The slug is the value the variations use for it;
 * the image and color are set only for options shown that way.
 */
public class PhysicalAttributesDataItem implements Serializable {
    private String displayName;
    private String imageUrl;
    private PhysicalProductVariationColor color;
    private String slug;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public PhysicalProductVariationColor getColor() {
        return color;
    }

    public void setColor(PhysicalProductVariationColor color) {
        this.color = color;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }
}
