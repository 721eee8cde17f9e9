/*
 * Builds the small weather and shortcut widgets shown in buddy bar items, filling a root view that
 * holds a base view (weatherWidgetBaseView), a RelativeLayout content view
 * (weatherWidgetContentView) and an optional badge image. createCustomView (bar) and
 * createCustomViewFromMore size, tint and fade the base view, then hand off to createView.
 * createView adds a child layout into the content view for the WidgetType, reading values from the
 * WeatherInfo singleton. updateStatus reapplies selection colors and swaps the CustomBuddyBarView
 * child. changeTheme clears the content view before rebuilding, because createView only appends.
 */
package com.veldaro.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.WeatherInfo;
import com.veldaro.pastelkeyboard.R;

/**
 * Static helper with no instances; the one static field is shared by every root view this class
 * fills.
 */
public class CustomWidgetBuddyBarView {

    /**
     * Neither getWidgetType overload returns none. Passed to createView, none matches no branch,
     * so it only hides the badge and adds no content. checkIfNeedSquareBG returns false for it.
     */
    public enum WidgetType {
        none,
        temperature,
        condition,
        uv,
        sun,
        moon,
        wind,
        rain,
        adWeather,
        theme,
    }

    /**
     * Holds only the most recently created adWeather/theme view. updateStatus removes the
     * CustomBuddyBarView children of the content view passed there, not this instance.
     */
    private static CustomBuddyBarView customBuddyBarView;

    /**
     * Config names differ from some constants ("weatherCondition" gives condition, "precipitation"
     * gives rain). Any unmatched string, "none" included, gives sun. A null name throws
     * NullPointerException, as a switch on String does.
     */
    public static WidgetType getWidgetType(String name) {
        WidgetType widgetType = WidgetType.sun;
        switch (name) {
            case "temperature":
                widgetType = WidgetType.temperature;
                break;
            case "weatherCondition":
                widgetType = WidgetType.condition;
                break;
            case "uv":
                widgetType = WidgetType.uv;
                break;
            case "sun":
                widgetType = WidgetType.sun;
                break;
            case "moon":
                widgetType = WidgetType.moon;
                break;
            case "wind":
                widgetType = WidgetType.wind;
                break;
            case "precipitation":
                widgetType = WidgetType.rain;
                break;
            case "adWeather":
                widgetType = WidgetType.adWeather;
                break;
            case "theme":
                widgetType = WidgetType.theme;
                break;
        }
        return widgetType;
    }

    /**
     * Maps a BuddyBarItem menu id to the same types, with the same fallback: any id not listed
     * gives sun.
     */
    public static WidgetType getWidgetType(int viewID) {
        WidgetType widgetType = WidgetType.sun;

        switch (viewID) {
            case BuddyBarItem.MENU_WEATHER_TEMP:
                widgetType = WidgetType.temperature;
                break;
            case BuddyBarItem.MENU_WEATHER_CONDITIONS:
                widgetType = WidgetType.condition;
                break;
            case BuddyBarItem.MENU_WEATHER_UV:
                widgetType = WidgetType.uv;
                break;
            case BuddyBarItem.MENU_WEATHER_SUN:
                widgetType = WidgetType.sun;
                break;
            case BuddyBarItem.MENU_WEATHER_MOON:
                widgetType = WidgetType.moon;
                break;
            case BuddyBarItem.MENU_WEATHER_WIND:
                widgetType = WidgetType.wind;
                break;
            case BuddyBarItem.MENU_WEATHER_PRECIPITATION:
                widgetType = WidgetType.rain;
                break;
            case BuddyBarItem.MENU_AD_WEATHER:
                widgetType = WidgetType.adWeather;
                break;
            case BuddyBarItem.MENU_CHANGE_THEME_ID:
                widgetType = WidgetType.theme;
                break;
        }
        return widgetType;
    }


    /**
     * Each call loads a new Typeface from the asset file. createView loads one and reuses it for
     * most text, but the sun and wind branches call this again for each of their text views.
     */
    private static Typeface getNunitoBold(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Nunito-Bold.ttf");
    }

