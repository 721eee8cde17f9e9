/*
 * Holds the visual settings, purchase identifiers and status flags of one keyboard theme as a
 * serializable bean that other code fills through setters and reads through getters. Most values,
 * including colors, fonts, radii and widths, are kept as the raw strings or boxed numbers handed
 * in, with no parsing or checking. Only the setters for several background types and for the
 * bottom-row and button stroke shapes pass their input through classifyType or
 * classifyStrokeShape. Those two helpers map free-form text onto the class constants or onto null.
 * Nothing orders the calls, so a field stays null, zero or false until its setter runs.
 */
package com.veldaro.object;

import com.veldaro.helper.Helper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements Serializable so a whole theme, including its two lists of Integer and String values,
 * can be written and restored as one object.
 */
public class KeyboardTheme implements Serializable {

    /**
     * Canonical background-type values that classifyType returns; a normalized type field holds
     * one of these four strings or null. The image type is the string "bg", not "image".
     */
    public static final String BACKGROUND_TYPE_TILE = "tile";
    public static final String BACKGROUND_TYPE_NONE = "none";
    public static final String BACKGROUND_TYPE_COLOR = "color";
    public static final String BACKGROUND_TYPE_IMAGE = "bg";

    /**
     * The only two shapes classifyStrokeShape can return; any other shape text passed to a
     * normalizing setter is stored as null.
     */
    public static final String STROKE_SHAPE_SOLID = "solid";
    public static final String STROKE_SHAPE_DASH = "dash";

    /**
     * Starts as an empty list rather than null, so getPackOwners returns a usable list until
     * setPackOwners replaces it. The setter stores the caller's list itself, so later changes to
     * that list show up here.
     */
    private ArrayList<Integer>  mPackOwners = new ArrayList<>();

    /**
     * Like the pack-owner list, begins empty and is replaced, not copied, by
     * setButtonBackgroundColorList. It is separate from the single mButtonBackgroundColor string,
     * and nothing here keeps the two in step.
     */
    private ArrayList<String> mButtonBackgroundColorList = new ArrayList<>();

    private String thumbnailImageUrl;
    private String badgeImageUrl;
    private String textDescription;

    public boolean isAnimationTheme() {
        return isAnimationTheme;
    }

    public void setAnimationTheme(boolean animationTheme) {
        isAnimationTheme = animationTheme;
    }

