/*
 * Gives a keyboard theme its colour-ready view. KeyboardTheme stores each colour setting as an
 * RGBA string, and each colour getter here parses that string into a ColorDrawable through
 * Utils.colorFromRGBAString. A second constructor copies a plain KeyboardTheme into this type
 * setter by setter, so any theme the program holds can be wrapped before its colours are read.
 * Boolean checks turn the background-type strings and the spacebar accessory fields into yes/no
 * answers, and each check tolerates null. No parsed value is cached: every call reads the current
 * string and parses it again, so a later setter call shows at the next read.
 */
package com.veldaro.object;

import android.graphics.drawable.ColorDrawable;

import com.veldaro.helper.Utils;

import java.util.ArrayList;

public class KeyboardThemeColor extends KeyboardTheme{
    public KeyboardThemeColor(){
        super();
    }

    /**
     * Builds the wrapper from an existing theme by passing each getter result to the matching
     * setter, after the implicit super() runs. Only properties with a line below are carried over,
     * so a property added to KeyboardTheme stays at its default here until a matching line is
     * added. The source theme must not be null, because its first getter call would throw.
     */
    public KeyboardThemeColor(KeyboardTheme keyboardTheme){
        this.setThemeName(keyboardTheme.getThemeName());
        this.setThemeId(keyboardTheme.getThemeId());
        this.setPackOwnerId(keyboardTheme.getPackOwnerId());
        this.setPackOwners(keyboardTheme.getPackOwners());
        this.setThemeType(keyboardTheme.getThemeType());
        this.setInappPurchaseId(keyboardTheme.getInappPurchaseId());
        this.setPackInappId(keyboardTheme.getPackInappId());
        this.setBackgroundType(keyboardTheme.getBackgroundType());
        this.setButtonFont(keyboardTheme.getButtonFont());
        this.setButtonTextSize(keyboardTheme.getButtonTextSize());
        this.setButtonBackgroundImageCount(keyboardTheme.getButtonBackgroundImageCount());
        this.setButtonBackgroundType(keyboardTheme.getButtonBackgroundType());
        this.setButtonPressedSize(keyboardTheme.getButtonPressedSize());
        this.setButtonShiftSize(keyboardTheme.getButtonShiftSize());
        this.setButtonShiftFont(keyboardTheme.getButtonShiftFont());
        this.setButtonShiftPressedFont(keyboardTheme.getButtonShiftPressedFont());
        this.setButtonShiftPressedSize(keyboardTheme.getButtonShiftPressedSize());
        this.setButtonSpacebarBackgroundType(keyboardTheme.getButtonSpacebarBackgroundType());
        this.setSpacebarAccessory(keyboardTheme.getSpacebarAccessory());
        this.setSpacebarAccessoryMultiple(keyboardTheme.getSpacebarAccessoryMultiple());
        this.setButtonTHFont(keyboardTheme.getButtonTHFont());
        this.setButtonTHFontSize(keyboardTheme.getButtonTHFontSize());
        // Both the single button colour and the colour list are copied, because
        // getFirstButtonBackgroundColorDrawable chooses between them at read time.
        this.setButtonBackgroundColor(keyboardTheme.getButtonBackgroundColor());
        this.setButtonBackgroundColorList(keyboardTheme.getButtonBackgroundColorList());
        this.setSpacebarDotColor(keyboardTheme.getSpacebarDotColor());
        this.setBackgroundColor(keyboardTheme.getBackgroundColor());
        this.setCalculatorBackgroundColor(keyboardTheme.getCalculatorBackgroundColor());
        this.setButtonTextColor(keyboardTheme.getButtonTextColor());
        this.setButtonPressedBackgroundColor(keyboardTheme.getButtonPressedBackgroundColor());
        this.setButtonPressedBackgroundType(keyboardTheme.getButtonPressedBackgroundType());
        this.setButtonPressedTextColor(keyboardTheme.getButtonPressedTextColor());
        this.setButtonShiftBackgroundColor(keyboardTheme.getButtonShiftBackgroundColor());
        this.setButtonShiftBackgroundType(keyboardTheme.getButtonShiftBackgroundType());
        this.setButtonShiftIconColor(keyboardTheme.getButtonShiftIconColor());
        this.setButtonShiftPressedBackgroundColor(keyboardTheme.getButtonShiftPressedBackgroundColor());
        this.setButtonShiftPressedIconColor(keyboardTheme.getButtonShiftPressedIconColor());
        this.setButtonSpacebarBackgroundColor(keyboardTheme.getButtonSpacebarBackgroundColor());
        this.setBuddyBarBackgroundType(keyboardTheme.getBuddyBarBackgroundType());
        this.setBuddyBarBackgroundColor(keyboardTheme.getBuddyBarBackgroundColor());
        this.setBuddyBarSelectedIconBackgroundColor(keyboardTheme.getBuddyBarSelectedIconBackgroundColor());
        this.setBuddyBarSelectedIconBackgroundType(keyboardTheme.getBuddyBarSelectedIconBackgroundType());
        this.setBuddyBarDeselectedIconBackgroundColor(keyboardTheme.getBuddyBarDeselectedIconBackgroundColor());
        this.setBuddyBarDeselectedIconBackgroundType(keyboardTheme.getBuddyBarDeselectedIconBackgroundType());
        this.setBuddyBarSelectedIconColor(keyboardTheme.getBuddyBarSelectedIconColor());
        this.setBuddyBarDeselectedIconColor(keyboardTheme.getBuddyBarDeselectedIconColor());
        this.setBuddyBarSideIconBackgroundColor(keyboardTheme.getBuddyBarSideIconBackgroundColor());
        this.setBuddyBarSideIconColor(keyboardTheme.getBuddyBarSideIconColor());
        this.setBottomRowStrokeColor(keyboardTheme.getBottomRowStrokeColor());
        this.setBottomRowStrokeWidth(keyboardTheme.getBottomRowStrokeWidth());
        this.setBottomRowStrokeShape(keyboardTheme.getBottomRowStrokeShape());
        this.setBottomRowStrokeRadius(keyboardTheme.getBottomRowStrokeRadius());
        this.setBottomRowCornerRadius(keyboardTheme.getBottomRowCornerRadius());
        this.setButtonStrokeColor(keyboardTheme.getButtonStrokeColor());
        this.setButtonStrokeWidth(keyboardTheme.getButtonStrokeWidth());
        this.setButtonStrokeShape(keyboardTheme.getButtonStrokeShape());
        this.setButtonStrokeRadius(keyboardTheme.getButtonStrokeRadius());
        this.setButtonCornerRadius(keyboardTheme.getButtonCornerRadius());
        this.setSpacebarStrokeColor(keyboardTheme.getSpacebarStrokeColor());
        this.setSpacebarStrokeWidth(keyboardTheme.getSpacebarStrokeWidth());
        this.setSpacebarStrokeShape(keyboardTheme.getSpacebarStrokeShape());
        this.setSpacebarStrokeRadius(keyboardTheme.getSpacebarStrokeRadius());
        this.setSpacebarCornerRadius(keyboardTheme.getSpacebarCornerRadius());
        this.setDefaultColor(keyboardTheme.getDefaultColor());
        this.setDefaultTextColor(keyboardTheme.getDefaultTextColor());
        this.setBackgroundAnimationFile(keyboardTheme.getBackgroundAnimationFile());
        this.setMatchCondition(keyboardTheme.getMatchCondition());
        this.setForDaylight(keyboardTheme.isForDaylight());
        this.setAutoChangeTheme(keyboardTheme.isAutoChangeTheme());
    }

