/*
 * Serializable pair of a display name and an API URL.
 */
package com.veldaro.object;

import java.io.Serializable;

public class CategoryListItem implements Serializable {
    private String mName;
    private String mApiUrl;

    public CategoryListItem(String name, String apiUrl) {
        this.mName = name;
        this.mApiUrl = apiUrl;
    }

    public String getName() { return mName; }

    public String getApiUrl() { return mApiUrl; }
}