    /**
     * The three weather-item colors and background fields read below are not passed on. Instead,
     * baseViewBackgroundConfig reads them again from buddyBarItem. The content itself is drawn in
     * the deselected icon color, whatever the selection; updateStatus later recolors only the
     * CustomBuddyBarView child.
     */
    public static void createCustomView(View rootView, Context context, Size size, BuddyBarItem buddyBarItem, WidgetType type, Drawable drawable) {

        boolean isSelected = buddyBarItem.isSelected();
        int iconSelectedColor = buddyBarItem.getSelectedIconColor();
        int backgroundSelectedColor = buddyBarItem.getSelectedIconBackgroundColor();
        String selectedBackgroundType = buddyBarItem.getSelectedIconBackgroundType();
        Bitmap selectedBackgroundImage = buddyBarItem.getSelectedIconBackgroundImage();
        int iconDeslectedColor = buddyBarItem.getDeselectedIconColor();
        int backgroundDeselectedColor = buddyBarItem.getDeselectedIconBackgroundColor();
        String deselectedBackgroundType = buddyBarItem.getDeselectedIconBackgroundType();
        Bitmap deselectedBackgroundImage = buddyBarItem.getDeselectedIconBackgroundImage();

        View baseView = rootView.findViewById(R.id.weatherWidgetBaseView);

        // The result depends on selection only for adWeather and theme; see checkIfNeedSquareBG.
        boolean needSquareBG = checkIfNeedSquareBG(type, isSelected);

        if (needSquareBG) {
            baseView.setAlpha(0.2f);

        } else {
            // INVISIBLE keeps the base view's layout space, and updateStatus makes it VISIBLE
            // again. Without the square background, the tint applied next stays hidden.
            baseView.setVisibility(View.INVISIBLE);
        }

        baseViewBackgroundConfig(context, rootView, baseView, buddyBarItem, new Size(size.getWidth(), size.getHeight()));

        int contentColor = iconDeslectedColor;

        RelativeLayout contentView = (RelativeLayout) rootView.findViewById(R.id.weatherWidgetContentView);
        // baseMargin goes to createView as defaultColor. A color int of 0 is fully transparent, so
        // the temperature min and max badges show no fill when drawable is null.
        int baseMargin = 0;

        // isFromMore is false here, so the moon title keeps its full font size.
        createView(context, rootView, contentView, size, contentColor, baseMargin, drawable, needSquareBG, type, false);

    }


    /**
     * Unlike createCustomView, this sizes both views explicitly, 7dp below the top. Example: if
     * dpToPixel gives 14 for 7dp and 8 for 4dp, a 60x60 size with a square background gives a
     * 44x44 base view at margins (8, 22). The content view is 60x60 at top margin 14. Selection is
     * passed as false, so adWeather and theme get the square background here.
     */
    public static void createCustomViewFromMore(Context context, View rootView, Size containerSize, Size size, int contentColor, int defaultColor, WidgetType type) {

        boolean needSquareBG = checkIfNeedSquareBG(type, false);
        int borderOffsetTop = Utils.dpToPixel(context, 7);

        View baseView = rootView.findViewById(R.id.weatherWidgetBaseView);

        int baseOffset = needSquareBG ? Utils.dpToPixel(context, 4) : 0;
        Size baseSize = needSquareBG ? new Size(size.getWidth() - (baseOffset * 2), size.getHeight() - (baseOffset * 2)) : size;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(baseSize.getWidth(), baseSize.getHeight());
        layoutParams.setMargins(baseOffset, borderOffsetTop + baseOffset, 0, 0);

        baseView.setLayoutParams(layoutParams);
        // SRC_ATOP recolors only the opaque pixels of the base view's background drawable, keeping
        // its shape. The layout must give the base view a background, or getBackground returns
        // null and this throws.
        baseView.getBackground().setColorFilter(contentColor, PorterDuff.Mode.SRC_ATOP);

        if (needSquareBG) {
            baseView.setAlpha(0.2f);

        } else {
            // Alpha 0 hides the tinted base view but keeps it visible and in layout, unlike the
            // INVISIBLE path in createCustomView.
            baseView.setAlpha(0.0f);
        }

        RelativeLayout contentView = (RelativeLayout) rootView.findViewById(R.id.weatherWidgetContentView);

        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(size.getWidth(), size.getHeight());
        contentLayoutParams.setMargins(0, borderOffsetTop, 0, 0);
        contentView.setLayoutParams(contentLayoutParams);

        // drawable is null, so the temperature min and max badges fall back to defaultColor.
        // isFromMore true shrinks the moon title font.
        createView(context, rootView, contentView, size, contentColor, defaultColor, null, needSquareBG, type, true);
    }