    /**
     * Parses the stored string on every call, so a changed background colour shows at the next
     * read. The other ColorDrawable getters below work the same way and differ only in the setting
     * they read.
     */
    public ColorDrawable getBackgroundColorDrawable(){
        return Utils.colorFromRGBAString(this.getBackgroundColor());
    }

    public ColorDrawable getButtonPressedBackgroundColorDrawable(){
        return Utils.colorFromRGBAString(this.getButtonPressedBackgroundColor());
    }

    public ColorDrawable getSpacebarDotColorDrawable(){
        return Utils.colorFromRGBAString(this.getSpacebarDotColor());
    }

    public ColorDrawable getCalculatorBackgroundColorDrawable(){
        return Utils.colorFromRGBAString(this.getCalculatorBackgroundColor());
    }

    public ColorDrawable getButtonTextColorDrawable(){
        return Utils.colorFromRGBAString(this.getButtonTextColor());
    }

    public ColorDrawable getButtonPressedTextColorDrawable(){
        return Utils.colorFromRGBAString(this.getButtonPressedTextColor());
    }

    public ColorDrawable getButtonShiftBackgroundColorDrawable(){
        return Utils.colorFromRGBAString(this.getButtonShiftBackgroundColor());
    }

    public ColorDrawable getButtonShiftIconColorDrawable(){
        return Utils.colorFromRGBAString(this.getButtonShiftIconColor());
    }

