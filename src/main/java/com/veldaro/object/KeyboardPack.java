/*
 * Holds the catalogue, pricing and display data for one keyboard theme pack, which extends
 * ProductItem, and can also build itself from a theme plist stream. The stream constructor reads
 * the single category entry for pack-level fields. It then turns every entry of the Theme
 * dictionary into a KeyboardTheme and finally sorts those themes by id. Missing theme values are
 * filled from the same theme's Default_Color, Default_TextColor, ABCPress_Color and
 * ABCPress_TextColor keys, or from a fixed grey. The remaining members are plain accessors that
 * callers fill in after construction, and getPurchasePackInAppId picks which store id a purchase
 * uses.
 */
package com.veldaro.object;

import com.veldaro.helper.Helper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Fields fall into three groups: pack identity and artwork names read from the plist, store and
 * pricing data set by callers, and availability flags. Only the stream constructor derives values
 * itself; everything else is stored as given.
 */
public class KeyboardPack extends ProductItem{

    /**
     * Fallback comma-separated RGB string returned by getDefaultColor and getDefaultTextColor when
     * a theme map has no Default_Color or Default_TextColor key at all.
     */
    private final static String DEFAULT_COLOR = "200,200,200";
    private int packId;
    private String packName;
    private String packInappId;
    /**
     * Alternative purchase id; when it is non-null it takes precedence over packInappId in
     * getPurchasePackInAppId.
     */
    private String packInAppIdConsumable;
    private String thumbnailPath;
    private String packBannerImagePhoneName;
    private String packBannerImageTabletName;
    private String packBannerTitleImageName;
    private String packCopyright;
    private String packVersion;
    private int themeAmount;
    /**
     * Built and filled by the stream constructor; it stays null for packs made with the
     * no-argument constructor until setThemes is called.
     */
    private KeyboardThemes themes;
    private String badgeImagePath;
    private String updateTime;
    private String userDisplayName;
    private int userId;
    private int featurePack;
    private String packType;
    private int chartOrder;
    private boolean needDownload;
    private boolean freePack;
    private boolean available;
    private String downloadSource;
    /**
     * Created empty by the no-argument constructor but left null by the stream constructor.
     * addKeyword creates it on demand, so getKeywords can return null.
     */
    private ArrayList<String> keywords;
    /**
     * Boxed, so getOnSale can return null as well as true or false, and unboxing the result
     * without a check throws NullPointerException.
     */
    private Boolean isOnSale;
    private String typeForSearch;
    private int price;
    private int regularPrice;
    private int minPrice;
    private int maxPrice;
    private String productCopyright;
    private String imageUrl;
    private String productName;
    private boolean isPackLocked;
    private AdMobAdItem adDetail;
    private boolean isAnimationTheme;
    private boolean isForSubScriptionOnly;
    private String inspirationImagePath;
    private String inspirationDetail;
    private String topChartThemeName;
    private String topChartThemeThumbnailUrl;
    private String themeThumbnailFileName;
    private String themeThumbnailURLPrefix;
    private ArrayList<String> themeThumbnailURL;
    private String releaseDate;
    private boolean isCrafterPack;

    /**
     * Both date fields are kept as raw strings; nothing in this class parses or compares them.
     */
    private String mPackOnStoreUntil;
    private String mPackUsageLimitedDate;

    public boolean isCrafterPack() {
        return isCrafterPack;
    }

    public void setCrafterPack(boolean crafterPack) {
        isCrafterPack = crafterPack;
    }

    public String getPackInAppIdConsumable() {
        return packInAppIdConsumable;
    }

    public void setPackInAppIdConsumable(String packInAppIdConsumable) {
        this.packInAppIdConsumable = packInAppIdConsumable;
    }

    public AdMobAdItem getAdDetail() {
        return adDetail;
    }

    public void setAdDetail(AdMobAdItem adDetail) {
        this.adDetail = adDetail;
    }

    public boolean isPackLocked() {
        return isPackLocked;
    }

