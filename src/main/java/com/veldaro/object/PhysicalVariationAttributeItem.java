package com.veldaro.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The attribute values that pick out one variation of a physical product, such as size "m",
 * keyed by attribute name in the order they were added.
 */
public class PhysicalVariationAttributeItem implements Serializable {
    private LinkedHashMap<String, String> attributes = new LinkedHashMap<>();

    public void addAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public ArrayList<String> getAllAttributeKeys() {
        return new ArrayList<>(attributes.keySet());
    }

    /**
     * Null when the variation has no value for the attribute.
     */
    public String getAttributeValue(String name) {
        return attributes.get(name);
    }
}