    public ColorDrawable getButtonShiftPressedBackgroundColorDrawable(){
        return Utils.colorFromRGBAString(this.getButtonShiftPressedBackgroundColor());
    }

    public ColorDrawable getButtonShiftPressedIconColorDrawable(){
        return Utils.colorFromRGBAString(this.getButtonShiftPressedIconColor());
    }

    public ColorDrawable getButtonSpacebarBackgroundColorDrawable(){
        return Utils.colorFromRGBAString(this.getButtonSpacebarBackgroundColor());
    }

    public ColorDrawable getButtonBackgroundColorDrawable(){
        return Utils.colorFromRGBAString(this.getButtonBackgroundColor());
    }

    /**
     * Turns each string in the button colour list into a ColorDrawable and keeps the list order.
     * The stored list must be non-null, because size() is called on it directly.
     */
    public ArrayList<ColorDrawable> getButtonBackgroundColorDrawableList(){
        ArrayList<ColorDrawable> colorDrawableArrayList;
        // An empty list yields null rather than an empty list, so callers must test for null, as
        // getFirstButtonBackgroundColorDrawable does. A list of three strings yields three
        // drawables at the same indexes.
        if (this.getButtonBackgroundColorList().size() > 0){
            colorDrawableArrayList = new ArrayList<>();
            for (int i = 0; i < this.getButtonBackgroundColorList().size(); i++){
                String colorString = this.getButtonBackgroundColorList().get(i);
                colorDrawableArrayList.add(Utils.colorFromRGBAString(colorString));
            }
        }else{
            colorDrawableArrayList = null;
        }
        return colorDrawableArrayList;
    }

    /**
     * Returns the packed colour int of the first entry in the button colour list when that list
     * has entries, and otherwise the colour of the single button background setting. The list
     * method is called twice, once for the null test and once to read, so each string is parsed
     * twice.
     */
    public int getFirstButtonBackgroundColorDrawable(){
        int bgColor;
        if (this.getButtonBackgroundColorDrawableList() != null){
            ArrayList<ColorDrawable> colorList = getButtonBackgroundColorDrawableList();
            // The size test guards index 0. The list method returns null instead of an empty list,
            // so a non-null list here always has at least one entry.
            bgColor = colorList.size() > 0 ? colorList.get(0).getColor() : 0;
        }else{
            // Reached when the colour list is empty: for a list of size 0 the list method returns
            // null, and the single button background colour is used instead.
            bgColor = this.getButtonBackgroundColorDrawable().getColor();
        }
        return bgColor;
    }

    public ColorDrawable getBuddyBarBackgroundColorDrawable(){
        return Utils.colorFromRGBAString(this.getBuddyBarBackgroundColor());
    }