    /**
     * Primitive flags read as false until set, unlike the boxed fields further down, which read as
     * null.
     */
    private boolean isAnimationTheme;
    private boolean isRecommendTheme;
    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }
    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }
    public String getBadgeImageUrl() {
        return badgeImageUrl;
    }
    public void setBadgeImageUrl(String badgeImageUrl) {
        this.badgeImageUrl = badgeImageUrl;
    }

    public String getTextDescription() {
        return textDescription;
    }
    public void setTextDescription(String textDescription) {
        this.textDescription = textDescription;
    }

    public boolean isRecommendTheme() {
        return isRecommendTheme;
    }

    public void setRecommendTheme(boolean recommendTheme) {
        isRecommendTheme = recommendTheme;
    }
    /**
     * Boxed, so it is null when no owner id was set; a caller unboxing it to int must allow for
     * that.
     */
    private Integer mPackOwnerId;
    private boolean mIsThemeLimitTimeExpired;
    private boolean mIsThemeLock;

    private String mThemeName;

    private Integer mThemeId;

    private String mThemeType;

    private String mPackInappId;

    private String mInappPurchaseId;

    private String mBackgroundType;

    private String mBackgroundColor;

    private String mCalculatorBackgroundColor;

    private String mButtonBackgroundType;

    private String mBuddyBarBackgroundType;

    private String mBuddyBarBackgroundColor;

    private String mButtonBackgroundColor;

    /**
     * Primitive count that reads as 0 until setButtonBackgroundImageCount runs; no check ties it
     * to the size of any list.
     */
    private int mButtonBackgroundImageCount;

    private String mButtonFont;

    /**
     * This and the other Integer sizes below stay null until set, so their getters can return null
     * rather than 0.
     */
    private Integer mButtonTextSize;

    private String mButtonPressedBackgroundType;

    private String mButtonPressedBackgroundColor;
    private String mButtonPressedTextColor;

    private Integer mButtonPressedSize;

    private String mButtonShiftBackgroundType;

    private String mButtonShiftBackgroundColor;

    private String mButtonTextColor;

    private Integer mButtonShiftSize;

    private String mButtonShiftIconColor;

    private String mButtonShiftPressedBackgroundColor;

    private String mButtonShiftPressedIconColor;

    private String mButtonShiftFont;

    private String mButtonShiftPressedFont;

    private Integer mButtonShiftPressedSize;

    private String mButtonSpacebarBackgroundType;

    /**
     * The TH font size is a plain int, so an unset value reads as 0, while the other text sizes
     * are Integer and read as null.
     */
    private int mButtonTHFontSize;

    private String mButtonTHFont;

    private String mButtonSpacebarBackgroundColor;

    private String mSpacebarDotColor;

    private String mSpacebarAccessory;

    /**
     * Boxed Boolean with three states: true, false, or null when it was never set.
     */
    private Boolean mSpacebarAccessoryMultiple;

    private String mBuddyBarSelectedIconBackgroundColor;

    private String mBuddyBarSelectedIconBackgroundType;

    private String mBuddyBarDeselectedIconBackgroundColor;

    private String mBuddyBarDeselectedIconBackgroundType;

    private String mBuddyBarSelectedIconColor;

    private String mBuddyBarDeselectedIconColor;

    private String mBuddyBarSideIconColor;

    private String mBuddyBarSideIconBackgroundColor;

    /**
     * Bottom-row, button and spacebar radii, widths and stroke colors are all held as strings with
     * no parsing; converting them to numbers or colors is left to whoever reads them.
     */
    private String mBottomRowCornerRadius;

    private String mBottomRowStrokeColor;

    private String mBottomRowStrokeRadius;

    private String mBottomRowStrokeWidth;

    /**
     * Holds "solid", "dash" or null once setBottomRowStrokeShape has run, because that setter
     * normalizes through classifyStrokeShape.
     */
    private String mBottomRowStrokeShape;

    private String mButtonCornerRadius;

    private String mButtonStrokeColor;

    private String mButtonStrokeRadius;

    private String mButtonStrokeWidth;

    private String mButtonStrokeShape;

    /**
     * MatchCondition and BackgroundAnimationFile are stored exactly as given; this class never
     * inspects their content.
     */
    private String MatchCondition;

    private String BackgroundAnimationFile;

    /**
     * Both read as false until setForDaylight or setAutoChangeTheme runs.
     */
    private boolean IsForDaylight;

    private boolean IsAutoChangeTheme;

    private String mSpacebarCornerRadius;

    private String mSpacebarStrokeColor;

    private String mSpacebarStrokeWidth;

    private String mSpacebarStrokeRadius;

    /**
     * Unlike the bottom-row and button shapes, this one is stored verbatim by
     * setSpacebarStrokeShape, so it may hold any casing or text, not only the stroke constants.
     */
    private String mSpacebarStrokeShape;

    /**
     * Two fields on one line; both start null and change only through setDefaultColor and
     * setDefaultTextColor.
     */
    private String mDefaultColor,mDefaultTextColor;




    public String getThemeName() {
        return mThemeName;
    }

    public void setThemeName(String themeName) {
        this.mThemeName = themeName;
    }

    public Integer getThemeId() {
        return mThemeId;
    }

    public void setThemeId(Integer themeId) {
        this.mThemeId = themeId;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes owners changes this theme
     * directly. It is null only if setPackOwners was given null.
     */
    public ArrayList<Integer> getPackOwners() {
        return mPackOwners;
    }

    /**
     * Replaces the list reference; passing null discards the initial empty list.
     */
    public void setPackOwners(ArrayList<Integer> packOwners) {
        this.mPackOwners = packOwners;
    }

    public String getThemeType() {
        return mThemeType;
    }

    public void setThemeType(String themeType) {
        this.mThemeType = themeType;
    }

    /**
     * Both purchase identifiers are plain strings with no format check, and each is null until its
     * setter runs.
     */
    public String getInappPurchaseId() {
        return mInappPurchaseId;
    }

    public void setInappPurchaseId(String inappPurchaseId) {
        this.mInappPurchaseId = inappPurchaseId;
    }

    public String getPackInappId() {
        return mPackInappId;
    }

    public void setPackInappId(String packInappId) {
        this.mPackInappId = packInappId;
    }

    public String getBackgroundType() {
        return mBackgroundType;
    }

    /**
     * Stores the type as given, without classifyType, so this field can hold text such as "image"
     * where the normalizing setters would hold "bg".
     */
    public void setButtonBackgroundType(String type) {
        this.mButtonBackgroundType = type;
    }

    public String getButtonBackgroundType() {
        return mButtonBackgroundType;
    }

    public void setButtonBackgroundImageCount(int count) {
        this.mButtonBackgroundImageCount = count;
    }

    public int getButtonBackgroundImageCount() {
        return this.mButtonBackgroundImageCount;
    }

    public String getButtonBackgroundColor() {
        return mButtonBackgroundColor;
    }

    public void setButtonBackgroundColor(String buttonBackgroundColor) {
        this.mButtonBackgroundColor = buttonBackgroundColor;
    }

    /**
     * Keeps the caller's list instance; no copy is made, so both sides share one list.
     */
    public void setButtonBackgroundColorList(ArrayList<String> buttonBackgroundColorList) {
        this.mButtonBackgroundColorList = buttonBackgroundColorList;
    }

    public ArrayList<String> getButtonBackgroundColorList() {
        return this.mButtonBackgroundColorList;
    }


    public String getButtonFont() {
        return mButtonFont;
    }

    public void setButtonFont(String buttonFont) {
        this.mButtonFont = buttonFont;
    }

    public Integer getButtonTextSize() {
        return mButtonTextSize;
    }

    public void setButtonTextSize(Integer buttonTextSize) {
        this.mButtonTextSize = buttonTextSize;
    }

    public Integer getButtonPressedSize() {
        return mButtonPressedSize;
    }

    public void setButtonPressedSize(Integer buttonPressedSize) {
        this.mButtonPressedSize = buttonPressedSize;
    }

    /**
     * Normalizes through classifyType. For example, "Image" lowercases to "image" and is stored as
     * "bg", while unrecognized text such as "gradient" is stored as null.
     */
    public void setButtonPressedBackgroundType(String type) {
        this.mButtonPressedBackgroundType = classifyType(type);
    }

    public String getButtonPressedBackgroundType() {
        return mButtonPressedBackgroundType;
    }

    public Integer getButtonShiftSize() {
        return mButtonShiftSize;
    }

    public void setButtonShiftSize(Integer buttonShiftSize) {
        this.mButtonShiftSize = buttonShiftSize;
    }

    public String getButtonShiftFont() {
        return mButtonShiftFont;
    }

    public void setButtonShiftFont(String buttonShiftFont) {
        this.mButtonShiftFont = buttonShiftFont;
    }

    public String getButtonShiftPressedFont() {
        return mButtonShiftPressedFont;
    }

    public void setButtonShiftPressedFont(String buttonShiftPressedFont) {
        this.mButtonShiftPressedFont = buttonShiftPressedFont;
    }

    public Integer getButtonShiftPressedSize() {
        return mButtonShiftPressedSize;
    }

    public void setButtonShiftPressedSize(Integer buttonShiftPressedSize) {
        this.mButtonShiftPressedSize = buttonShiftPressedSize;
    }

    public String getButtonSpacebarBackgroundType() {
        return mButtonSpacebarBackgroundType;
    }

    /**
     * Writes the same field as setSpacebarBackgroundType but skips classifyType, so whichever of
     * the two runs last decides whether the stored value is normalized. For example, "Space" stays
     * "Space" here but becomes "bg" there.
     */
    public void setButtonSpacebarBackgroundType(String buttonSpacebarBackgroundType) {
        this.mButtonSpacebarBackgroundType = buttonSpacebarBackgroundType;
    }

    public String getSpacebarAccessory() {
        return mSpacebarAccessory;
    }

    public void setSpacebarAccessory(String spacebarAccessory) {
        this.mSpacebarAccessory = spacebarAccessory;
    }

    public Boolean getSpacebarAccessoryMultiple() {
        return mSpacebarAccessoryMultiple;
    }

    public void setSpacebarAccessoryMultiple(Boolean spacebarAccessoryMultiple) {
        this.mSpacebarAccessoryMultiple = spacebarAccessoryMultiple;
    }

    public String getSpacebarDotColor() {
        return mSpacebarDotColor;
    }

    public void setSpacebarDotColor(String spacebarDotColor) {
        this.mSpacebarDotColor = spacebarDotColor;
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }



    public String getCalculatorBackgroundColor() {
        return mCalculatorBackgroundColor;
    }

    public void setCalculatorBackgroundColor(String calculatorBackgroundColor) {
        this.mCalculatorBackgroundColor = calculatorBackgroundColor;
    }

    /**
     * Normalized the same way: "COLOR" becomes "color", "tile" stays "tile", and null stays null.
     */
    public void setButtonShiftBackgroundType(String type) {
        this.mButtonShiftBackgroundType = classifyType(type);
    }

    public String getButtonShiftBackgroundType() {
        return mButtonShiftBackgroundType;
    }

    public String getButtonShiftPressedBackgroundColor() {
        return mButtonShiftPressedBackgroundColor;
    }

    public void setButtonShiftPressedBackgroundColor(String buttonShiftPressedBackgroundColor) {
        this.mButtonShiftPressedBackgroundColor = buttonShiftPressedBackgroundColor;
    }

    public String getButtonShiftPressedIconColor() {
        return mButtonShiftPressedIconColor;
    }

    public void setButtonShiftPressedIconColor(String buttonShiftPressedIconColor) {
        this.mButtonShiftPressedIconColor = buttonShiftPressedIconColor;
    }

    public String getButtonSpacebarBackgroundColor() {
        return mButtonSpacebarBackgroundColor;
    }

    public void setButtonSpacebarBackgroundColor(String buttonSpacebarBackgroundColor) {
        this.mButtonSpacebarBackgroundColor = buttonSpacebarBackgroundColor;
    }

    public String getButtonShiftBackgroundColor() {
        return mButtonShiftBackgroundColor;
    }

    public void setButtonShiftBackgroundColor(String buttonShiftBackgroundColor) {
        this.mButtonShiftBackgroundColor = buttonShiftBackgroundColor;
    }

    public String getButtonShiftIconColor() {
        return mButtonShiftIconColor;
    }

    public void setButtonShiftIconColor(String buttonShiftIconColor) {
        this.mButtonShiftIconColor = buttonShiftIconColor;
    }

    public String getButtonTextColor() {
        return mButtonTextColor;
    }

    public void setButtonTextColor(String buttonTextColor) {
        this.mButtonTextColor = buttonTextColor;
    }

    public String getButtonPressedBackgroundColor() {
        return mButtonPressedBackgroundColor;
    }

    public void setButtonPressedBackgroundColor(String buttonPressedBackgroundColor) {
        this.mButtonPressedBackgroundColor = buttonPressedBackgroundColor;
    }

    public String getButtonPressedTextColor() {
        return mButtonPressedTextColor;
    }

    public void setButtonPressedTextColor(String buttonPressedTextColor) {
        this.mButtonPressedTextColor = buttonPressedTextColor;
    }

    /**
     * The main background type passes through classifyType, so getBackgroundType returns one of
     * the four constants or null, never the raw input.
     */
    public void setBackgroundType(String type) {
        this.mBackgroundType = classifyType(type);
    }

    /**
     * The color is stored as given, with no check that it agrees with the type set by
     * setBackgroundType.
     */
    public void setBackgroundColor(String color) {
        this.mBackgroundColor = color;
    }

    /**
     * Shares its field with setButtonSpacebarBackgroundType, but this path normalizes, so "SPACE"
     * is stored as "bg".
     */
    public void setSpacebarBackgroundType(String type) {
        this.mButtonSpacebarBackgroundType = classifyType(type);
    }

    /**
     * Normalizes the buddy-bar type, while setBuddyBarBackgroundColor just below stores its color
     * raw.
     */
    public void setBuddyBarBackgroundType(String type) {
        this.mBuddyBarBackgroundType = classifyType(type);
    }
    public void setBuddyBarBackgroundColor(String buddyBarBackgroundColor) {
        this.mBuddyBarBackgroundColor = buddyBarBackgroundColor;
    }


    public String getBackgroundAnimationFile() {
        return BackgroundAnimationFile;
    }

    public void setBackgroundAnimationFile(String backgroundAnimationFile) {
        this.BackgroundAnimationFile = backgroundAnimationFile;
    }

    public String getMatchCondition() {
        return MatchCondition;
    }

    public void setMatchCondition(String matchCondition) {
        this.MatchCondition = matchCondition;
    }

    public boolean isForDaylight() {
        return IsForDaylight;
    }

    public void setForDaylight(boolean forDaylight) {
        this.IsForDaylight = forDaylight;
    }

    public boolean isAutoChangeTheme() {
        return IsAutoChangeTheme;
    }

    public void setAutoChangeTheme(boolean autoChangeTheme) {
        this.IsAutoChangeTheme = autoChangeTheme;
    }
    public String getBuddyBarBackgroundType() {
        return mBuddyBarBackgroundType;
    }
    public String getBuddyBarBackgroundColor() {return mBuddyBarBackgroundColor;}
    public void setButtonTHFontSize(int fontSize) {this.mButtonTHFontSize = fontSize;}
    public int getButtonTHFontSize() { return mButtonTHFontSize;}
    public void setButtonTHFont(String font) {this.mButtonTHFont = font;}
    public String getButtonTHFont() { return mButtonTHFont;}

    /**
     * The selected and deselected icon background types both go through classifyType; their
     * matching colors are stored raw.
     */
    public void setBuddyBarSelectedIconBackgroundType(String type) {
        this.mBuddyBarSelectedIconBackgroundType = classifyType(type);
    }

    public void setBuddyBarSelectedIconBackgroundColor(String color) {
        this.mBuddyBarSelectedIconBackgroundColor = color;
    }

    public String getBuddyBarSelectedIconBackgroundColor() {
        return mBuddyBarSelectedIconBackgroundColor;
    }

    public String getBuddyBarSelectedIconBackgroundType() {
        return mBuddyBarSelectedIconBackgroundType;
    }

    public void setBuddyBarDeselectedIconBackgroundType(String type) {
        this.mBuddyBarDeselectedIconBackgroundType = classifyType(type);
    }

    public void setBuddyBarDeselectedIconBackgroundColor(String color) {
        this.mBuddyBarDeselectedIconBackgroundColor = color;
    }

    public String getBuddyBarDeselectedIconBackgroundColor() {
        return mBuddyBarDeselectedIconBackgroundColor;
    }

    public String getBuddyBarDeselectedIconBackgroundType() {
        return mBuddyBarDeselectedIconBackgroundType;
    }


    public void setBuddyBarSelectedIconColor(String color) {
        this.mBuddyBarSelectedIconColor = color;
    }

    public String getBuddyBarSelectedIconColor() {return mBuddyBarSelectedIconColor;}


    public void setBuddyBarDeselectedIconColor(String color) {
        this.mBuddyBarDeselectedIconColor = color;
    }

    public String getBuddyBarDeselectedIconColor() {return mBuddyBarDeselectedIconColor;}


    public void setBuddyBarSideIconColor(String color) {
        this.mBuddyBarSideIconColor = color;
    }

    public String getBuddyBarSideIconColor() {return mBuddyBarSideIconColor;}


    public void setBuddyBarSideIconBackgroundColor(String color) {
        this.mBuddyBarSideIconBackgroundColor = color;
    }

    public String getBuddyBarSideIconBackgroundColor() {return mBuddyBarSideIconBackgroundColor;}


    public void setBottomRowCornerRadius(String radius) {
        this.mBottomRowCornerRadius = radius;
    }

    public String getBottomRowCornerRadius() {return mBottomRowCornerRadius;}

    public void setBottomRowStrokeRadius(String radius) {
        this.mBottomRowStrokeRadius = radius;
    }

    public String getBottomRowStrokeRadius() {return mBottomRowStrokeRadius;}

    public void setBottomRowStrokeColor(String color) {
        this.mBottomRowStrokeColor = color;
    }

    public String getBottomRowStrokeColor() {return mBottomRowStrokeColor;}

    public void setBottomRowStrokeWidth(String width) {
        this.mBottomRowStrokeWidth = width;
    }

    public String getBottomRowStrokeWidth() {return mBottomRowStrokeWidth;}

    /**
     * The shape is matched case-insensitively: "Dash" is stored as "dash", "SOLID" as "solid", and
     * anything else, "dotted" for example, as null.
     */
    public void setBottomRowStrokeShape(String shape) {
        this.mBottomRowStrokeShape = classifyStrokeShape(shape);
    }

    public String getBottomRowStrokeShape() {return mBottomRowStrokeShape;}


    public void setButtonCornerRadius(String radius) {
        this.mButtonCornerRadius = radius;
    }

    public String getButtonCornerRadius() {return mButtonCornerRadius;}

    public void setButtonStrokeRadius(String radius) {
        this.mButtonStrokeRadius = radius;
    }

    public String getButtonStrokeRadius() {return mButtonStrokeRadius;}

    public void setButtonStrokeColor(String color) {
        this.mButtonStrokeColor = color;
    }

    public String getButtonStrokeColor() {return mButtonStrokeColor;}

    public void setButtonStrokeWidth(String width) {
        this.mButtonStrokeWidth = width;
    }

    public String getButtonStrokeWidth() {return mButtonStrokeWidth;}

    /**
     * Same normalization as the bottom-row shape, so getButtonStrokeShape returns only "solid",
     * "dash" or null.
     */
    public void setButtonStrokeShape(String shape) {
        this.mButtonStrokeShape = classifyStrokeShape(shape);
    }

    public String getButtonStrokeShape() {return mButtonStrokeShape;}


    public String getSpacebarCornerRadius() {return mSpacebarCornerRadius;}
    public String getSpacebarStrokeColor() {return mSpacebarStrokeColor;}
    public String getSpacebarStrokeWidth() {return mSpacebarStrokeWidth;}
    public String getSpacebarStrokeRadius() {return mSpacebarStrokeRadius;}
    public String getSpacebarStrokeShape() {return mSpacebarStrokeShape;}


    public void setSpacebarCornerRadius(String mSpacebarCornerRadius) {
        this.mSpacebarCornerRadius = mSpacebarCornerRadius;
    }

    public void setSpacebarStrokeColor(String mSpacebarStrokeColor) {
        this.mSpacebarStrokeColor = mSpacebarStrokeColor;
    }

    public void setSpacebarStrokeWidth(String mSpacebarStrokeWidth) {
        this.mSpacebarStrokeWidth = mSpacebarStrokeWidth;
    }

    public void setSpacebarStrokeRadius(String mSpacebarStrokeRadius) {
        this.mSpacebarStrokeRadius = mSpacebarStrokeRadius;
    }

    /**
     * Stores the shape without classifyStrokeShape, so getSpacebarStrokeShape returns whatever
     * text was passed.
     */
    public void setSpacebarStrokeShape(String mSpacebarStrokeShape) {
        this.mSpacebarStrokeShape = mSpacebarStrokeShape;
    }

    /**
     * The lock and time-limit flags are plain booleans set by callers; this class computes neither
     * from other fields.
     */
    public void setIsThemeLock(boolean isThemeLock) {
        this.mIsThemeLock = isThemeLock;
    }

    public boolean isThemeLock() {
        return this.mIsThemeLock;
    }


    public void setDefaultColor(String mDefaultColor) {
        this.mDefaultColor = mDefaultColor;
    }

    public void setDefaultTextColor(String mDefaultTextColor) {
        this.mDefaultTextColor = mDefaultTextColor;
    }

    public String getDefaultColor() {
        return mDefaultColor;
    }
    public String getDefaultTextColor() {
        return mDefaultTextColor;
    }

    public void setIsThemeLimitTimeExpired(boolean isThemeLimitTimeExpired) {this.mIsThemeLimitTimeExpired = isThemeLimitTimeExpired;}
    public boolean isThemeLimitTimeExpired() { return this.mIsThemeLimitTimeExpired; }


    public Integer getPackOwnerId() {
        return mPackOwnerId;
    }

    public void setPackOwnerId(Integer packOwnerId) {
        this.mPackOwnerId = packOwnerId;
    }


    /**
     * Maps a free-form background type onto one of the four constants, testing in a fixed order.
     * An input accepted by Helper.isRGB, or the word color, is tested first and yields color even
     * if it also spells another type. Then image, space or bg map to bg, then none, then tile.
     * Each comparison lowercases the input, so case does not matter; for example, "Tile" becomes
     * "tile" and returns the tile constant.
     */
    private static String classifyType(String inputType) {
        if (inputType != null) {
            if (Helper.isRGB(inputType) || inputType.toLowerCase().equals(BACKGROUND_TYPE_COLOR))
                return BACKGROUND_TYPE_COLOR;
            else if (inputType.toLowerCase().equals("image") || inputType.toLowerCase().equals("space") || inputType.toLowerCase().equals(BACKGROUND_TYPE_IMAGE))
                return BACKGROUND_TYPE_IMAGE;
            else if (inputType.toLowerCase().equals(BACKGROUND_TYPE_NONE))
                return BACKGROUND_TYPE_NONE;
            else if (inputType.toLowerCase().equals(BACKGROUND_TYPE_TILE))
                return BACKGROUND_TYPE_TILE;
        }
        // Reached for null input and for any text that matches no branch, so the caller's field
        // ends up null rather than holding the unknown value.
        return null;
    }


    /**
     * Lowercases the input and matches it against the two stroke constants only. There is no
     * isRGB-style alternative here, so only "solid" and "dash" in some casing are recognized.
     */
    private static String classifyStrokeShape(String inputShape) {
        if (inputShape != null) {
            if (inputShape.toLowerCase().equals(STROKE_SHAPE_SOLID))
                return STROKE_SHAPE_SOLID;
            else if (inputShape.toLowerCase().equals(STROKE_SHAPE_DASH))
                return STROKE_SHAPE_DASH;
        }
        // Null input and unrecognized shapes both fall through to null.
        return null;
    }
}