    public void setPackLocked(boolean packLocked) {
        isPackLocked = packLocked;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    /**
     * These three flags are only stored here; nothing in this class derives them from the plist or
     * from the date strings.
     */
    private boolean isPackIsLimitedTimeExpired;
    private boolean isLimitTimePack;
    private boolean isLimitDatePack;

    public boolean isPackIsLimitedTimeExpired() {
        return isPackIsLimitedTimeExpired;
    }

    public void setPackIsLimitedTimeExpired(boolean packIsLimitedTimeExpired) {
        isPackIsLimitedTimeExpired = packIsLimitedTimeExpired;
    }

    public boolean isLimitTimePack() {
        return isLimitTimePack;
    }

    public void setLimitTimePack(boolean limitTimePack) {
        isLimitTimePack = limitTimePack;
    }

    public boolean isLimitDatePack() {
        return isLimitDatePack;
    }

    public void setLimitDatePack(boolean limitDatePack) {
        isLimitDatePack = limitDatePack;
    }

    public String getPackVersion() {
        return packVersion;
    }

    public void setPackVersion(String packVersion) {
        this.packVersion = packVersion;
    }

    public int getLifeTimeDays() {
        return lifeTimeDays;
    }

    public void setLifeTimeDays(int lifeTimeDays) {
        this.lifeTimeDays = lifeTimeDays;
    }

    public String getThemeThumbnailURLPrefix() {
        return themeThumbnailURLPrefix;
    }

    public void setThemeThumbnailURLPrefix(String themeThumbnailURLPrefix) {
        this.themeThumbnailURLPrefix = themeThumbnailURLPrefix;
    }

    public String getThemeThumbnailFileName() {
        return themeThumbnailFileName;
    }

    public void setThemeThumbnailFileName(String themeThumbnailFileName) {
        this.themeThumbnailFileName = themeThumbnailFileName;
    }

    public String getTopChartThemeThumbnailUrl() {
        return topChartThemeThumbnailUrl;
    }

    public void setTopChartThemeThumbnailUrl(String topChartThemeThumbnailUrl) {
        this.topChartThemeThumbnailUrl = topChartThemeThumbnailUrl;
    }

    public String getTopChartThemeName() {
        return topChartThemeName;
    }

    public void setTopChartThemeName(String topChartThemeName) {
        this.topChartThemeName = topChartThemeName;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this pack.
     */
    public ArrayList<String> getThemeThumbnailURL() {
        return themeThumbnailURL;
    }

    public void setThemeThumbnailURL(ArrayList<String> themeThumbnailURL) {
        this.themeThumbnailURL = themeThumbnailURL;
    }

    public String getInspirationDetail() {
        return inspirationDetail;
    }

    public void setInspirationDetail(String inspirationDetail) {
        this.inspirationDetail = inspirationDetail;
    }

    public String getInspirationImagePath() {
        return inspirationImagePath;
    }

    public void setInspirationImagePath(String inspirationImagePath) {
        this.inspirationImagePath = inspirationImagePath;
    }

    public String getPackCopyright() {
        return packCopyright;
    }

    public void setPackCopyright(String packCopyright) {
        this.packCopyright = packCopyright;
    }

    public String getPackBannerTitleImageName() {
        return packBannerTitleImageName;
    }

    public void setPackBannerTitleImageName(String packBannerTitleImageName) {
        this.packBannerTitleImageName = packBannerTitleImageName;
    }

    public String getPackBannerImageTabletName() {
        return packBannerImageTabletName;
    }

    public void setPackBannerImageTabletName(String packBannerImageTabletName) {
        this.packBannerImageTabletName = packBannerImageTabletName;
    }

    public String getPackBannerImagePhoneName() {
        return packBannerImagePhoneName;
    }

    public void setPackBannerImagePhoneName(String packBannerImagePhoneName) {
        this.packBannerImagePhoneName = packBannerImagePhoneName;
    }

    public boolean isForSubScriptionOnly() {
        return isForSubScriptionOnly;
    }

    public void setForSubScriptionOnly(boolean forSubScriptionOnly) {
        isForSubScriptionOnly = forSubScriptionOnly;
    }

    public boolean isAnimationTheme() {
        return isAnimationTheme;
    }

    public void setAnimationTheme(boolean animationTheme) {
        isAnimationTheme = animationTheme;
    }

    /**
     * The stream constructor sets this from the category Order value and copies it into every
     * theme as the owner id.
     */
    public int getPackId() {
        return packId;
    }

    public void setPackId(int packId) {
        this.packId = packId;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getPackInappId() {
        return packInappId;
    }

    public void setPackInappId(String packInappId) {
        this.packInappId = packInappId;
    }

    /**
     * Returns the container itself; its items list is the one the stream constructor fills and
     * sorts.
     */
    public KeyboardThemes getThemes() {
        return themes;
    }

    public void setThemes(KeyboardThemes themeCategory) {
        this.themes = themeCategory;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getThemeAmount() {
        return themeAmount;
    }

    public void setThemeAmount(int themeAmount) {
        this.themeAmount = themeAmount;
    }

    public String getBadgeImagePath() {
        return badgeImagePath;
    }

    public void setBadgeImagePath(String badgeImagePath) {
        this.badgeImagePath = badgeImagePath;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getFeaturePack() {
        return featurePack;
    }

    public void setFeaturePack(int featurePack) {
        this.featurePack = featurePack;
    }

    public String getPackType() {
        return packType;
    }

    public void setPackType(String packType) {
        this.packType = packType;
    }

    public int getChartOrder() {
        return chartOrder;
    }

    public void setChartOrder(int chartOrder) {
        this.chartOrder = chartOrder;
    }

    public boolean isNeedDownload() {
        return needDownload;
    }

    public void setNeedDownload(boolean needDownload) {
        this.needDownload = needDownload;
    }

    public boolean isFreePack() {
        return freePack;
    }

    /**
     * Stored independently of the price fields; nothing here keeps freePack consistent with a zero
     * price.
     */
    public void setFreePack(boolean freePack) {
        this.freePack = freePack;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getDownloadSource() {
        return downloadSource;
    }

    public void setDownloadSource(String downloadSource) {
        this.downloadSource = downloadSource;
    }

    /**
     * Returns the live list, or null for a pack built from a stream before any addKeyword call.
     */
    public ArrayList<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(ArrayList<String> keywords) {
        this.keywords = keywords;
    }

    /**
     * Creates the list on first use, then appends without a duplicate check, so the same keyword
     * can be stored twice and a null keyword is accepted.
     */
    public void addKeyword(String keyword){
        if(keywords == null)
            keywords = new ArrayList<>();
        keywords.add(keyword);
    }

    public String getPackOnStoreUntil() {
        return mPackOnStoreUntil;
    }

    public void setPackOnStoreUntil(String packOnStoreUntil) {
        this.mPackOnStoreUntil = packOnStoreUntil;
    }

    public String getPackUsageLimitedDate(){
        return mPackUsageLimitedDate;
    }

    public void setPackUsageLimitedDate(String packUsageLimitedDate){
        this.mPackUsageLimitedDate = packUsageLimitedDate;
    }

    /**
     * Starts with an empty keyword list; every other field keeps its Java default of 0, false or
     * null.
     */
    public KeyboardPack(){
        keywords = new ArrayList<>();
    }

    // Builds the pack and its themes from a theme plist stream.
    public KeyboardPack(InputStream inputStream){
        // Any exception below is caught at the end and only printed, for example a
        // ClassCastException from an unexpected plist type, a NullPointerException from a missing
        // required key or a NumberFormatException from a bad number. The object then keeps
        // whatever fields and themes were set before the failure, and those themes are left
        // unsorted.
        try {
            Map<String, Object> plistContent = Helper.getThemePlistContent(inputStream);
            // A null result from the helper skips all parsing, so every field keeps its default
            // and themes stays null.
            if(plistContent != null){
                Map<String,Object> categories = (Map<String,Object>)plistContent.get("Category");
                // Only the first key from the category map's iterator becomes the pack name. Any
                // further categories are ignored, and which key comes first depends on the map's
                // iteration order.
                packName = categories.keySet().iterator().next();
                // The category entry is read as a map of strings, so each value used from it must
                // be a plist string.
                Map<String,String> category = (Map<String,String>)categories.get(packName);
                // The "#c_" prefix is stripped before parsing, so "#c_12" gives packId 12. A
                // missing Order key throws NullPointerException, and any other leftover text
                // throws NumberFormatException.
                packId = Integer.valueOf(category.get("Order").replace("#c_",""));
                packInappId = category.get("InAppPurchaseID");
                String banner = category.get("banner");
                String bannerTitle = category.get("bannerTitle");
                packBannerImagePhoneName = banner+"@2x.png";
                packBannerImageTabletName= banner+"-ipad@2x.png";
                packBannerTitleImageName = bannerTitle+".png";

                Map<String,Object> themes = (Map<String,Object>)plistContent.get("Theme");
                // A fresh container replaces any earlier one. Each key of the Theme dictionary
                // becomes a theme name, and its value map supplies that theme's attributes.
                this.themes = new KeyboardThemes();
                for (Object key : themes.keySet()){
                    Map<String,Object> givenTheme = (Map<String, Object>) themes.get(key);
                    KeyboardTheme ktheme = new KeyboardTheme();
                    // Every theme records the owning pack's id and purchase id, so packId and
                    // packInappId must be parsed before this loop.
                    ktheme.setPackOwnerId(packId);
                    ktheme.setPackInappId(packInappId);
                    // Theme order uses the "#t_" prefix, so "#t_3" gives theme id 3; these ids
                    // drive the sort after the loop.
                    ktheme.setThemeId(Integer.valueOf(((String)givenTheme.get("Order")).replace("#t_","")));
                    ktheme.setThemeName((String)key);
                    ktheme.setThemeType((String)givenTheme.get("Type"));

                    // The raw Background string is passed unchanged to both the color setter and
                    // the type setter.
                    String bg = (String) givenTheme.get("Background");
                    ktheme.setBackgroundColor(bg);
                    ktheme.setBackgroundType(bg);

                    // ABC_Color comes in two shapes: a list of colors, or a single string that is
                    // either a color or an image count.
                    if(givenTheme.get("ABC_Color") instanceof ArrayList){
                        ArrayList<String> ABC_color = (ArrayList<String>)givenTheme.get("ABC_Color");
                        // The list is copied element by element into a new ArrayList, so the theme
                        // does not share the parsed plist list.
                        ArrayList<String> t_array = new ArrayList<>();
                        for(int i =0; i < ABC_color.size();i++){
                            t_array.add(ABC_color.get(i));
                        }
                        ktheme.setButtonBackgroundColorList(t_array);
                        ktheme.setButtonBackgroundType("color");
                    }else{
                        String ABCColor = (String) givenTheme.get("ABC_Color");
                        // A single digit from 1 to 9 is read as a number of background images
                        // rather than a color. "3" gives image count 3, type "bg" and a color from
                        // getDefaultColor, while "0" or "12" fail the pattern and go on to the RGB
                        // check. A null ABC_Color throws here.
                        if(ABCColor.matches("^[1-9]$")){
                            ktheme.setButtonBackgroundColor(getDefaultColor(givenTheme));
                            ktheme.setButtonBackgroundImageCount(Integer.parseInt(ABCColor));
                            ktheme.setButtonBackgroundType("bg");
                        }else {
                            // When Helper.isRGB accepts the string it is used directly as the
                            // color. Otherwise the key is treated as a single background image,
                            // with the color taken from getDefaultTextColor.
                            if (Helper.isRGB(ABCColor)){
                                ktheme.setButtonBackgroundColor(ABCColor);
                                ktheme.setButtonBackgroundType("color");
                            }else{
                                ktheme.setButtonBackgroundColor(getDefaultTextColor(givenTheme));
                                ktheme.setButtonBackgroundType("bg");
                                ktheme.setButtonBackgroundImageCount(1);
                            }

                        }
                    }
                    // Text colors and fonts are copied without any fallback, so a missing key
                    // leaves null in the theme.
                    ktheme.setButtonTextColor((String) givenTheme.get("ABC_TextColor"));
                    ktheme.setButtonFont((String) givenTheme.get("ABC_Font"));
                    // Sizes arrive as strings and are parsed to integers. A missing ABC_Size,
                    // TH_Size or ABCPress_Size makes Integer.valueOf throw, which ends parsing at
                    // the outer catch.
                    ktheme.setButtonTextSize(Integer.valueOf((String) givenTheme.get("ABC_Size")));
                    ktheme.setButtonTHFontSize(Integer.valueOf((String) givenTheme.get("TH_Size")));
                    ktheme.setButtonTHFont((String) givenTheme.get("TH_Font"));
                    // The pressed, shift and shift-pressed colors share one rule: the plist value
                    // is kept when Helper.isRGB accepts it, else a fallback is used. Pressed and
                    // shift fall back to getDefaultColor, and shift-pressed falls back to
                    // getDefaultTextColor.
                    String abcPressColorStr = (String) givenTheme.get("ABCPress_Color");
                    if(Helper.isRGB(abcPressColorStr))
                        ktheme.setButtonPressedBackgroundColor(abcPressColorStr);
                    else
                        ktheme.setButtonPressedBackgroundColor(getDefaultColor(givenTheme));
                    // The type setter receives the raw ABCPress_Color string even when the color
                    // above was replaced by a fallback.
                    ktheme.setButtonPressedBackgroundType(abcPressColorStr);
                    ktheme.setButtonPressedSize(Integer.valueOf((String) givenTheme.get("ABCPress_Size")));
                    ktheme.setButtonPressedTextColor((String) givenTheme.get("ABCPress_TextColor"));
                    // The same local variable is reused for the shift color, since the pressed
                    // value is no longer needed.
                    abcPressColorStr = (String) givenTheme.get("Shift_Color");
                    if(Helper.isRGB(abcPressColorStr))
                        ktheme.setButtonShiftBackgroundColor(abcPressColorStr);
                    else
                        ktheme.setButtonShiftBackgroundColor(getDefaultColor(givenTheme));
                    // As with pressed, the shift type gets the raw Shift_Color string rather than
                    // the possibly substituted color.
                    ktheme.setButtonShiftBackgroundType((String) givenTheme.get("Shift_Color"));
                    ktheme.setButtonShiftIconColor((String) givenTheme.get("Shift_TextColor"));
                    abcPressColorStr = (String) givenTheme.get("ShiftPress_Color");
                    if(Helper.isRGB(abcPressColorStr))
                        ktheme.setButtonShiftPressedBackgroundColor(abcPressColorStr);
                    else
                        ktheme.setButtonShiftPressedBackgroundColor(getDefaultTextColor(givenTheme));
                    ktheme.setButtonShiftPressedIconColor((String) givenTheme.get("ShiftPress_TextColor"));
                    // Each optional corner, stroke and shape key is used only when it is present
                    // and non-empty. Otherwise the setter gets null, except for the stroke color,
                    // which falls back to getDefaultColor.
                    if (givenTheme.get("ABC_CornerRadius") != null && ((String)givenTheme.get("ABC_CornerRadius")).isEmpty() == false){
                        ktheme.setButtonCornerRadius((String) givenTheme.get("ABC_CornerRadius"));
                    }else{
                        ktheme.setButtonCornerRadius(null);
                    }
                    if (givenTheme.get("ABC_StrokeColor")  != null && ((String)givenTheme.get("ABC_StrokeColor")).isEmpty() == false){
                        ktheme.setButtonStrokeColor((String) givenTheme.get("ABC_StrokeColor"));
                    }else{
                        ktheme.setButtonStrokeColor(getDefaultColor(givenTheme));
                    }
                    if (givenTheme.get("ABC_StrokeWidth")  != null && ((String)givenTheme.get("ABC_StrokeWidth")).isEmpty() == false){
                        ktheme.setButtonStrokeWidth((String) givenTheme.get("ABC_StrokeWidth"));
                    }else{
                        ktheme.setButtonStrokeWidth(null);
                    }
                    if (givenTheme.get("ABC_StrokeRadius")  != null && ((String)givenTheme.get("ABC_StrokeRadius")).isEmpty() == false){
                        ktheme.setButtonStrokeRadius((String) givenTheme.get("ABC_CornerRadius"));
                    }else{
                        ktheme.setButtonStrokeRadius(null);
                    }
                    if (givenTheme.get("ABC_StrokeShape")  != null && ((String)givenTheme.get("ABC_StrokeShape")).isEmpty() == false){
                        ktheme.setButtonStrokeShape((String) givenTheme.get("ABC_StrokeShape"));
                    }else{
                        ktheme.setButtonStrokeShape(null);
                    }
                    // The bottom-row keys follow the same present-and-non-empty rule as the
                    // letter-key keys above, with the stroke color again falling back to
                    // getDefaultColor.
                    if (givenTheme.get("BottomRow_CornerRadius") != null && ((String)givenTheme.get("BottomRow_CornerRadius")).isEmpty() == false){
                        ktheme.setBottomRowCornerRadius((String) givenTheme.get("BottomRow_CornerRadius"));
                    }else{
                        ktheme.setBottomRowCornerRadius(null);
                    }
                    if (givenTheme.get("BottomRow_StrokeColor") != null && ((String)givenTheme.get("BottomRow_StrokeColor")).isEmpty() == false){
                        ktheme.setBottomRowStrokeColor((String) givenTheme.get("BottomRow_StrokeColor"));
                    }else{
                        ktheme.setBottomRowStrokeColor(getDefaultColor(givenTheme));
                    }
                    if (givenTheme.get("BottomRow_StrokeRadius") != null && ((String)givenTheme.get("BottomRow_StrokeRadius")).isEmpty() == false){
                        ktheme.setBottomRowStrokeRadius((String) givenTheme.get("BottomRow_CornerRadius"));
                    }else{
                        ktheme.setBottomRowStrokeRadius(null);
                    }
                    if (givenTheme.get("BottomRow_StrokeWidth") != null && ((String)givenTheme.get("BottomRow_StrokeWidth")).isEmpty() == false){
                        ktheme.setBottomRowStrokeWidth((String) givenTheme.get("BottomRow_StrokeWidth"));
                    }else{
                        ktheme.setBottomRowStrokeWidth(null);
                    }
                    if (givenTheme.get("BottomRow_StrokeShape") != null && ((String)givenTheme.get("BottomRow_StrokeShape")).isEmpty() == false){
                        ktheme.setBottomRowStrokeShape((String) givenTheme.get("BottomRow_StrokeShape"));
                    }else{
                        ktheme.setBottomRowStrokeShape(null);
                    }
                    String spaceColor = (String)givenTheme.get("Space_Color");
                    // Space_Color is required. An empty value selects a background image, type
                    // "bg", with the getDefaultColor color; a non-empty value is passed raw to
                    // both the color and type setters; a missing key throws NullPointerException
                    // at isEmpty.
                    if(spaceColor.isEmpty()){
                        ktheme.setButtonSpacebarBackgroundColor(getDefaultColor(givenTheme));
                        ktheme.setSpacebarBackgroundType("bg");
                    }else{
                        ktheme.setButtonSpacebarBackgroundColor((String)givenTheme.get("Space_Color"));
                        ktheme.setSpacebarBackgroundType((String)givenTheme.get("Space_Color"));
                    }

                    // When SpaceAccessory or Space_Dot_Color is absent, the theme's own values
                    // stay untouched. SpaceAccessoryMultiple is different: when absent it is set
                    // to false.
                    if(givenTheme.get("SpaceAccessory")!=null){
                        ktheme.setSpacebarAccessory((String)givenTheme.get("SpaceAccessory"));
                    }

                    if(givenTheme.get("Space_Dot_Color")!=null){
                        ktheme.setSpacebarDotColor((String)givenTheme.get("Space_Dot_Color"));
                    }

                    if(givenTheme.get("SpaceAccessoryMultiple")!=null){
                        // This value must be a plist boolean; a string here throws
                        // ClassCastException.
                        ktheme.setSpacebarAccessoryMultiple((Boolean)givenTheme.get("SpaceAccessoryMultiple"));
                    }else{
                        ktheme.setSpacebarAccessoryMultiple(false);
                    }

                    // The spacebar corner, stroke and shape keys use the same
                    // present-and-non-empty rule, with only the stroke color falling back to
                    // getDefaultColor.
                    if(givenTheme.get("Space_CornerRadius") != null && ((String)givenTheme.get("Space_CornerRadius")).isEmpty() == false){
                        ktheme.setSpacebarCornerRadius((String)givenTheme.get("Space_CornerRadius"));
                    }else{
                        ktheme.setSpacebarCornerRadius(null);
                    }

                    if(givenTheme.get("Space_StrokeColor") != null && ((String)givenTheme.get("Space_StrokeColor")).isEmpty() == false){
                        ktheme.setSpacebarStrokeColor((String)givenTheme.get("Space_StrokeColor"));
                    }else{
                        ktheme.setSpacebarStrokeColor(getDefaultColor(givenTheme));
                    }

                    if(givenTheme.get("Space_StrokeWidth") != null && ((String)givenTheme.get("Space_StrokeWidth")).isEmpty() == false){
                        ktheme.setSpacebarStrokeWidth((String)givenTheme.get("Space_StrokeWidth"));
                    }else{
                        ktheme.setSpacebarStrokeWidth(null);
                    }

                    if(givenTheme.get("Space_StrokeRadius") != null && ((String)givenTheme.get("Space_StrokeRadius")).isEmpty() == false){
                        ktheme.setSpacebarStrokeRadius((String)givenTheme.get("Space_StrokeRadius"));
                    }else{
                        ktheme.setSpacebarStrokeRadius(null);
                    }

                    if(givenTheme.get("Space_StrokeShape") != null && ((String)givenTheme.get("Space_StrokeShape")).isEmpty() == false){
                        ktheme.setSpacebarStrokeShape((String)givenTheme.get("Space_StrokeShape"));
                    }else{
                        ktheme.setSpacebarStrokeShape(null);
                    }

                    // Bar_Background wins whenever the key exists, even if it is empty. Otherwise
                    // an ABCPress_Color that Helper.isWhiteColor accepts is replaced by
                    // "239,239,239", and any other ABCPress_Color is used as is.
                    String buddyColor = null;
                    if(givenTheme.get("Bar_Background") != null)
                        buddyColor = (String)givenTheme.get("Bar_Background");
                    else if(Helper.isWhiteColor((String)givenTheme.get("ABCPress_Color")))
                        buddyColor = "239,239,239";
                    else
                        buddyColor = (String)givenTheme.get("ABCPress_Color");


                    ktheme.setBuddyBarBackgroundColor(buddyColor);
                    ktheme.setBuddyBarBackgroundType(buddyColor);

                    String buddyBgSelectedColor = null;
                    // An explicitly empty Bar_Icon_Background_Selected becomes the literal
                    // "255,255,255,0", while a missing key falls back to ABCPress_TextColor.
                    if(givenTheme.get("Bar_Icon_Background_Selected") != null) {
                        if (givenTheme.get("Bar_Icon_Background_Selected").equals(""))
                            buddyBgSelectedColor = "255,255,255,0";
                        else
                            buddyBgSelectedColor = (String)givenTheme.get("Bar_Icon_Background_Selected");
                    }
                    else
                        buddyBgSelectedColor = (String)givenTheme.get("ABCPress_TextColor");

                    ktheme.setBuddyBarSelectedIconBackgroundColor(buddyBgSelectedColor);
                    ktheme.setBuddyBarSelectedIconBackgroundType(buddyBgSelectedColor);
                    String buddyIconColor = null;
                    // With no Bar_* keys, the selected icon swaps the pressed key's colors: its
                    // background comes from ABCPress_TextColor and its icon color from
                    // ABCPress_Color.
                    if(givenTheme.get("Bar_Icon_Selected_Color") != null)
                        buddyIconColor = (String)givenTheme.get("Bar_Icon_Selected_Color");
                    else
                        buddyIconColor = (String)givenTheme.get("ABCPress_Color");
                    ktheme.setBuddyBarSelectedIconColor(buddyIconColor);

                    String buddyBgDeselectedColor = null;
                    // The deselected background follows the bar background rule above, plus the
                    // same empty-string case as the selected background.
                    if(givenTheme.get("Bar_Icon_Background_Deselected") != null){
                        if(givenTheme.get("Bar_Icon_Background_Deselected").equals("")){
                            buddyBgDeselectedColor = "255,255,255,0";
                        }else
                            buddyBgDeselectedColor = (String)givenTheme.get("Bar_Icon_Background_Deselected");
                    }else if(Helper.isWhiteColor((String)givenTheme.get("ABCPress_Color"))){
                        buddyBgDeselectedColor = "239,239,239";
                    }
                    else
                        buddyBgDeselectedColor = (String)givenTheme.get("ABCPress_Color");


                    ktheme.setBuddyBarDeselectedIconBackgroundColor(buddyBgDeselectedColor);
                    ktheme.setBuddyBarDeselectedIconBackgroundType(buddyBgDeselectedColor);

                    String buddyIconDeselectColor = null;
                    // The deselected icon color falls back to ABCPress_TextColor.
                    if(givenTheme.get("Bar_Icon_Deselected_Color") != null)
                        buddyIconDeselectColor = (String)givenTheme.get("Bar_Icon_Deselected_Color");
                    else
                        buddyIconDeselectColor = (String)givenTheme.get("ABCPress_TextColor");
                    ktheme.setBuddyBarDeselectedIconColor(buddyIconDeselectColor);

                    String buddySideIconBackgroundColor = null;
                    // Side icon colors prefer Default_Color and Default_TextColor, then
                    // ABCPress_Color and ABCPress_TextColor. The setter is skipped when the chosen
                    // value is null or empty, so the theme keeps whatever it already holds.
                    if(givenTheme.get("Default_Color") != null){
                        buddySideIconBackgroundColor = (String)givenTheme.get("Default_Color");
                    }else if(givenTheme.get("ABCPress_Color") != null) {
                        buddySideIconBackgroundColor = (String) givenTheme.get("ABCPress_Color");
                    }

                    if(buddySideIconBackgroundColor != null && buddySideIconBackgroundColor.equals("") == false){
                        ktheme.setBuddyBarSideIconBackgroundColor(buddySideIconBackgroundColor);
                    }

                    String buddySideIconColor = null;
                    if(givenTheme.get("Default_TextColor") != null){
                        buddySideIconColor = (String)givenTheme.get("Default_TextColor");
                    }else if(givenTheme.get("ABCPress_TextColor") != null) {
                        buddySideIconColor = (String) givenTheme.get("ABCPress_TextColor");
                    }

                    if(buddySideIconColor != null && buddySideIconColor.equals("") == false){
                        ktheme.setBuddyBarSideIconColor(buddySideIconColor);
                    }



                    // A non-empty Default_Color is used first. Otherwise a list ABC_Color gives
                    // its first entry, and an empty list gives getDefaultColor, which returns an
                    // empty Default_Color as is or "200,200,200" when the key is absent. A string
                    // ABC_Color is used directly, even an image count such as "3".
                    if(givenTheme.get("Default_Color")!=null && ((String)givenTheme.get("Default_Color")).isEmpty() == false){
                        ktheme.setDefaultColor((String)givenTheme.get("Default_Color"));
                    }else {
                        if (givenTheme.get("ABC_Color") instanceof ArrayList) {
                            ArrayList<String> a = (ArrayList<String>) givenTheme.get("ABC_Color");
                            if(a.size() > 0){
                                ktheme.setDefaultColor(a.get(0));
                            }else{
                                ktheme.setDefaultColor(getDefaultColor(givenTheme));
                            }
                        }else
                            ktheme.setDefaultColor((String) givenTheme.get("ABC_Color"));
                    }

                    // The default text color falls back to ABC_TextColor when Default_TextColor is
                    // missing or empty.
                    if(givenTheme.get("Default_TextColor")!=null && ((String)givenTheme.get("Default_TextColor")).isEmpty() == false){
                        ktheme.setDefaultTextColor((String)givenTheme.get("Default_TextColor"));
                    }else{
                        ktheme.setDefaultTextColor((String) givenTheme.get("ABC_TextColor"));
                    }

                    // The animation file, match condition, daylight and auto-change keys are
                    // optional, and an absent key leaves the theme's existing value. IsForDaylight
                    // and IsAutoChangeTheme must be plist booleans.
                    if(givenTheme.get("Background_Animation_File") != null){
                        ktheme.setBackgroundAnimationFile((String) givenTheme.get("Background_Animation_File"));
                    }

                    if(givenTheme.get("MatchCondition") != null){
                        ktheme.setMatchCondition((String)givenTheme.get("MatchCondition"));
                    }

                    if(givenTheme.get("IsForDaylight") != null){
                        ktheme.setForDaylight((Boolean)givenTheme.get("IsForDaylight"));
                    }

                    if(givenTheme.get("IsAutoChangeTheme") != null){
                        ktheme.setAutoChangeTheme((Boolean)givenTheme.get("IsAutoChangeTheme"));
                    }

                    // Themes are appended in the Theme map's iteration order; the sort below makes
                    // the final order independent of that order.
                    this.themes.items.add(ktheme);
                }
                // Sorts ascending by theme id, so ids 3, 1, 2 end up as 1, 2, 3. Equal ids keep
                // their insertion order because Collections.sort is stable.
                Collections.sort(this.themes.items, new Comparator<KeyboardTheme>() {
                    @Override
                    public int compare(KeyboardTheme keyboardTheme, KeyboardTheme t1) {
                        return keyboardTheme.getThemeId().compareTo(t1.getThemeId());
                    }
                });
            }
        } catch (Exception e) {
            // The stack trace is the only trace of a failure; the caller receives the partly
            // filled pack and no exception.
            e.printStackTrace();
        }

    }

    /**
     * Returns Default_Color whenever the key exists, even as an empty string, and DEFAULT_COLOR
     * only when the key is absent; a non-string value throws ClassCastException.
     */
    private String getDefaultColor(Map<String,Object> theme){
        if(theme.get("Default_Color") != null)
            return (String)theme.get("Default_Color");
        return DEFAULT_COLOR;
    }

    /**
     * Same rule for Default_TextColor. Both helpers share DEFAULT_COLOR, so the text and
     * background fallbacks match when neither key exists.
     */
    private String getDefaultTextColor(Map<String,Object> theme){
        if(theme.get("Default_TextColor") != null)
            return (String)theme.get("Default_TextColor");
        return DEFAULT_COLOR;
    }

    public Boolean getOnSale() {
        return isOnSale;
    }

    public void setOnSale(Boolean onSale) {
        isOnSale = onSale;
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

    public String getProductCopyright() {
        return productCopyright;
    }

    public void setProductCopyright(String productCopyright) {
        this.productCopyright = productCopyright;
    }

    /**
     * Each of the four price fields is stored as given; nothing keeps minPrice at or below
     * maxPrice, or price within that range.
     */
    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public int getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(int minPrice) {
        this.minPrice = minPrice;
    }

    public int getRegularPrice() {
        return regularPrice;
    }

    public void setRegularPrice(int regularPrice) {
        this.regularPrice = regularPrice;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getTypeForSearch() {
        return typeForSearch;
    }

    public void setTypeForSearch(String typeForSearch) {
        this.typeForSearch = typeForSearch;
    }

    /**
     * Returns the consumable id whenever it is non-null, even if empty, and packInappId otherwise;
     * a pack with neither id returns null.
     */
    public String getPurchasePackInAppId(){
        if(packInAppIdConsumable != null)
            return packInAppIdConsumable;
        return packInappId;
    }
}