    /**
     * Appends children to contentView without removing any, so callers that rebuild must clear it
     * first, as changeTheme does. padding is twice 4dp. Example: with dpToPixel(4) = 8 and a 60x60
     * size, padding is 16, contentW and contentH are 44, and contentPadding is 8.
     */
    private static void createView(Context context,  View rootView, RelativeLayout contentView, Size size, int contentColor, int defaultColor, Drawable drawable,
                                   boolean needSquareBG, WidgetType type, boolean isFromMore) {

        final int padding = Utils.dpToPixel(context, 4) * 2;

        int contentW = size.getWidth() - padding;
        int contentH = size.getHeight() - padding;

        // A smallest width of 600dp or more counts as a tablet. The flag is used only to pick how
        // much to shrink the moon title from the more panel.
        boolean isTablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;


        // findViewById returns null when the root view has no such id, hence the check. The badge
        // starts hidden, and only the adWeather and theme branch can show it again.
        ImageView image_badge = (ImageView) rootView.findViewById(R.id.custom_widget_image_badge_new);
        if (image_badge != null) {
            image_badge.setVisibility(View.INVISIBLE);
        }

        Typeface customBoldFontTypeface = getNunitoBold(context);

        int contentPadding = (int) (padding / 2);

        WeatherInfo weatherInfo = WeatherInfo.getInstance();

        // Moon and condition share a layout: a vertical mainLayout holding a title row 0.25 of
        // contentH tall and a detail row 0.9 of contentH tall. Example: contentH 44 gives a title
        // row of 11 and a detail row of 39. The icon is added straight to contentView, not to
        // mainLayout, so it overlays the left end of the title row.
        if (type == WidgetType.moon || type == WidgetType.condition) {
            float titleFontSize = Utils.getIntFromResource(context, R.integer.weather_widget_moon_title);
            float moonValueFontSize = Utils.getIntFromResource(context, R.integer.weather_widget_moon_detail);


            int imageMargin = (int) (contentH * 0.25D);
            Size imageSize = new Size(imageMargin, imageMargin);
            int titleHeight = (int) (contentH * 0.9D);
            int imageViewMargin = (int) Utils.dpFromPx(1.0f);

            LinearLayout mainLayout = new LinearLayout(context);
            LinearLayout.LayoutParams mainLinearLayoutParams = new LinearLayout.LayoutParams(contentW, contentH);
            mainLinearLayoutParams.setMargins(padding, padding, padding, padding);
            mainLayout.setLayoutParams(mainLinearLayoutParams);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            contentView.addView(mainLayout);

            LinearLayout titleLayout = new LinearLayout(context);
            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(contentW, imageMargin);
            titleLayout.setLayoutParams(titleLayoutParams);
            titleLayout.setOrientation(LinearLayout.HORIZONTAL);
            mainLayout.addView(titleLayout);

            LinearLayout detailLayout = new LinearLayout(context);
            LinearLayout.LayoutParams pastParams = new LinearLayout.LayoutParams(contentW, titleHeight);
            detailLayout.setLayoutParams(pastParams);
            detailLayout.setOrientation(LinearLayout.HORIZONTAL);
            mainLayout.addView(detailLayout);

            String image_name_temp;
            int eventImageLabel;
            int icon_image_name;
            String remainingTime;

            int image_top_margin;
            int title_top_margin;

            // The phase picks the icon and the label string resource. The rise or set state picks
            // the title and the remaining-time text. From the more panel, the title font drops by
            // 1 on tablets and by 2 otherwise.
            if (type == WidgetType.moon) {
                WeatherInfo.MoonPhaseType phaseType = weatherInfo.getMoonPhaseType();
                icon_image_name = WeatherInfo.getMoonPhaseImage(phaseType);
                eventImageLabel = WeatherInfo.getMoonPhaseDisplay(phaseType);
                boolean isRise = weatherInfo.getIsRise(false);
                image_name_temp = weatherInfo.getMoonTitleDisplay(context, isRise, false);
                remainingTime = WeatherInfo.getRemainingTimeForMoonWidget(context, weatherInfo, isRise, isFromMore);
                if (isFromMore) {
                    if (isTablet)
                        titleFontSize = titleFontSize - 1;
                    else titleFontSize = titleFontSize - 2;
                }
                image_top_margin = padding - 2;
                title_top_margin = 2;

            } else {
                // The title is the current temperature with its unit. The right detail text is the
                // two-line "H:max\nL:min". The icon grows to 0.4 of contentH (17 for contentH 44)
                // and sits contentPadding + 3 from the top.
                WeatherInfo.WeatherConditionType weatherConditionType = weatherInfo.getWeatherConditionType();
                int weatherTypeDisplay = WeatherInfo.getWeatherTypeDisplay(weatherConditionType);
                int weatherConditionTypeImage = WeatherInfo.getWeatherConditionDrawable(weatherConditionType);
                image_name_temp = weatherInfo.getTemperature() + WeatherInfo.getUnitTemp();
                String tempMinMaxString = "H:" + weatherInfo.getTemperatureMax() + WeatherInfo.getUnitTemp() + "\n" + "L:" + weatherInfo.getTemperatureMin() + WeatherInfo.getUnitTemp();

                eventImageLabel = weatherTypeDisplay;
                icon_image_name = weatherConditionTypeImage;
                remainingTime = tempMinMaxString;

                int imageMargan2 = (int) (contentH * 0.4D);
                imageSize = new Size(imageMargan2, imageMargan2);
                image_top_margin = contentPadding + 3;
                title_top_margin = 0;
            }

            // detailLayout already holds this same params object by reference, so changing its
            // margin here still takes effect at the next layout pass.
            pastParams.setMargins(0, title_top_margin, 0, 0);

            ImageView imageView = new ImageView(context);
            // These are RelativeLayout params because the icon's parent is contentView. The left
            // margin equals mainLayout's left margin, so the icon lines up with the rows.
            RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(imageSize.getWidth(), imageSize.getHeight());
            imageViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imageViewLayoutParams.setMargins(padding, image_top_margin, 0, 0);
            imageView.setLayoutParams(imageViewLayoutParams);
            imageView.setPadding(imageViewMargin, imageViewMargin, imageViewMargin, imageViewMargin);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageDrawable(context.getDrawable(icon_image_name));
            imageView.setColorFilter(contentColor);
            contentView.addView(imageView);

            TextView textView = new TextView(context);
            textView.setText(image_name_temp);
            textView.setTypeface(customBoldFontTypeface);
            textView.setTextColor(contentColor);
            textView.setTextSize(titleFontSize);
            // The title width is contentW less the icon width, the icon padding on both sides and
            // a 7px gap. Its left margin of icon width + 7 starts the text just right of the
            // overlaid icon, and the -3 top margin raises it slightly.
            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(contentW - imageViewMargin * 2 - imageSize.getWidth() - 7, imageMargin);
            textViewLayoutParams.setMargins(imageSize.getWidth() + 7, -3, 0, 0);
            textView.setLayoutParams(textViewLayoutParams);
            titleLayout.addView(textView);

            // Each detail text gets half of contentW less 4dp. Example: contentW 44 with 4dp = 8
            // gives 14.
            int gap = 4;
            gap = Utils.dpToPixel(context, gap);
            gap = (int) (contentW / 2 - gap);
            TextView eventImageLabelTextView = new TextView(context);
            eventImageLabelTextView.setTypeface(customBoldFontTypeface);
            eventImageLabelTextView.setText(context.getString(eventImageLabel));
            eventImageLabelTextView.setTextColor(contentColor);
            eventImageLabelTextView.setTextSize(moonValueFontSize);
            RelativeLayout.LayoutParams horizontalLayoutParams = new RelativeLayout.LayoutParams(gap, titleHeight);
            horizontalLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            eventImageLabelTextView.setLayoutParams(horizontalLayoutParams);
            eventImageLabelTextView.setGravity(Gravity.TOP);
            // Two fixed lines match the two-line H/L string, so label and value keep the same
            // height whatever the text.
            eventImageLabelTextView.setLines(2);
            detailLayout.addView(eventImageLabelTextView);

            TextView textView_remaining = new TextView(context);
            textView_remaining.setTypeface(customBoldFontTypeface);
            textView_remaining.setTextSize(moonValueFontSize);
            textView_remaining.setText(remainingTime);
            textView_remaining.setTextColor(contentColor);
            // The value aligns to the end edge and is faded to 0.7 alpha, setting it apart from
            // the label on the left.
            textView_remaining.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(gap, titleHeight);
            textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            textView_remaining.setLayoutParams(textLayoutParams);
            textView_remaining.setGravity(Gravity.TOP);
            textView_remaining.setLines(2);
            textView_remaining.setAlpha(0.7f);
            detailLayout.addView(textView_remaining);


        }  else if (type == WidgetType.sun) {


            // true selects the sun's rise/set state, where the moon branch passes false. The same
            // flag picks the sunrise or sunset icon and the time text below.
            boolean isRise = weatherInfo.getIsRise(true);

            LinearLayout mainLayout = new LinearLayout(context);
            LinearLayout.LayoutParams mainLinearLayoutParams = new LinearLayout.LayoutParams(contentW, contentH);
            mainLinearLayoutParams.setMargins(contentPadding, padding, contentPadding, padding);
            mainLayout.setLayoutParams(mainLinearLayoutParams);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            contentView.addView(mainLayout);

            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(context.getDrawable(isRise ? R.drawable.weather_sunrise : R.drawable.weather_sunset));
            imageView.setColorFilter(contentColor);
            // The icon and the time text each take 0.4 of contentH, stacked in the vertical
            // mainLayout.
            LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(contentW, (int) (contentH * 0.4D));
            imageView.setLayoutParams(imageViewLayoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mainLayout.addView(imageView);

            TextView textView = new TextView(context);
            textView.setText(weatherInfo.getSunTimeWidget(context, isRise, false));
            textView.setTypeface(getNunitoBold(context));
            textView.setTextColor(contentColor);
            textView.setTextSize(Utils.getIntFromResource(context, R.integer.weather_widget_sun_time));
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(contentW, (int) (contentH * 0.4D));
            textView.setLayoutParams(textViewLayoutParams);
            mainLayout.addView(textView);



        } else if (type == WidgetType.wind) {

            // Three texts are stacked in a RelativeLayout with no positioning rules, so each one's
            // top margin alone places it. Example: contentH 44 and a 1dp space of 2 leave 40. The
            // direction is 12 tall at top 2, the gust 28 tall at top 8, and the unit 12 tall at
            // top 28.
            float smallTextSize = Utils.getIntFromResource(context, R.integer.weather_widget_wind_fade_size);
            float titleFontSize = Utils.getIntFromResource(context, R.integer.weather_widget_wind_current_size);

            RelativeLayout windLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams windLayoutParams = new LinearLayout.LayoutParams(contentW, contentH);
            windLayoutParams.setMargins(contentPadding, contentPadding, contentPadding, contentPadding);
            windLayout.setLayoutParams(windLayoutParams);
            contentView.addView(windLayout);


            int space = Utils.dpToPixel(context, 1);
            int directionHeight = (int) ((contentH - (space * 2)) * 0.3D);
            TextView vDirection = new TextView(context);
            vDirection.setTextSize(smallTextSize);
            // When WeatherInfo has no wind direction, "NE" is shown in its place.
            vDirection.setText(weatherInfo.getWindDirection() != null ? weatherInfo.getWindDirection() : "NE");
            vDirection.setTypeface(getNunitoBold(context));
            vDirection.setTextColor(contentColor);
            vDirection.setAlpha(0.7f);
            vDirection.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(contentW, directionHeight);
            textViewLayoutParams.setMargins(0, space, 0, 0);
            vDirection.setLayoutParams(textViewLayoutParams);
            windLayout.addView(vDirection);



            int gustValueHeight = (int) ((contentH - (space*2)) * 0.7);
            TextView vGust = new TextView(context);
            vGust.setText(String.valueOf(weatherInfo.getWindGust()));
            vGust.setTypeface(getNunitoBold(context));
            vGust.setTextColor(contentColor);
            vGust.setTextSize(titleFontSize);
            vGust.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams gustLayoutParams = new LinearLayout.LayoutParams(contentW, gustValueHeight);
            gustLayoutParams.setMargins(0, (int) ((contentH - (space*2)) * 0.2D), 0, 0);
            vGust.setLayoutParams(gustLayoutParams);
            windLayout.addView(vGust);

            TextView windUnit = new TextView(context);
            // The unit label is this fixed text; it is not read from WeatherInfo.
            windUnit.setText("KM/H");
            windUnit.setTextSize(smallTextSize);
            windUnit.setTypeface(getNunitoBold(context));
            windUnit.setTextColor(contentColor);
            windUnit.setAlpha(0.7f);
            windUnit.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams unitLayoutParams = new LinearLayout.LayoutParams(contentW, directionHeight);
            unitLayoutParams.setMargins(0, gustValueHeight, 0, 0);
            windUnit.setLayoutParams(unitLayoutParams);
            windLayout.addView(windUnit);



        } else if (type == WidgetType.uv || type == WidgetType.rain) { // progress bar with the uv or rain value

            String displayValue;
            int iconImageName;
            float valueFontSize;
            float value_y_location;
            float progressValue;

            // UV fills the bar in proportion to 11: index 5 gives 500 / 11 = 45.45. The cast
            // applies to uvIndex * 100, and the division is then done in float. Rain uses the
            // chance percentage directly as progress.
            if (type == WidgetType.uv) {
                int uvIndex = weatherInfo.getUvIndex();

                displayValue = String.valueOf(uvIndex);
                iconImageName = R.drawable.weather_widget_uv;
                valueFontSize = 9.0f;
                value_y_location = 0.47f;
                progressValue = (float) (uvIndex * 100) / 11;
            } else {

                int rainValue = weatherInfo.getPrecipitationChance();

                displayValue = String.valueOf(rainValue) + "%";
                iconImageName = R.drawable.weather_widget_rain;
                valueFontSize = 8.0f;
                value_y_location = 0.5f;
                progressValue = rainValue;
            }

            RelativeLayout RelativeViewLayout = new RelativeLayout(context);
            RelativeViewLayout.setLayoutParams(new RelativeLayout.LayoutParams(size.getWidth(), size.getHeight()));
            contentView.addView(RelativeViewLayout);

            // Both bars span the full size, not the padded content size. The full 100 track with
            // 0.4f as its last argument is added first, so the value bar with 1.0f draws over it.
            ProgressCustomView backgroundProgressView = new ProgressCustomView(context, contentColor, contentColor, true, 100.0F, new Size(size.getWidth(), size.getHeight()), 0.4f);
            RelativeViewLayout.addView(backgroundProgressView);
            ProgressCustomView progressView = new ProgressCustomView(context, contentColor, contentColor, true, progressValue, new Size(size.getWidth(), size.getHeight()), 1.0f);
            RelativeViewLayout.addView(progressView);

            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(context.getResources().getDrawable(iconImageName));
            LinearLayout.LayoutParams iconImageViewLayoutParams = new LinearLayout.LayoutParams(contentW, (int) (contentH * 0.35D));
            iconImageViewLayoutParams.setMargins(contentPadding, (int) (padding * 1.2), contentPadding, 0);
            imageView.setLayoutParams(iconImageViewLayoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setColorFilter(contentColor);
            RelativeViewLayout.addView(imageView);

            TextView textView = new TextView(context);
            textView.setTextSize(valueFontSize);
            textView.setTypeface(customBoldFontTypeface);

            LinearLayout.LayoutParams textLayoutParamsView = new LinearLayout.LayoutParams(contentW, (int) (contentH * 0.4D));
            // The value text's top margin is a fraction of the full height. Example: height 60
            // puts UV at 28 and rain at 30.
            textLayoutParamsView.setMargins(contentPadding, (int) (size.getHeight() * value_y_location), contentPadding, 0);

            textView.setLayoutParams(textLayoutParamsView);
            textView.setText(displayValue);
            textView.setTextColor(contentColor);
            textView.setGravity(Gravity.TOP);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            RelativeViewLayout.addView(textView);



        } else if (type == WidgetType.temperature) {

            RelativeLayout TemperatureRelativeViewLayout = new RelativeLayout(context);
            TemperatureRelativeViewLayout.setLayoutParams(new RelativeLayout.LayoutParams(size.getWidth(), size.getHeight()));
            contentView.addView(TemperatureRelativeViewLayout);


// BackGround and foreground progress
            int currentTemp = weatherInfo.getTemperature();
            int maxTemp = weatherInfo.getTemperatureMax();
            int minValueTemp = weatherInfo.getTemperatureMin();

            // current equal to max gives 100 and equal to min gives 0; otherwise progress is the
            // linear position between them. Example: min 10, max 20, current 14 gives range 10,
            // marker 4, progress 40. The max check comes first, so when min, max and current are
            // all equal the result is 100.
            float progress = 0.0f;

            if (currentTemp == maxTemp) {
                progress = 100.0F;
            } else {
                if (currentTemp == minValueTemp) {
                    progress = 0.0F;
                } else {
                    int range = maxTemp - minValueTemp;
                    int markerPosition = currentTemp - minValueTemp;
                    progress = (float) (markerPosition) / (float) (range) * 100.0F;
                }
            }

            // The full track is added before the value bar, so the value bar draws on top of it.
            ProgressCustomView backgroundProgressView = new ProgressCustomView(context, contentColor, contentColor, true, 100.0F, new Size(size.getWidth(), size.getHeight()), 0.4f);
            TemperatureRelativeViewLayout.addView(backgroundProgressView);
            ProgressCustomView progressView = new ProgressCustomView(context, contentColor, contentColor, false, progress, new Size(size.getWidth(), size.getHeight()), 1.0f);
            TemperatureRelativeViewLayout.addView(progressView);

            /* text part */

            TextView tempCurrentView = new TextView(context);
            // The current temperature takes the top half of the full height, inset by padding from
            // the top.
            LinearLayout.LayoutParams currentTempTextViewLayoutParams = new LinearLayout.LayoutParams(contentW, (int) (size.getHeight() * 0.5D));

            currentTempTextViewLayoutParams.setMargins(contentPadding, padding, contentPadding, contentPadding);
            tempCurrentView.setLayoutParams(currentTempTextViewLayoutParams);
            tempCurrentView.setText(String.valueOf(currentTemp));
            tempCurrentView.setTypeface(customBoldFontTypeface);
            tempCurrentView.setTextSize(10.0f);
            tempCurrentView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tempCurrentView.setTextColor(contentColor);
            TemperatureRelativeViewLayout.addView(tempCurrentView);

            // Min and max badges are 8dp squares at 55% of the height, each 5% of the width in
            // from its side. The min badge has no rule and sits left by its margin; the max badge
            // is aligned to the parent's right. Both are added last, so they draw above the
            // progress bars.
            int bgTempTextViewSize = Utils.dpToPixel(context, 8);

            /* Min Temp */
            final TextView tempMinTextView = new TextView(context);
            tempMinTextView.setText(String.valueOf(minValueTemp));
            tempMinTextView.setTypeface(customBoldFontTypeface);
            tempMinTextView.setTextColor(contentColor);
            // A non-null drawable, passed from createCustomView, wins over defaultColor. The same
            // drawable object becomes the background of both badges.
            if (drawable != null) {
                tempMinTextView.setBackground(drawable);
            } else {
                tempMinTextView.setBackgroundColor(defaultColor);
            }
            tempMinTextView.setGravity(Gravity.CENTER);
            tempMinTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            tempMinTextView.setTextSize(5.0f);
            LinearLayout.LayoutParams minTvViewLayoutParams = new LinearLayout.LayoutParams(bgTempTextViewSize, bgTempTextViewSize);
            minTvViewLayoutParams.setMargins((int) (size.getWidth() * 0.05D), (int) (size.getHeight() * 0.55D), 0, 0);
            tempMinTextView.setLayoutParams(minTvViewLayoutParams);

            /* Max Temp */
            TextView tempMaxTextView = new TextView(context);
            tempMaxTextView.setText(String.valueOf(maxTemp));
            tempMaxTextView.setTypeface(customBoldFontTypeface);
            tempMaxTextView.setTextColor(contentColor);
            if (drawable != null) {
                tempMaxTextView.setBackground(drawable);
            } else {
                tempMaxTextView.setBackgroundColor(defaultColor);
            }
            tempMaxTextView.setGravity(Gravity.CENTER);
            tempMaxTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            tempMaxTextView.setTextSize(5.0f);
            RelativeLayout.LayoutParams maxTvRelativeViewLayoutParams = new RelativeLayout.LayoutParams(bgTempTextViewSize, bgTempTextViewSize);
            maxTvRelativeViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            maxTvRelativeViewLayoutParams.setMargins(0, (int) (size.getHeight() * 0.55D), (int) (size.getWidth() * 0.05D), 0);
            tempMaxTextView.setLayoutParams(maxTvRelativeViewLayoutParams);

            TemperatureRelativeViewLayout.addView(tempMinTextView);
            TemperatureRelativeViewLayout.addView(tempMaxTextView);


        } else if (type == WidgetType.adWeather || type == WidgetType.theme) {

            // Keeps the new view in the shared static field before adding it to this content view.
            customBuddyBarView = new CustomBuddyBarView(context, type, contentColor, new Size(size.getWidth(), size.getHeight()));
            contentView.addView(customBuddyBarView);

            // A missing adWeather key counts as show badge, while a missing theme key counts as no
            // badge.
            AppPreferences appPreference = AppPreferences.defaultPreferences();
            boolean isNeedToShowBadge = false;

            if (type == WidgetType.adWeather) {
                isNeedToShowBadge = appPreference.getBoolean("KeyBuddyBarAdWeatherBadgeShow", true);
            } else if (type == WidgetType.theme) {
                isNeedToShowBadge = appPreference.getBoolean("KeyFavoriteNewThemeStatus", false);
            }


            // bringToFront raises the badge above siblings in its parent's drawing order, so the
            // new view does not cover it.
            if (isNeedToShowBadge && image_badge != null) {

                image_badge.setVisibility(View.VISIBLE);
                image_badge.bringToFront();
            }

        }

    }


    /**
     * Base view alpha: 0 when selected with a background image (the image then shows on the
     * content view), 1 when selected without one, 0.2 when deselected. Whatever the type, it
     * removes every CustomBuddyBarView child and adds a new one in the current icon color. Other
     * content children keep their old colors.
     */
    public static void updateStatus(View rootView, Context context, BuddyBarItem buddyBarItem, WidgetType type, Size size) {
        boolean isSelected = buddyBarItem.isSelected();
        int contentColor = isSelected ? buddyBarItem.getSelectedIconColor() : buddyBarItem.getDeselectedIconColor();
        Bitmap backgroundImage = isSelected ? buddyBarItem.getSelectedIconBackgroundImage() : buddyBarItem.getDeselectedIconBackgroundImage();

        View baseView = rootView.findViewById(R.id.weatherWidgetBaseView);

        baseViewBackgroundConfig(context, rootView, baseView, buddyBarItem, new Size(size.getWidth(), size.getHeight()));

        if (isSelected) {
            baseView.setAlpha(backgroundImage != null ? 0.0F : 1.0F);
        } else {
            baseView.setAlpha(0.2F);
        }
        // Undoes the INVISIBLE that createCustomView sets when no square background is needed.
        baseView.setVisibility(View.VISIBLE);

        RelativeLayout contentView = (RelativeLayout) rootView.findViewById(R.id.weatherWidgetContentView);
        // Removes the view created for this content view by createView or an earlier updateStatus.
        for (int i = contentView.getChildCount() - 1; i >= 0; i--) {
            if (contentView.getChildAt(i) instanceof CustomBuddyBarView) {
                contentView.removeViewAt(i);
            }
        }
        customBuddyBarView = new CustomBuddyBarView(context, type, contentColor, new Size(size.getWidth(), size.getHeight()));

        contentView.addView(customBuddyBarView);

        // Unlike createView, this has no null check, so the root view must contain the badge view
        // or bringToFront throws.
        ImageView image_badge = (ImageView) rootView.findViewById(R.id.custom_widget_image_badge_new);

        image_badge.bringToFront();

    }


    /**
     * Picks the selected or deselected set of colors and image. The base view's tint is the
     * background color when selected but the icon color when deselected. Example: deselected with
     * type "bg" and an image, the base view takes the deselected icon color and the content view
     * shows the image.
     */
    public static void baseViewBackgroundConfig(Context context, View rootView, View baseView, BuddyBarItem buddyBarItem, Size size) {

        boolean isSelected = buddyBarItem.isSelected();
        int iconSelectedColor = buddyBarItem.getSelectedIconColor();
        int backgroundSelectedColor = buddyBarItem.getSelectedIconBackgroundColor();
        String selectedBackgroundType = buddyBarItem.getSelectedIconBackgroundType();
        Bitmap selectedBackgroundImage = buddyBarItem.getSelectedIconBackgroundImage();
        int iconDeselectedColor = buddyBarItem.getDeselectedIconColor();
        int backgroundDeselectedColor = buddyBarItem.getDeselectedIconBackgroundColor();
        String deselectedBackgroundType = buddyBarItem.getDeselectedIconBackgroundType();
        Bitmap deselectedBackgroundImage = buddyBarItem.getDeselectedIconBackgroundImage();



        int contentColor = isSelected ? iconSelectedColor : iconDeselectedColor;
        int selectedColor = isSelected ? backgroundSelectedColor : backgroundDeselectedColor;
        String backgroundType = isSelected ? selectedBackgroundType : deselectedBackgroundType;
        Bitmap backgroundImage = isSelected ? selectedBackgroundImage : deselectedBackgroundImage;

        int baseViewColor = isSelected ? selectedColor : contentColor;

        // The null checks run first, so a missing type or image falls through to the plain color
        // path without throwing.
        if (backgroundType != null && backgroundType.equals("bg") && backgroundImage != null) {

            // When selected, the base view keeps its previous tint; updateStatus sets its alpha to
            // 0 in that case so the image stands alone.
            if (!isSelected) {
                baseView.getBackground().setColorFilter(baseViewColor, PorterDuff.Mode.SRC_ATOP);
            }

            RelativeLayout contentView = (RelativeLayout) rootView.findViewById(R.id.weatherWidgetContentView);

            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), backgroundImage);
            // RoundedBitmapDrawable takes its corner radius in pixels, so the rounding does not
            // scale with screen density.
            circularBitmapDrawable.setCornerRadius(4.0F);
            contentView.setBackground(circularBitmapDrawable);
        } else {
            // Clearing the content background drops any image set by an earlier call when the item
            // switches to a plain color.
            baseView.getBackground().setColorFilter(baseViewColor, PorterDuff.Mode.SRC_ATOP);
            ((RelativeLayout) rootView.findViewById(R.id.weatherWidgetContentView)).setBackground(null);
        }

    }


    /**
     * removeAllViews is needed because createView only appends; without it a second widget would
     * stack on the first. It also removes the stored CustomBuddyBarView for adWeather and theme
     * before a new one is made.
     */
    public static void changeTheme(View rootView, Context context, Size size, BuddyBarItem buddyBarItem, WidgetType type, Drawable drawable) {

        View baseView = rootView.findViewById(R.id.weatherWidgetBaseView);

        RelativeLayout contentView = (RelativeLayout) rootView.findViewById(R.id.weatherWidgetContentView);
        contentView.removeAllViews();

        createCustomView(rootView, context, size, buddyBarItem, type, drawable);
  }


    /**
     * Moon, condition, sun and wind get the square background in every case; adWeather and theme
     * get it only when not selected. Uv, rain, temperature and none never get it.
     */
    private static boolean checkIfNeedSquareBG(WidgetType type, boolean isSelected) {

        return type == WidgetType.moon || type == WidgetType.condition || type == WidgetType.sun || type == WidgetType.wind || (((type == WidgetType.adWeather) || (type == WidgetType.theme)) && !isSelected);


    }
}
