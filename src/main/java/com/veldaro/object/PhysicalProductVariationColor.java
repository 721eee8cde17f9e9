package com.veldaro.object;

import java.io.Serializable;

/**
 * The color of a product option as red, green and blue values from 0 to 255.
 */
public class PhysicalProductVariationColor implements Serializable {
    private int redColor;
    private int greenColor;
    private int blueColor;

    public int getRedColor() {
        return redColor;
    }

    public void setRedColor(int redColor) {
        this.redColor = redColor;
    }

    public int getGreenColor() {
        return greenColor;
    }

    public void setGreenColor(int greenColor) {
        this.greenColor = greenColor;
    }

    public int getBlueColor() {
        return blueColor;
    }

    public void setBlueColor(int blueColor) {
        this.blueColor = blueColor;
    }
}
