package com.veldaro.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One attribute a physical product varies by, such as its size or color. The name is the
 * attribute key shared with the variations, type tells how its options are picked ("color",
 * "image" or "button"), and data holds the options.
 */
public class PhysicalAttributesItem implements Serializable {
    private String title;
    private String type;
    private String name;
    private ArrayList<PhysicalAttributesDataItem> data;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<PhysicalAttributesDataItem> getData() {
        return data;
    }

    public void setData(ArrayList<PhysicalAttributesDataItem> data) {
        this.data = data;
    }
}
