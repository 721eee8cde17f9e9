/*
 * Holds one parsed weather report for the keyboard's buddy bar and turns it into display text,
 * resource ids and time-of-day calculations. The JSONObject constructor fills the fields, replaces
 * missing keys with placeholders and raises per-field error flags. The enum mappers, time helpers
 * and weatherBarPressed then read those values. Every data field is static, so all instances,
 * including the one from getInstance, share the same values, and each new parse overwrites the
 * previous one. Missing sun and moon times become the very Date object held in currentDate, and
 * weatherBarPressed relies on that reference identity.
 */
package com.veldaro.object;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.widget.FrameLayout;

import com.veldaro.customview.CustomWidgetBuddyBarView;
import com.veldaro.helper.MenuBuddyBarHelper;
import com.veldaro.helper.Utils;
import com.veldaro.manager.ErrorDialogManager;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class WeatherInfo {
    /**
     * Only a degree sign, handed out by getUnitTemp; it carries no scale letter, so callers decide
     * what the numbers mean.
     */
    private static final String unitTemp = "°";
    /**
     * Created lazily by getInstance or replaced through setWeatherInstance; since the data fields
     * are static, which instance it holds does not change the values read through it.
     */
    private static WeatherInfo mInstance;
    /**
     * Set only by the JSON constructor and used as "now" by getIsRise and getMoonRemainingTime. It
     * is also the shared placeholder object for missing sun and moon times, so the == checks in
     * weatherBarPressed only work while this reference is the one stored at parse time.
     */
    private static Date currentDate;
    private static int temperatureMax;
    private static int temperatureMin;
    private static Date sunrise;
    private static Date sunset;
    private static Date moonrise;
    private static Date moonset;
    /**
     * Raw phase key matched by getMoonPhaseType; it is "-" when the key is missing, and
     * weatherBarPressed also turns a null into "-".
     */
    private static String moonPhase;
    private static String moonPhaseDisplay;
    private static int precipitationChance;
    private static String precipitationType;
    private static int temperature;
    private static int temperatureApparent;
    private static int uvIndex;
    /**
     * Compass abbreviation matched in getWindDirectionResult; when the key is missing it becomes
     * "NE" while isWindError is raised.
     */
    private static String windDirection;
    private static int windGust;
    private static int humidity;
    /**
     * Raw code whose "-" placeholder weatherBarPressed checks before it shows a condition label;
     * the label itself comes from conditionCodeDisplay.
     */
    private static String conditionCode;
    private static String conditionCodeDisplay;
    private static boolean daylight;
    //For error
    private static boolean isTempError;
    /**
     * Each flag is true when its key was absent or JSON null in the last parse. weatherBarPressed
     * uses the temperature flags to print "-" and the UV, wind and rain flags to show the error
     * dialog instead of text.
     */
    private static boolean isTempMaxError;
    private static boolean isTempMinError;
    private static boolean isPrecipitationError;
    private static boolean isUVError;
    private static boolean isWindError;

    /**
     * Leaves every static field as it is, so before any parse an instance sees zeros, nulls and
     * false.
     */
    protected WeatherInfo() {
    }

    /**
     * Returns the shared instance that weatherBarPressed uses for its instance-only helpers.
     */
    public static WeatherInfo getInstance() {
        if (mInstance == null) {
            mInstance = new WeatherInfo();
        }
        return mInstance;
    }

    /**
     * Makes this object the one getInstance returns; the data it exposes is the same static data
     * either way.
     */
    public void setWeatherInstance() {
        mInstance = this;
    }

    /**
     * Fills the static fields from the report. org.json isNull is true for both an absent key and
     * a JSON null, so either case gives the default and sets the matching flag where one exists. A
     * value of the wrong type makes a get call throw. The catch only prints it, so fields after
     * the failing key keep whatever an earlier parse left. Example: {"temperature":21} gives
     * temperature 21 with isTempError false, and temperatureMax 0 with isTempMaxError true.
     */
    public WeatherInfo(JSONObject weather) {
        Date now;
        try {
            temperatureMax = weather.isNull("temperatureMax") ? 0 : weather.getInt("temperatureMax");
            isTempMaxError = weather.isNull("temperatureMax");
            temperatureMin = weather.isNull("temperatureMin") ? 0 : weather.getInt("temperatureMin");
            isTempMinError = weather.isNull("temperatureMin");
            temperature = weather.isNull("temperature") ? 0 : weather.getInt("temperature");
            isTempError = weather.isNull("temperature");
            temperatureApparent = weather.isNull("temperatureApparent") ? 0 : weather.getInt("temperatureApparent");

            // Taken before the time fields so that missing ones can share this exact object.
            currentDate = Utils.getCurrentTimeZoneDate();

            now = currentDate;

            // A missing time gets the same Date instance as currentDate, not an equal copy;
            // weatherBarPressed uses == to spot these placeholders, so a separate Date with the
            // same value would not be recognised.
            sunrise = weather.isNull("sunrise") ? now : Utils.stringServerToDate(weather.getString("sunrise"), Utils.DEFAULT_SERVER_DATE_FORMAT);
            sunset = weather.isNull("sunset") ? now : Utils.stringServerToDate(weather.getString("sunset"), Utils.DEFAULT_SERVER_DATE_FORMAT);
            moonrise = weather.isNull("moonrise") ? now : Utils.stringServerToDate(weather.getString("moonrise"), Utils.DEFAULT_SERVER_DATE_FORMAT);
            moonset = weather.isNull("moonset") ? now : Utils.stringServerToDate(weather.getString("moonset"), Utils.DEFAULT_SERVER_DATE_FORMAT);
            // Both phase strings fall back to "-", which getMoonPhaseType does not match and so
            // maps to firstQuarter.
            moonPhase = weather.isNull("moonPhase") ? "-" : weather.getString("moonPhase");
            moonPhaseDisplay = weather.isNull("moonPhaseDisplay") ? "-" : weather.getString("moonPhaseDisplay");

            isPrecipitationError = weather.isNull("precipitationChance");
            precipitationChance = weather.isNull("precipitationChance") ? 0 : weather.getInt("precipitationChance");
            precipitationType = weather.isNull("precipitationType") ? "-" : weather.getString("precipitationType");

            isUVError = weather.isNull("uvIndex");
            uvIndex = weather.isNull("uvIndex") ? 0 : weather.getInt("uvIndex");
            // Wind counts as failed if either part is missing, but each part still gets its own
            // default, "NE" or 0.
            isWindError = weather.isNull("windGust") || weather.isNull("windDirection");
            windDirection = weather.isNull("windDirection") ? "NE" : weather.getString("windDirection");

            windGust = weather.isNull("windGust") ? 0 : weather.getInt("windGust");
            conditionCode = weather.isNull("conditionCode") ? "-" : weather.getString("conditionCode");
            conditionCodeDisplay = weather.isNull("conditionCodeDisplay") ? "-" : weather.getString("conditionCodeDisplay");
            // A missing daylight value is taken as true.
            daylight = weather.isNull("daylight") ? true : weather.getBoolean("daylight");
            humidity = weather.isNull("humidity") ? 0 : weather.getInt("humidity");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads each value through the given instance; with static fields that is the same storage
     * this object uses. currentDate, isTempMaxError, isTempMinError and isUVError are not assigned
     * here.
     */
    public WeatherInfo(WeatherInfo weatherInfo) {
        isTempError = weatherInfo.isTempError;
        temperatureMax = weatherInfo.temperatureMax;
        temperatureMin = weatherInfo.temperatureMin;
        temperature = weatherInfo.temperature;
        temperatureApparent = weatherInfo.temperatureApparent;
        sunrise = weatherInfo.sunrise;
        sunset = weatherInfo.sunset;
        moonrise = weatherInfo.moonrise;
        moonset = weatherInfo.moonset;
        moonPhase = weatherInfo.moonPhase;
        moonPhaseDisplay = weatherInfo.moonPhaseDisplay;
        isPrecipitationError = weatherInfo.isPrecipitationError;
        precipitationChance = weatherInfo.precipitationChance;
        precipitationType = weatherInfo.precipitationType;
        uvIndex = weatherInfo.uvIndex;
        isWindError = weatherInfo.isWindError;
        windDirection = weatherInfo.windDirection;
        windGust = weatherInfo.windGust;
        conditionCode = weatherInfo.conditionCode;
        conditionCodeDisplay = weatherInfo.conditionCodeDisplay;
        daylight = weatherInfo.daylight;
        humidity = weatherInfo.humidity;
    }

    public int getTemperatureMax() {
        return temperatureMax;
    }

    /**
     * Each setter writes the shared static field through this, so the change is visible through
     * every instance.
     */
    public void setTemperatureMax(int temperatureMax) {
        this.temperatureMax = temperatureMax;
    }

    public int getTemperatureMin() {
        return temperatureMin;
    }

    public void setTemperatureMin(int temperatureMin) {
        this.temperatureMin = temperatureMin;
    }

    public Date getSunrise() {
        return sunrise;
    }

    public void setSunrise(Date sunrise) {
        this.sunrise = sunrise;
    }

    public Date getSunset() {
        return sunset;
    }

    public void setSunset(Date sunset) {
        this.sunset = sunset;
    }

    public Date getMoonrise() {
        return moonrise;
    }

    public void setMoonrise(Date moonrise) {
        this.moonrise = moonrise;
    }

    public Date getMoonset() {
        return moonset;
    }

    public void setMoonset(Date moonset) {
        this.moonset = moonset;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    public String getMoonPhaseDisplay() {
        return moonPhaseDisplay;
    }

    public void setMoonPhaseDisplay(String moonPhaseDisplay) {
        this.moonPhaseDisplay = moonPhaseDisplay;
    }

    public int getPrecipitationChance() {
        return precipitationChance;
    }

    public void setPrecipitationChance(int precipitationChance) {
        this.precipitationChance = precipitationChance;
    }

    public String getPrecipitationType() {
        return precipitationType;
    }

    public void setPrecipitationType(String precipitationType) {
        this.precipitationType = precipitationType;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getTemperatureApparent() {
        return temperatureApparent;
    }

    public void setTemperatureApparent(int temperatureApparent) {
        this.temperatureApparent = temperatureApparent;
    }

    public int getUvIndex() {
        return uvIndex;
    }

    public void setUvIndex(int uvIndex) {
        this.uvIndex = uvIndex;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public int getWindGust() {
        return windGust;
    }

    public void setWindGust(int windGust) {
        this.windGust = windGust;
    }

    public String getConditionCode() {
        return conditionCode;
    }

    public void setConditionCode(String conditionCode) {
        this.conditionCode = conditionCode;
    }

    public String getConditionCodeDisplay() {
        return conditionCodeDisplay;
    }

    public void setConditionCodeDisplay(String conditionCodeDisplay) {
        this.conditionCodeDisplay = conditionCodeDisplay;
    }

    public boolean isDaylight() {
        return daylight;
    }

    public void setDaylight(boolean daylight) {
        this.daylight = daylight;
    }

    public int getHumidity() {
        return this.humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    /**
     * Matches the raw phase key exactly and case-sensitively. A null phase gives fullMoon. Any
     * other unmatched text, including the "-" placeholder, gives firstQuarter, so none is never
     * returned.
     */
    public MoonPhaseType getMoonPhaseType() {
        MoonPhaseType moonPhaseType = MoonPhaseType.fullMoon;
        if (moonPhase != null) {

            switch (moonPhase) {
                case "newMoon":
                    moonPhaseType = MoonPhaseType.newMoon;
                    break;
                case "waxingCrescent":
                    moonPhaseType = MoonPhaseType.waxingCrescent;
                    break;
                case "firstQuarter":
                    moonPhaseType = MoonPhaseType.firstQuarter;
                    break;
                case "fullMoon":
                    moonPhaseType = MoonPhaseType.fullMoon;
                    break;
                case "waxingGibbous":
                    moonPhaseType = MoonPhaseType.waxingGibbous;
                    break;
                case "waningGibbous":
                    moonPhaseType = MoonPhaseType.waningGibbous;
                    break;
                case "thirdQuarter":
                    moonPhaseType = MoonPhaseType.thirdQuarter;
                    break;
                case "waningCrescent":
                    moonPhaseType = MoonPhaseType.waningCrescent;
                    break;
                default:
                    moonPhaseType = MoonPhaseType.firstQuarter;
                    break;
            }
        }
        return moonPhaseType;
    }

    /**
     * No case sets a value for none, so it returns 0 and callers get no drawable id for it.
     */
    public static int getMoonPhaseImage(MoonPhaseType moonPhaseType) {
        int moonPhaseImage = 0;
        switch (moonPhaseType) {
            case newMoon:
                moonPhaseImage = R.drawable.moonphase_newmoon;
                break;
            case waxingCrescent:
                moonPhaseImage = R.drawable.moonphase_waxingcrescent;
                break;
            case firstQuarter:
                moonPhaseImage = R.drawable.moonphase_firstquarter;
                break;
            case fullMoon:
                moonPhaseImage = R.drawable.moonphase_fullmoon;
                break;
            case waxingGibbous:
                moonPhaseImage = R.drawable.moonphase_waxinggibbous;
                break;
            case waningGibbous:
                moonPhaseImage = R.drawable.moonphase_waninggibbous;
                break;
            case thirdQuarter:
                moonPhaseImage = R.drawable.moonphase_thirdquarter;
                break;
            case waningCrescent:
                moonPhaseImage = R.drawable.moonphase_waningcrescent;
                break;
        }
        return moonPhaseImage;
    }

    /**
     * The none case falls back to the first-quarter string set before the switch.
     */
    public static int getMoonPhaseResult(MoonPhaseType moonPhaseType) {
        int moonPhaseResult = R.string.moonphase_first_quarter; //MoonPhase.firstQuarter
        switch (moonPhaseType) {
            case newMoon:
                moonPhaseResult = R.string.moonphase_new_moon;
                break;
            case waxingCrescent:
                moonPhaseResult = R.string.moonphase_waxing_crescent;
                break;
            case firstQuarter:
                moonPhaseResult = R.string.moonphase_first_quarter;
                break;
            case fullMoon:
                moonPhaseResult = R.string.moonphase_full_moon;
                break;
            case waxingGibbous:
                moonPhaseResult = R.string.moonphase_waxing_gibbous;
                break;
            case waningGibbous:
                moonPhaseResult = R.string.moonphase_waning_gibbous;
                break;
            case thirdQuarter:
                moonPhaseResult = R.string.moonphase_third_quarter;
                break;
            case waningCrescent:
                moonPhaseResult = R.string.moonphase_waning_crescent;
                break;
        }
        return moonPhaseResult;
    }

    /**
     * Overloads the instance getter of the same name but returns a resource id. Most phases map to
     * a widget variant of the string. New moon and full moon reuse the ids from
     * getMoonPhaseResult, and none falls back to first quarter.
     */
    public static int getMoonPhaseDisplay(MoonPhaseType moonPhaseType) {
        int moonPhaseResult = R.string.moonphase_first_quarter; //MoonPhase.firstQuarter
        switch (moonPhaseType) {
            case newMoon:
                moonPhaseResult = R.string.moonphase_new_moon;
                break;
            case waxingCrescent:
                moonPhaseResult = R.string.moonphase_waxing_crescent_widget;
                break;
            case firstQuarter:
                moonPhaseResult = R.string.moonphase_first_quarter_widget;
                break;
            case fullMoon:
                moonPhaseResult = R.string.moonphase_full_moon;
                break;
            case waxingGibbous:
                moonPhaseResult = R.string.moonphase_waxing_gibbous_widget;
                break;
            case waningGibbous:
                moonPhaseResult = R.string.moonphase_waning_gibbous_widget;
                break;
            case thirdQuarter:
                moonPhaseResult = R.string.moonphase_third_quarter_widget;
                break;
            case waningCrescent:
                moonPhaseResult = R.string.moonphase_waning_crescent_widget;
                break;
        }
        return moonPhaseResult;
    }

    public static String getMoonStatus(Context context, boolean isMoonRise) {
        return context.getString(isMoonRise ? R.string.moonrise : R.string.moonset);
    }

    public static String getTimeString(Date date, boolean amTime) {
        return Utils.dateToString(date, amTime ? Utils.AM_PM_HOUR_MINUTE_FORMAT : Utils.NORMAL_HOUR_MINUTE_FORMAT);
    }

    /**
     * Builds the label, a space, then the time. isForce24Hour overrides the setting read by
     * Utils.isAMFormatDate, and a null moon time is replaced by Utils.getCurrentTimeZoneDate.
     */
    public String getMoonTitleDisplay(Context context, boolean isMoonRise, boolean isForce24Hour) {
        boolean amTime;
        Date moonTime = isMoonRise ? moonrise : moonset;
        if (moonTime == null) moonTime = Utils.getCurrentTimeZoneDate();
        if (isForce24Hour) {
            amTime = false;
        } else {
            amTime = Utils.isAMFormatDate(context);
        }
        return getMoonStatus(context, isMoonRise) + " " + getTimeString(moonTime, amTime);
    }

    /**
     * Compares only the hour and minute of day, so the calendar dates of the stored times are
     * ignored. It returns true when no parse has run and currentDate is null. A missing or null
     * rise or set time equals currentDate, which makes its minute count equal to now.
     */
    public boolean getIsRise(boolean isSun) {
        boolean isSunRise = true;
        if (currentDate != null) {
            Date riseTime = isSun ? sunrise : moonrise;
            Date setTime = isSun ? sunset : moonset;

            Calendar start = Calendar.getInstance();
            start.setTime(currentDate);

            Calendar riseCalendar = Calendar.getInstance();
            riseCalendar.setTime(riseTime == null ? currentDate : riseTime);

            Calendar setCalendar = Calendar.getInstance();
            setCalendar.setTime(setTime == null ? currentDate : setTime);

            // Minutes since midnight in the default time zone that Calendar.getInstance uses, so
            // 18:30 becomes 1110.
            int start_dtBegin_Minutes = start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE);
            int start_dtEnd_Minutes = riseCalendar.get(Calendar.HOUR_OF_DAY) * 60 + riseCalendar.get(Calendar.MINUTE);
            int start_dtSet_Minutes = setCalendar.get(Calendar.HOUR_OF_DAY) * 60 + setCalendar.get(Calendar.MINUTE);

            // For the sun, true when now is at or before sunrise or at or after sunset. With
            // sunrise 06:00 (360) and sunset 18:00 (1080), 05:00 (300) and 20:00 (1200) give true
            // and 12:00 (720) gives false. If both are missing, all three counts are equal and the
            // result is true.
            if (isSun) {
                isSunRise = start_dtBegin_Minutes <= start_dtEnd_Minutes || start_dtBegin_Minutes >= start_dtSet_Minutes;
            } else {
                // For the moon, true only when now lies strictly between moonset and the next
                // moonrise. With moonset 08:00 (480) and moonrise 20:00 (1200), 12:00 (720) gives
                // true. With moonrise 10:00 (600) and moonset 22:00 (1320), 08:00 (480) and 23:00
                // (1380) give true.
                isSunRise = start_dtSet_Minutes < start_dtEnd_Minutes
                        ? start_dtBegin_Minutes > start_dtSet_Minutes && start_dtBegin_Minutes < start_dtEnd_Minutes
                        : start_dtBegin_Minutes < start_dtEnd_Minutes || start_dtBegin_Minutes > start_dtSet_Minutes;
            }
        }
        // For the moon with both times missing, all counts are equal and neither strict comparison
        // holds, so the result is false and weatherBarPressed chooses moonset.
        return isSunRise;
    }

    /**
     * Counts forward from now to the chosen moon time within one day, using only the hour and
     * minute; if that time of day has already passed, a day is added. Example: now 22:30 (1350)
     * and moonrise 01:15 (75) give 75 + 1440 − 1350 = 165 minutes, so [2, 45]. Equal times give
     * [0, 0]. The list holds hours and then minutes.
     */
    public ArrayList<Integer> getMoonRemainingTime(Context context, boolean isMoonRise) {
        Date moonTime = isMoonRise ? moonrise : moonset;
        if (moonTime == null) moonTime = Utils.getCurrentTimeZoneDate();

        // Counts from the parse time, so the countdown does not move until the next parse;
        // Utils.getCurrentTimeZoneDate is used only when no parse has set currentDate.
        Date now = currentDate;
        if (now == null) now = Utils.getCurrentTimeZoneDate();

        Calendar start = Calendar.getInstance();
        start.setTime(now);

        Calendar riseCalendar = Calendar.getInstance();
        riseCalendar.setTime(moonTime);

        int start_dtBegin_Minutes = start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE);
        int start_dtEnd_Minutes = riseCalendar.get(Calendar.HOUR_OF_DAY) * 60 + riseCalendar.get(Calendar.MINUTE);

        if (start_dtBegin_Minutes > start_dtEnd_Minutes) start_dtEnd_Minutes += 24 * 60;
        int duration_Minutes = start_dtEnd_Minutes - start_dtBegin_Minutes;
        int hours = duration_Minutes / 60;
        int minutes = duration_Minutes % 60;

        ArrayList<Integer> longArrayList = new ArrayList<>();
        longArrayList.add(hours);
        longArrayList.add(minutes);
        return longArrayList;
    }

    /**
     * With isAddSeparator, the hours and the minutes go on two lines. Without it, a space and a
     * line break come first and both values share the next line, separated by a space.
     */
    public static String getRemainingTimeForMoonWidget(Context context, WeatherInfo weatherInfo, boolean isMoonRise, boolean isAddSeparator) {
        ArrayList<Integer> moonRemainingTime;
        int hours;
        int minutes;
        moonRemainingTime = weatherInfo.getMoonRemainingTime(context, isMoonRise);
        hours = moonRemainingTime.get(0);
        minutes = moonRemainingTime.get(1);
        if (isAddSeparator) {
            return hours + context.getString(R.string.hrs) + '\n' + minutes + context.getString(R.string.min);
        } else {
            return " " + '\n' + hours + context.getString(R.string.hrs) + ' ' + minutes + context.getString(R.string.min);
        }
    }

    /**
     * Maps the display text rather than conditionCode, using exact, case-sensitive matches. Null
     * or unmatched text such as "Clear" or "cloudy" stays cloudy, so none is never produced here.
     */
    public WeatherConditionType getWeatherConditionType() {
        WeatherConditionType weatherConditionType = WeatherConditionType.cloudy; // WeatherCondition.cloudy
        if (conditionCodeDisplay != null) {
            switch (conditionCodeDisplay) {
                case "Cloudy":
                    weatherConditionType = WeatherConditionType.cloudy;
                    break;
                case "Dust":
                    weatherConditionType = WeatherConditionType.dust;
                    break;
                case "Fog":
                    weatherConditionType = WeatherConditionType.fog;
                    break;
                case "Hail":
                    weatherConditionType = WeatherConditionType.hail;
                    break;
                case "Haze":
                    weatherConditionType = WeatherConditionType.haze;
                    break;
                case "Rain":
                    weatherConditionType = WeatherConditionType.rain;
                    break;
                case "Snow":
                    weatherConditionType = WeatherConditionType.snow;
                    break;
                case "Thunderstorm":
                    weatherConditionType = WeatherConditionType.thunderStorm;
                    break;
                case "Windy":
                    weatherConditionType = WeatherConditionType.windy;
                    break;
                case "Sunny":
                    weatherConditionType = WeatherConditionType.sunny;
                    break;
                case "HeavyRain":
                    weatherConditionType = WeatherConditionType.heavyRain;
                    break;
            }
        }
        return weatherConditionType;
    }

    /**
     * Short widget wording; none falls back to the sunny string, the same as sunny.
     */
    public static int getWeatherTypeDisplay(WeatherConditionType weatherConditionType) {
        int weatherDrawable = R.string.weather_widget_cloudy; //WeatherConditionType.cloudy
        switch (weatherConditionType) {
            case cloudy:
                weatherDrawable = R.string.weather_widget_cloudy;
                break;
            case dust:
                weatherDrawable = R.string.weather_widget_dust;
                break;
            case fog:
                weatherDrawable = R.string.weather_widget_fog;
                break;
            case hail:
                weatherDrawable = R.string.weather_widget_hail;
                break;
            case haze:
                weatherDrawable = R.string.weather_widget_haze;
                break;
            case rain:
                weatherDrawable = R.string.weather_widget_rain;
                break;
            case snow:
                weatherDrawable = R.string.weather_widget_snow;
                break;
            case thunderStorm:
                weatherDrawable = R.string.weather_widget_thunder;
                break;
            case windy:
                weatherDrawable = R.string.weather_widget_wind;
                break;
            case sunny:
                weatherDrawable = R.string.weather_widget_sunny;
                break;
            case heavyRain:
                weatherDrawable = R.string.weather_widget_heavy_rain;
                break;
            case none:
                weatherDrawable = R.string.weather_widget_sunny;
                break;
        }
        return weatherDrawable;
    }

    /**
     * Full wording ids, parallel to getWeatherTypeDisplay, with the same none-to-sunny fallback.
     */
    public static int getWeatherTypeText(WeatherConditionType weatherConditionType) {
        int weatherDrawable = R.string.weather_cloudy; //WeatherConditionType.cloudy
        switch (weatherConditionType) {
            case cloudy:
                weatherDrawable = R.string.weather_cloudy;
                break;
            case dust:
                weatherDrawable = R.string.weather_dust;
                break;
            case fog:
                weatherDrawable = R.string.weather_fog;
                break;
            case hail:
                weatherDrawable = R.string.weather_hail;
                break;
            case haze:
                weatherDrawable = R.string.weather_haze;
                break;
            case rain:
                weatherDrawable = R.string.weather_rain;
                break;
            case snow:
                weatherDrawable = R.string.weather_snow;
                break;
            case thunderStorm:
                weatherDrawable = R.string.weather_thunder;
                break;
            case windy:
                weatherDrawable = R.string.weather_wind;
                break;
            case sunny:
                weatherDrawable = R.string.weather_sunny;
                break;
            case heavyRain:
                weatherDrawable = R.string.weather_heavy_rain;
                break;
            case none:
                weatherDrawable = R.string.weather_sunny;
                break;
        }
        return weatherDrawable;
    }

    /**
     * Drawable counterpart of the two text mappers; none again uses the sunny drawable.
     */
    public static int getWeatherConditionDrawable(WeatherConditionType weatherConditionType) {
        int weatherDrawable = R.drawable.weather_condition_cloudy; //WeatherConditionType.cloudy
        switch (weatherConditionType) {
            case cloudy:
                weatherDrawable = R.drawable.weather_condition_cloudy;
                break;
            case dust:
                weatherDrawable = R.drawable.weather_condition_dust;
                break;
            case fog:
                weatherDrawable = R.drawable.weather_condition_fog;
                break;
            case hail:
                weatherDrawable = R.drawable.weather_condition_hail;
                break;
            case haze:
                weatherDrawable = R.drawable.weather_condition_haze;
                break;
            case rain:
                weatherDrawable = R.drawable.weather_condition_rain;
                break;
            case snow:
                weatherDrawable = R.drawable.weather_condition_snow;
                break;
            case thunderStorm:
                weatherDrawable = R.drawable.weather_condition_thunder;
                break;
            case windy:
                weatherDrawable = R.drawable.weather_condition_windy;
                break;
            case sunny:
                weatherDrawable = R.drawable.weather_condition_sunny;
                break;
            case heavyRain:
                weatherDrawable = R.drawable.weather_condition_heavy_rain;
                break;
            case none:
                weatherDrawable = R.drawable.weather_condition_sunny;
                break;
        }
        return weatherDrawable;
    }

    /**
     * Uses the same format choice and null fallback as getMoonTitleDisplay but returns the time
     * alone, without a label.
     */
    public String getSunTimeWidget(Context context, boolean isSunRise, boolean isForce24Hour) {
        boolean amTime;
        Date sunTime = isSunRise ? sunrise : sunset;
        if (sunTime == null) sunTime = Utils.getCurrentTimeZoneDate();
        if (isForce24Hour) {
            amTime = false;
        } else {
            amTime = Utils.isAMFormatDate(context);
        }
        return Utils.dateToString(sunTime, amTime ? Utils.AM_PM_HOUR_MINUTE_FORMAT : Utils.NORMAL_HOUR_MINUTE_FORMAT);
    }

    /**
     * A switch on a String throws NullPointerException when windDirection is null; the JSON
     * constructor avoids that by defaulting to "NE". Unmatched codes such as "NNE" also give the
     * north-east text.
     */
    public String getWindDirectionResult(Context context) {
        int windDirectionResult = R.string.wind_direction_ne;
        switch (windDirection) {
            case "NE":
                windDirectionResult = R.string.wind_direction_ne;
                break;
            case "N":
                windDirectionResult = R.string.wind_direction_n;
                break;
            case "S":
                windDirectionResult = R.string.wind_direction_s;
                break;
            case "E":
                windDirectionResult = R.string.wind_direction_e;
                break;
            case "W":
                windDirectionResult = R.string.wind_direction_w;
                break;
            case "NW":
                windDirectionResult = R.string.wind_direction_nw;
                break;
            case "SE":
                windDirectionResult = R.string.wind_direction_se;
                break;
            case "SW":
                windDirectionResult = R.string.wind_direction_sw;
                break;
        }
        return context.getString(windDirectionResult);
    }

    /**
     * Bands on the integer index: 0–2, 3–5, 6–7, 8–10 and 11 or more give uv_meter_1 through
     * uv_meter_5, and a negative value falls in the first band. Example: 6 fails the first two
     * tests and gives uv_meter_3.
     */
    public String getUVIndexResult(Context context) {
        int uvIndexResult;
        if (uvIndex <= 2) {
            uvIndexResult = R.string.uv_meter_1;
        } else if (uvIndex <= 5) {
            uvIndexResult = R.string.uv_meter_2;
        } else if (uvIndex <= 7) {
            uvIndexResult = R.string.uv_meter_3;
        } else if (uvIndex <= 10) {
            uvIndexResult = R.string.uv_meter_4;
        } else if (uvIndex >= 11) {
            uvIndexResult = R.string.uv_meter_5;
        } else {
            uvIndexResult = 0;
        }
        return context.getString(uvIndexResult);
    }

    public static String getUnitTemp() {
        return unitTemp;
    }

    /**
     * Builds the share text for one buddy-bar widget, or reacts when it cannot. A
     * subscription-only widget without an active subscription opens the in-app preview. No
     * connection, or a flagged missing value, shows an error dialog over the spacebar. Text is
     * returned only when the widget is allowed, the connection works and nothing is flagged; every
     * other path returns null.
     */
    public static String weatherBarPressed(Context context, CustomWidgetBuddyBarView.WidgetType widgetType, boolean isSubscriptionActived, Keyboard.Key spacebar, FrameLayout keyboardLayout, KeyboardThemeColor currentSubTheme) {
        boolean isSubscriptionOnly = MenuBuddyBarHelper.isForSubOnly(widgetType);
        boolean isInternetWorking = Utils.checkInternet(context);
        WeatherInfo weatherInfo = WeatherInfo.getInstance();
        boolean isError = false;
        boolean isShowPreviewKeyboard = false;
        boolean isAllow = false;

        // Widgets that are not subscription-only are allowed; a subscription-only one also needs
        // isSubscriptionActived, and without it the preview flag is set instead.
        if (!isSubscriptionOnly || isSubscriptionActived) {
            isAllow = true;
        } else {
            isShowPreviewKeyboard = true;
        }

        // A failed connection check stops the text from being built, and the no-internet dialog
        // follows unless the preview is due.
        if (!isInternetWorking) isAllow = false;

        String result = "";
        // The temperature and condition branches never set isError; missing values appear as "-"
        // inside the text instead.
        if (isAllow) {
            if (widgetType == CustomWidgetBuddyBarView.WidgetType.temperature) {
                result = context.getString(R.string.weather_result_temperature, isTempError ? "-" : String.valueOf(temperature), isTempMaxError ? "-" : String.valueOf(temperatureMax), isTempMinError ? "-" : String.valueOf(temperatureMin));
            } else if (widgetType == CustomWidgetBuddyBarView.WidgetType.condition) {
                String temp = isTempError ? "-" : String.valueOf(temperature);
                String tempMax = isTempMaxError ? "-" : String.valueOf(temperatureMax);
                String tempMin = isTempMinError ? "-" : String.valueOf(temperatureMin);
                String condition = context.getString(WeatherInfo.getWeatherTypeDisplay(weatherInfo.getWeatherConditionType()));
                // The label is replaced by "-" when conditionCode was missing, because
                // getWeatherConditionType would otherwise report cloudy. conditionCode must be
                // non-null here, which it is after any parse.
                result = context.getString(R.string.weather_result_condition,
                        conditionCode.equals("-") ? "-" : condition,
                        temp,
                        tempMax,
                        tempMin);
            } else if (widgetType == CustomWidgetBuddyBarView.WidgetType.uv) {
                // The index is formatted even when isUVError is set, but in that case the text is
                // discarded and the error dialog is shown.
                result = context.getString(R.string.weather_result_uv, uvIndex, weatherInfo.getUVIndexResult(context));
                isError = isUVError;
            } else if (widgetType == CustomWidgetBuddyBarView.WidgetType.sun || widgetType == CustomWidgetBuddyBarView.WidgetType.moon) {
                boolean amFormatDate = Utils.isAMFormatDate(context);
                if (widgetType == CustomWidgetBuddyBarView.WidgetType.sun) {
                    // == looks for the placeholder object from the constructor. Before any parse,
                    // both sides are null, so "-" is shown as well. The sun branch never sets
                    // isError.
                    String sunriseOut = sunrise == currentDate ? "-" : WeatherInfo.getTimeString(sunrise, amFormatDate);
                    String sunsetOut = sunset == currentDate ? "-" : WeatherInfo.getTimeString(sunset, amFormatDate);
                    result = context.getString(R.string.weather_result_sun, sunriseOut, sunsetOut);
                } else {
                    // Shows moonrise when getIsRise reports the moon as down, otherwise moonset,
                    // and counts down to that same event.
                    boolean isMoonRise = weatherInfo.getIsRise(false);
                    Date moonTime = isMoonRise ? moonrise : moonset;
                    if (moonTime == null) moonTime = Utils.getCurrentTimeZoneDate();
                    MoonPhaseType moonPhaseType = weatherInfo.getMoonPhaseType();

                    ArrayList<Integer> moonRemainingTime = weatherInfo.getMoonRemainingTime(context, isMoonRise);
                    int hours = moonRemainingTime.get(0);
                    int minutes = moonRemainingTime.get(1);

                    // Writes "-" into the shared static field itself, so later readers also see
                    // "-" instead of null.
                    if (moonPhase == null) moonPhase = "-";

                    // The phase text is "-" for the placeholder, since getMoonPhaseType would map
                    // it to firstQuarter.
                    result = context.getString(R.string.weather_result_moon,
                            WeatherInfo.getMoonStatus(context, isMoonRise),
                            WeatherInfo.getTimeString(moonTime, amFormatDate),
                            moonPhase.equals("-") ? "-" : context.getString(WeatherInfo.getMoonPhaseResult(moonPhaseType)),
                            hours,
                            context.getString(R.string.hrs),
                            minutes,
                            context.getString(R.string.minutes));
                    // Flags an error when the chosen time is the placeholder. With both moon times
                    // missing, getIsRise gives false, moonset is chosen and this is true.
                    isError = isMoonRise ? moonrise == currentDate : moonset == currentDate;
                }
            } else if (widgetType == CustomWidgetBuddyBarView.WidgetType.wind) {
                // isWindError triggers the dialog even when only the gust or only the direction
                // was missing.
                result = context.getString(R.string.weather_result_wind, windGust, weatherInfo.getWindDirectionResult(context));
                isError = isWindError;
            } else if (widgetType == CustomWidgetBuddyBarView.WidgetType.rain) {
                // The percent sign is passed as a char argument to the format string;
                // isPrecipitationError decides whether the text is used.
                result = context.getString(R.string.weather_result_rain, precipitationChance, '%');
                isError = isPrecipitationError;
            }
        }

        // The preview takes priority over both the no-internet case and the data-error case.
        if (isShowPreviewKeyboard) {
            Utils.openInappPreviewFromKeyboard(context, false);
        } else if (isInternetWorking && !isError) {
            if (isAllow) {
                // Appends two blank lines, a fixed app-name line and a download address before
                // returning the text.
                result = result + "\n" + "\n" + "Pastel Keyboard" + '\n' + "https://keyboard-app.example/download?store";
                return result;
            }
        } else {

            // The no-internet text size replaces the data-error size when the connection check
            // failed, and the resource is resolved to an int afterwards.
            int sizeError = R.integer.error_dialog_data_error_text_size;
            if (!isInternetWorking) sizeError = R.integer.error_dialog_no_internet_text_size;
            sizeError = Utils.getIntFromResource(context, sizeError);
            int colorIcon;
            int colorButton;

            // The pressed-button colours are used only when both side-icon colours are unset;
            // otherwise both colours come from the side-icon drawables.
            if (currentSubTheme.getBuddyBarSideIconColor() == null && currentSubTheme.getBuddyBarSideIconBackgroundColor() == null) {
                colorIcon = currentSubTheme.getButtonPressedTextColorDrawable().getColor();
                colorButton = currentSubTheme.getButtonPressedBackgroundColorDrawable().getColor();
            } else {
                colorIcon = currentSubTheme.getBuddyBarSideIconColorDrawable().getColor();
                colorButton = currentSubTheme.getBuddyBarSideIconBackgroundColorDrawable().getColor();
            }

            int gapFromBorder;
            // A spacebar gap of 0 or less is replaced by 3 dp converted to pixels, so the dialog
            // is inset from the key edges.
            if (spacebar.gap > 0) {
                gapFromBorder = spacebar.gap;
            } else {
                gapFromBorder = Utils.dpToPixel(context, 3);
            }

            // The dialog covers the spacebar shrunk by the gap on every side. A 300×60 key with
            // gap 6 gives 288×48, offset by 6 from the key's top and left.
            int widthBack = spacebar.width - gapFromBorder * 2;
            int heightBack = spacebar.height - gapFromBorder * 2;
            String dialogText = context.getString(isInternetWorking ? R.string.error_dialog_get_weather_error : R.string.error_dialog_no_internet);
            ErrorDialogManager.getInstance().createDialog(context, dialogText, widthBack, heightBack, spacebar.y + gapFromBorder, spacebar.x + gapFromBorder, keyboardLayout, colorButton, colorIcon, 3, sizeError);
        }
        return null;
    }

    /**
     * getWeatherConditionType never produces none; the static mappers treat it like sunny.
     */
    public enum WeatherConditionType {
        cloudy, dust, fog, hail, haze, rain, snow, thunderStorm, windy, sunny, heavyRain, none
    }

    /**
     * getMoonPhaseType never produces none; the static mappers send it to their first-quarter
     * default, or 0 for the image.
     */
    public enum MoonPhaseType {
        newMoon, waxingCrescent, firstQuarter, fullMoon, waxingGibbous, waningGibbous, thirdQuarter, waningCrescent, none
    }
}
