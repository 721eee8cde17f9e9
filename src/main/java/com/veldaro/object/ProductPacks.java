/*
 * Keeps a list of physical product items that can be read, replaced, appended to, counted and
 * searched by product id.
 */
package com.veldaro.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductPacks implements Serializable {

    private int totalPacks;
    private ArrayList<PhysicalProductItem> packs = new ArrayList<>();



    public List<PhysicalProductItem> getPacks(){
        return this.packs;
    }

    public void setPacks(ArrayList<PhysicalProductItem> packs) {
        this.packs = packs;
    }

    public int getTotalPacks() {
        return packs.size();
    }

    public void addPack(PhysicalProductItem pack){
        packs.add(pack);
    }

    /**
     * Scans in list order and returns the first item whose product id matches, or null if none
     * does.
     */
    public PhysicalProductItem getPack(int packId) {
        for (PhysicalProductItem pack : packs) {
            if (pack.getProductId() == packId) {
                return pack;
            }
        }
        return null;
    }
}
