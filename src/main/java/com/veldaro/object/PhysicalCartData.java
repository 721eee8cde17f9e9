package com.veldaro.object;

import org.json.JSONArray;

/**
 * The shopping cart as the shop returns it: the cart lines as raw JSON and the whole amounts.
 */
public class PhysicalCartData {
    /**
     * One object per cart line, read by the cart screens.
     */
    private JSONArray cart;
    private int subTotal;
    private int total;
    private int totalQuantity;
    private String currencySymbol;

    public JSONArray getCart() {
        return cart;
    }

    public void setCart(JSONArray cart) {
        this.cart = cart;
    }

    public int getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(int subTotal) {
        this.subTotal = subTotal;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }
}
