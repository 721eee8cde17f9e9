/*
 * Maintains the saved buddy bar arrangement and classifies bar items by string name or by
 * BuddyBarItem int code. The arrangement is a list of maps, each with a "name" and a Boolean
 * "status", stored under the "SettingArrangeMenubar" preference. checkUpdateVersion drives the
 * main path: checkNewBuddyBar compares the stored list with the default string array, then the
 * list is either rebuilt from the defaults or merged with the newly added defaults. The result is
 * normalized by rearrangeBuddyBarOnOff and written back through savePreferencesBuddyBarItems.
 * autoAddWeatherWidget and manageSingleWidget also read, rewrite and save that same preference,
 * and the string and int overloads mirror each other's item sets.
 */
package com.veldaro.helper;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.veldaro.customview.BuddyBarItem;
import com.veldaro.customview.CustomWidgetBuddyBarView;
import com.veldaro.manager.AppPreferences;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuBuddyBarHelper {
    /**
     * Keys of the map returned by checkNewBuddyBar and read back in checkUpdateVersion.
     */
    private static final String hasNewItemKey = "hasNewItem";
    private static final String newInstallationKey = "newInstallation";

    /**
     * Scales the base width for wider items: with width 100, "weatherCondition" gives 170 and
     * "moon" gives 220 on tablets or 230 otherwise; the int cast truncates, and any other name
     * keeps the base width.
     */
    public static int getBuddyBarWidth(String menuName, int width, Context context) {
        switch (menuName) {
            case "weatherCondition":
                return (int) (width * 1.7);
            case "moon":
                if (Utils.isTablet(context)) {
                    return (int) (width * 2.2);
                } else {
                    return (int) (width * 2.3);
                }
            default:
                return width;
        }
    }

    /**
     * Int-code twin of the method above, with the same factors keyed by BuddyBarItem constants.
     */
    public static int getBuddyBarWidth(int menuInt, int width, Context context) {
        switch (menuInt) {
            case BuddyBarItem.MENU_WEATHER_CONDITIONS:
                return (int) (width * 1.7);
            case BuddyBarItem.MENU_WEATHER_MOON:
                if (Utils.isTablet(context)) {
                    return (int) (width * 2.2);
                } else {
                    return (int) (width * 2.3);
                }
            default:
                return width;
        }
    }

    /**
     * Names that start switched off when first added to the bar; menuName must not be null because
     * equals is called on it.
     */
    public static Boolean getDefaultOffBuddyBar(String menuName) {
        return menuName.equals("contact") || menuName.equals("photo");
    }

    /**
     * Weather names that rearrangeBuddyBarOnOff switches off for non-subscribers when its addMore
     * flag is set; "sun" and "moon" are weather widgets but are not in this set.
     */
    public static boolean isForSubOnly (String menuName) {
        return menuName.equals("temperature") || menuName.equals("weatherCondition") || menuName.equals("uv") || menuName.equals("precipitation") ||  menuName.equals("wind");
    }

    /**
     * Applies the same five-item rule to CustomWidgetBuddyBarView widget types.
     */
    public static boolean isForSubOnly (CustomWidgetBuddyBarView.WidgetType widgetType) {
        // Add your weather widget types here
        return widgetType == CustomWidgetBuddyBarView.WidgetType.temperature
                || widgetType == CustomWidgetBuddyBarView.WidgetType.condition
                || widgetType == CustomWidgetBuddyBarView.WidgetType.uv
                || widgetType == CustomWidgetBuddyBarView.WidgetType.rain
                || widgetType == CustomWidgetBuddyBarView.WidgetType.wind;
    }

    /**
     * Int form that compares against five literal menu codes instead of BuddyBarItem constants.
     */
    public static boolean isForSubOnly (int menuInt){
        if (menuInt == 4031 || menuInt == 4032 || menuInt == 4033 || menuInt == 4036  || menuInt == 4037){
            return true;
        }

        return false;
    }

    /**
     * All seven weather names, including "sun" and "moon"; checkUpdateVersion and
     * autoAddWeatherWidget use this to find weather entries.
     */
    public static boolean isWeatherWidget (String menuName) {
        return menuName.equals("temperature") || menuName.equals("weatherCondition") || menuName.equals("uv") || menuName.equals("sun") || menuName.equals("moon") || menuName.equals("precipitation") ||  menuName.equals("wind");
    }

    /**
     * Stays false for any code outside the seven weather constants.
     */
    public static boolean isWeatherWidget (int menuInt){
        boolean isWeatherWidget = false;

        switch (menuInt) {
            case BuddyBarItem.MENU_WEATHER_TEMP: isWeatherWidget = true; break;
            case BuddyBarItem.MENU_WEATHER_CONDITIONS: isWeatherWidget = true; break;
            case BuddyBarItem.MENU_WEATHER_UV: isWeatherWidget = true; break;
            case BuddyBarItem.MENU_WEATHER_SUN: isWeatherWidget = true; break;
            case BuddyBarItem.MENU_WEATHER_MOON: isWeatherWidget = true; break;
            case BuddyBarItem.MENU_WEATHER_PRECIPITATION: isWeatherWidget = true; break;
            case BuddyBarItem.MENU_WEATHER_WIND: isWeatherWidget = true; break;
        }

        return isWeatherWidget;
    }

    public static boolean isCustomWidget (String menuName) {
        return menuName.equals("adWeather") || menuName.equals("theme");
    }

    public static boolean isCustomWidget (int menuInt){
        boolean isCustomWidget = false;

        switch (menuInt) {
            case BuddyBarItem.MENU_AD_WEATHER: isCustomWidget = true; break;
            case BuddyBarItem.MENU_CHANGE_THEME_ID: isCustomWidget = true; break;
        }

        return isCustomWidget;
    }

    /**
     * True only for names that are neither weather widgets nor custom widgets.
     */
    public static boolean isNeedDraw (String menuName) {
        return !isWeatherWidget(menuName) && !isCustomWidget(menuName);
    }

    public static boolean isNeedDraw (int menuInt){
        return !isWeatherWidget(menuInt) && !isCustomWidget(menuInt);
    }

    /**
     * With no saved list, both flags are true; otherwise the saved list is loaded and hasNewItem
     * is true only when its size differs from defaultArray's length, while newInstallation is
     * false. Example: 12 defaults against 11 saved entries gives hasNewItem true and
     * newInstallation false. Only the counts are compared, not the names.
     */
    public static Map checkNewBuddyBar(String[] defaultArray, Context context) {
        boolean isChanged = false;
        List<Map> buddyBarItems = new ArrayList<>();
        Map result = new HashMap();

        AppPreferences appPrefs = AppPreferences.defaultPreferences(context);
        boolean newInstallation = appPrefs.isObjectNull("SettingArrangeMenubar");
        if (newInstallation) {
            isChanged = true;
        } else {
            buddyBarItems = (List<Map>) appPrefs.getObject("SettingArrangeMenubar", new TypeToken<List<Map>>() {}.getType());
            int defaultArrayLength = defaultArray.length;
            int buddyBarItemsLength = buddyBarItems.size();
            if (defaultArrayLength != buddyBarItemsLength) {
                isChanged = true;
                newInstallation = false;
            }
        }


        if (newInstallation) {
            result.put(hasNewItemKey, true);
            result.put(newInstallationKey, true);
        } else {
            if (!isChanged) {
                result.put(hasNewItemKey, false);
                result.put(newInstallationKey, false);
            } else {
                result.put(hasNewItemKey, isChanged);
                result.put(newInstallationKey, false);
            }

        }

        return result;

    }

    /**
     * Brings the saved bar up to date with the default_buddy_bar_menu resource array. On a new
     * installation the list is built from the defaults in order, skipping repeated names, with
     * contact and photo off; otherwise each default name missing from the saved list is added.
     * isForSub is passed to rearrangeBuddyBarOnOff, which switches sub-only weather items off when
     * it is false.
     */
    public static void checkUpdateVersion (Context context, boolean isForSub) {
        List<Map> result = new ArrayList<>();
        boolean isUpdateWeatherWidget = false;
        AppPreferences appPrefs = AppPreferences.defaultPreferences(context);
        String[] defaultArray = context.getResources().getStringArray(R.array.default_buddy_bar_menu);


        Map checkResult = checkNewBuddyBar(defaultArray, context);
        // checkNewBuddyBar puts both keys in every branch, so these casts always find a Boolean.
        boolean newInstallation = (boolean) checkResult.get(newInstallationKey);
        boolean hasNewItem = (boolean) checkResult.get(hasNewItemKey);
        boolean setMore = false;
        ArrayList popularArray = new ArrayList();

        if (newInstallation) {
            result = new ArrayList<>();
            Map data;

            //Update new setting
            for (int i = 0; i < defaultArray.length; i++) {
                String buddyItem = defaultArray[i];

                // popularArray keeps a name from being added twice if the resource array repeats
                // it.
                if (!popularArray.contains(buddyItem)) {
                    data = new HashMap();
                    data.put("name", buddyItem);
                    if (MenuBuddyBarHelper.getDefaultOffBuddyBar(buddyItem)) {
                        data.put("status", false);
                    } else {
                        data.put("status", true);
                    }
                    popularArray.add(buddyItem);
                    result.add(data);
                }
            }

            // Only new installations set this, which later turns on KeyBuddyBarMoreBadgeShow.
            setMore = true;
        } else {
            result = (List<Map>) appPrefs.getObject("SettingArrangeMenubar", new TypeToken<List<Map>>() {
            }.getType());
            List defaultArrayConvert = Arrays.asList(defaultArray);

            List arrayName = new ArrayList<>();

            // New items are placed relative to the first two saved names, so the merge expects at
            // least two saved entries.
            String firstItem = ((Map) result.get(0)).get("name").toString();
            String secondItem = ((Map) result.get(1)).get("name").toString();

            for (Map obj : result) {
                arrayName.add(obj.get("name").toString());
            }

            for (int i = 0; i < defaultArrayConvert.size(); i++) {
                Map data;
                //check if exist already
                String buddyItem = (String) defaultArrayConvert.get(i);
                // Only default names absent from the saved list are added, so existing entries
                // keep their order and status.
                if (!arrayName.contains(buddyItem)) {
                    if (!isUpdateWeatherWidget) {
                        // Latches true once any added name is a weather widget, which later
                        // enables SettingBarEnable.
                        isUpdateWeatherWidget = isWeatherWidget(buddyItem);
                    }
                    data = new HashMap();
                    data.put("name", buddyItem);

                    if (MenuBuddyBarHelper.getDefaultOffBuddyBar(buddyItem)) {
                        data.put("status", false);
                        // Default-off items are appended at the end.
                        result.add(data);
                    } else {
                        data.put("status", true);
                        // if buddy bar start with theme pack the new widget should show after it (and after adWeather)
                        if (firstItem.equals("theme")) {
                            if (secondItem.equals("adWeather")) {
                                // Every new item goes to the same index, so later ones land before
                                // earlier ones: with saved [theme, adWeather, ...] and new names A
                                // then B, the list becomes [theme, adWeather, B, A, ...].
                                result.add(2, data);
                            } else {
                                result.add(1, data);
                            }
                        } else if (firstItem.equals("adWeather")) {
                            // if buddy bar start with adweather the new widget should show at 2nd item
                            result.add(1, data);
                        } else {
                            // With no leading theme or adWeather entry, new items go to the very
                            // front.
                            result.add(0, data);
                        }
                    }


                }

            }
        }

        // Normalizes the list: duplicates are dropped, on items come before off items, and
        // sub-only weather items are turned off unless isForSub is true.
        result = MenuBuddyBarHelper.rearrangeBuddyBarOnOff(result, true, isForSub);


        if (setMore) {
            //Update external app
            appPrefs.setBoolean("KeyBuddyBarMoreBadgeShow", true);
        }

        if (isUpdateWeatherWidget) {
            //Update weather widget
            appPrefs.setBoolean("SettingBarEnable", true);
        }

        // The list is saved last, after both flags are written.
        savePreferencesBuddyBarItems(appPrefs, result);
    }

    /**
     * Builds a new list of fresh maps, keeping only the first entry for each name, then places
     * every on entry before every off entry while keeping their relative order. When addMore is
     * true and isForSub is false, sub-only items that were on are switched off first. Example: [a
     * on, temperature on, b off, a off] with addMore true and isForSub false gives [a on,
     * temperature off, b off].
     */
    public static List<Map> rearrangeBuddyBarOnOff(List<Map> buddyBarItems, boolean addMore, boolean isForSub) {
        List<Map> toArray = new ArrayList<>();
        List<Map> listOFF = new ArrayList<>();
        List<Map> result = new ArrayList<>();
        List<String> checkExisted = new ArrayList<>();

        for (int x = 0; x < buddyBarItems.size(); x++) {
            Map data =  buddyBarItems.get(x);
            Map add = new HashMap();
            String name = (String) data.get("name");
            if (!checkExisted.contains(name)) {
                checkExisted.add(name);
                boolean status = (boolean) data.get("status");

                if (MenuBuddyBarHelper.isForSubOnly(name) && status && !isForSub && addMore) {
                    status = false;
                }

                add.put("name", name);
                add.put("status", status);
                if (status) {
                    toArray.add(add);
                } else {
                    listOFF.add(add);
                }
            }

        }

        result.addAll(toArray);
        result.addAll(listOFF);

        return result;
    }

    /**
     * Turns on each weather widget saved as off and moves it near the front, appends all other
     * entries in their saved order, then sets hasAutoAddedWeatherWidget and saves. Example: saved
     * [theme, keys, sun off] gives [theme, sun on, keys], because sun is inserted at index 1 after
     * theme and keys were appended.
     */
    public static void autoAddWeatherWidget (Context context) {
        AppPreferences appPrefs = AppPreferences.defaultPreferences(context);
        context.getResources().getStringArray(R.array.default_buddy_bar_menu);
        List<Map> result = new ArrayList<>();
        List<Map> buddyBarItems = (List<Map>) appPrefs.getObject("SettingArrangeMenubar", new TypeToken<List<Map>>() {
        }.getType());
        // The target index comes from the original first two names, not from the list being built.
        String firstItem = ((Map) buddyBarItems.get(0)).get("name").toString();
        String secondItem = ((Map) buddyBarItems.get(1)).get("name").toString();

        for (int x = 0; x < buddyBarItems.size(); x++) {
            Map data = (Map) buddyBarItems.get(x);
            Map add = new HashMap();
            String name = data.get("name").toString();

            boolean isAutoAddWeatherWidget = false;
            boolean status = (boolean) data.get("status");

            if (isWeatherWidget(name) && !status) {
                status = true;
                isAutoAddWeatherWidget = true;
            }
            // if buddy bar start with theme pack the new widget should show after it (and after adWeather)
            int addWeatherIndex = -1;
            if (isAutoAddWeatherWidget) {
                if (firstItem.equals("theme")) {
                    if (secondItem.equals("adWeather")) {
                        addWeatherIndex = 2;
                    } else {
                        addWeatherIndex = 1;
                    }
                } else {
                    // if buddy bar start with adweather the new widget should show at 2nd item
                    if (firstItem.equals("adWeather")) {
                        addWeatherIndex = 1;
                    } else {
                        addWeatherIndex = 0;
                    }
                }
            }

            add.put("name", name);
            add.put("status", status);

            if (addWeatherIndex == -1) {
                result.add(add);
            } else {
                // The index applies to the result built so far, so it counts only entries already
                // copied.
                result.add(addWeatherIndex, add);
            }
        }

        appPrefs.setBoolean("hasAutoAddedWeatherWidget", true);
        savePreferencesBuddyBarItems(appPrefs, result);

    }

    /**
     * Single writer for SettingArrangeMenubar, serialized with the same List<Map> type that every
     * read here uses.
     */
    private static void savePreferencesBuddyBarItems(AppPreferences appPrefs, List<Map> buddyBarItems) {
        appPrefs.setObject("SettingArrangeMenubar", buddyBarItems, new TypeToken<List<Map>>(){}.getType());
    }

    /**
     * Sets the status of every saved entry named widgetName, then reorders with addMore false, so
     * sub-only weather items keep their status. An unknown widgetName changes no status, but the
     * list is still reordered and saved.
     */
    public static void manageSingleWidget(Context context, String widgetName, boolean status) {
        AppPreferences appPrefs = AppPreferences.defaultPreferences(context);
        List<Map> currentBuddy = (List<Map>) appPrefs.getObject("SettingArrangeMenubar", new TypeToken<List<Map>>() {
        }.getType());
        List<Map> result = new ArrayList<>();

        for (Map obj : currentBuddy) {
            Map add = new HashMap();
            String name = obj.get("name").toString();
            boolean newStatus = (boolean) obj.get("status");
            if (name.equals(widgetName)) {
                newStatus = status;
            }
            add.put("name", name);
            add.put("status", newStatus);
            result.add(add);
        }

        savePreferencesBuddyBarItems(appPrefs, rearrangeBuddyBarOnOff(result, false, false));
    }
}