    public ColorDrawable getBuddyBarSelectedIconColorDrawable(){
        return Utils.colorFromRGBAString(this.getBuddyBarSelectedIconColor());
    }

    public ColorDrawable getBuddyBarSelectedIconBackgroundColorDrawable(){
        return Utils.colorFromRGBAString(this.getBuddyBarSelectedIconBackgroundColor());
    }

    public ColorDrawable getBuddyBarDeselectedIconColorDrawable(){
        return Utils.colorFromRGBAString(this.getBuddyBarDeselectedIconColor());
    }

    public ColorDrawable getBuddyBarDeselectedIconBackgroundColorDrawable(){
        return Utils.colorFromRGBAString(this.getBuddyBarDeselectedIconBackgroundColor());
    }

    public ColorDrawable getBuddyBarSideIconColorDrawable(){
        return Utils.colorFromRGBAString(this.getBuddyBarSideIconColor());
    }

    public ColorDrawable getBuddyBarSideIconBackgroundColorDrawable(){
        return Utils.colorFromRGBAString(this.getBuddyBarSideIconBackgroundColor());
    }

    public ColorDrawable getBottomRowStrokeColorDrawable(){
        return Utils.colorFromRGBAString(this.getBottomRowStrokeColor());
    }

    public ColorDrawable getButtonStrokeColorDrawable(){
        return Utils.colorFromRGBAString(this.getButtonStrokeColor());
    }

    public ColorDrawable getSpacebarStrokeColorDrawable(){
        return Utils.colorFromRGBAString(this.getSpacebarStrokeColor());
    }

    public ColorDrawable getDefaultColorDrawable(){
        return Utils.colorFromRGBAString(this.getDefaultColor());
    }

    public ColorDrawable getDefaultTextColorDrawable(){
        return Utils.colorFromRGBAString(this.getDefaultTextColor());
    }

    /**
     * True only for the exact type string "bg"; null or any other value, including "tile", gives
     * false. The result is a boxed Boolean but is never null.
     */
    public Boolean haveSpacebarBackgroundImage(){
        return this.getButtonSpacebarBackgroundType() != null && this.getButtonSpacebarBackgroundType().equals("bg");
    }

    /**
     * The same test as the one above, but for "tile", so the two checks can never both be true for
     * one type string.
     */
    public Boolean haveSpacebarBackgroundTileImage(){
        return this.getButtonSpacebarBackgroundType() != null && this.getButtonSpacebarBackgroundType().equals("tile");
    }

    /**
     * A null flag counts as false, so unboxing never throws here.
     */
    public Boolean haveMultipleSpacebarAccessory(){
        return this.getSpacebarAccessoryMultiple() != null && this.getSpacebarAccessoryMultiple();
    }

    /**
     * False for a null or empty accessory string; any non-empty string, even one of only
     * whitespace, counts.
     */
    public Boolean haveSpacebarAccesory(){
        return this.getSpacebarAccessory() != null && !this.getSpacebarAccessory().isEmpty();
    }

    /**
     * Defaults the opposite way from the two checks below: every type except "bg", including null,
     * "tile" and "color", counts as an RGB background.
     */
    public Boolean isPressedButtonRgbBackground(){
        return this.getButtonPressedBackgroundType() == null || !this.getButtonPressedBackgroundType().equals("bg");
    }

    /**
     * Only null or "color" counts as RGB here; a type such as "bg" or "tile" gives false.
     */
    public Boolean isButtonRgbBackground(){
        return this.getButtonBackgroundType() == null|| this.getButtonBackgroundType().equals("color");
    }

    /**
     * Same rule as the plain button check, applied to the shift key's background type.
     */
    public Boolean isButtonShiftRgbBackground(){
        return this.getButtonShiftBackgroundType() == null || this.getButtonShiftBackgroundType().equals("color");
    }
}
