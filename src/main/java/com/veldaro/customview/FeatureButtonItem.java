/*
 * Shows one icon-and-label menu button whose action is chosen by an integer view tag. setupView
 * reads the tag into buttonType and picks the matching drawable and string, and setIconColorButton
 * takes two colors from a KeyboardThemeColor and paints them through setButtonColor. buttonPressed
 * flashes the button with the two colors swapped, restores them 300 ms later, and calls the
 * listener method that matches buttonType. setupView, setListener and setIconColorButton must run
 * before buttonPressed, because a press reads buttonType, mListener and the stored colors.
 */
package com.veldaro.customview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelkeyboard.R;

public class FeatureButtonItem extends ConstraintLayout {

    /**
     * Button types 1 to 10. setupView compares the parsed view tag against these, and
     * buttonPressed uses the same value to choose a listener call; any other tag value gets no
     * icon, no label and no action.
     */
    public static final int MENU_SELECTION_SUGGEST = 1;
    public static final int MENU_SELECTION_ADD_QT = 2;
    public static final int MENU_SELECTION_DUPLICATE = 3;
    public static final int MENU_SELECTION_COPY_ALL = 4;
    public static final int MENU_SELECTION_DELETE_ALL = 5;
    public static final int MENU_SELECTION_TRANSLATE = 6;
    public static final int MENU_SELECTION_CUT = 7;
    public static final int MENU_SELECTION_COPY = 8;
    public static final int MENU_SELECTION_PASTE = 9;
    public static final int MENU_SELECTION_SETTINGS = 10;

    private View iconSeparateLine;
    private ImageView iconImage;
    private TextView iconText;
    private final Context mContext;
    private int bgColor;
    private int iconColor;
    private int buttonType;
    private String textSelectedValue;
    /**
     * Set only by the boolean constructor. When true, the resting background is transparent while
     * the icon, text and line still take iconColor.
     */
    private boolean shouldClearBG;

    private FeatureButtonItem.FeatureButtonItemListener mListener;

    /**
     * Callbacks raised by buttonPressed, one per button type; the host carries out the actual text
     * action.
     */
    public interface FeatureButtonItemListener {
        void goToQuickText();
        void shareText();
        void copyText();
        void cutText();
        void pasteText();
        void selectAllText();
        void copyAllText();
        void duplicateText();
        void deleteAllText();
        void gotoSuggestBuddybar();
        void gotoSettingsBuddybar();
        void goToTranslateBuddybar();
    }

    public FeatureButtonItem(Context context) {
        super(context);
        mContext = context;
        setupLayout();
    }

    public FeatureButtonItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setupLayout();
    }

    /**
     * Pass true for empty to make the resting background transparent; the 300 ms press highlight
     * still fills the background.
     */
    public FeatureButtonItem(Context context, boolean empty) {
        super(context);
        mContext = context;
        shouldClearBG = empty;
        setupLayout();
    }

    /**
     * Inflates the button layout into this view and keeps the image, label and separator line,
     * which every later color and content call writes to.
     */
    private void setupLayout() {
        inflate(mContext, R.layout.custom_view_feature_button, this);

        findViewById(R.id.feature_button_layout);

        iconImage = (ImageView) findViewById(R.id.feature_button_image);
        iconText = (TextView) findViewById(R.id.feature_button_text);
        iconSeparateLine = findViewById(R.id.feature_button_line);
    }

    public void setListener(FeatureButtonItem.FeatureButtonItemListener mListener) {
        this.mListener = mListener;
    }

    public void setSelectedString(String text) {
        this.textSelectedValue = text;
    }

    /**
     * Uses the buddy-bar side icon colors when either of them is set on the theme, otherwise the
     * pressed-button text and background colors.
     */
    public void setIconColorButton(KeyboardThemeColor theme) {
        int iconButtonColor;
        int bgButtonColor;
        if (theme.getBuddyBarSideIconColor() != null || theme.getBuddyBarSideIconBackgroundColor() != null) {
            iconButtonColor = theme.getBuddyBarSideIconColorDrawable().getColor();
            bgButtonColor = theme.getBuddyBarSideIconBackgroundColorDrawable().getColor();
        } else {
            iconButtonColor = theme.getButtonPressedTextColorDrawable().getColor();
            bgButtonColor = theme.getButtonPressedBackgroundColorDrawable().getColor();
        }
        // The values are crossed when stored: iconColor gets the theme's background-side color and
        // bgColor the icon-side color, so setButtonColor paints the view with the icon-side color
        // and the icon, text and line with the background-side color.
        iconColor = bgButtonColor;
        bgColor = iconButtonColor;
        setButtonColor();
    }

    /**
     * Parses the view tag as an integer, so a tag "4" gives MENU_SELECTION_COPY_ALL; a missing tag
     * or a non-numeric one throws here. The value stays in buttonType for buttonPressed.
     */
    public void setupView() {
        buttonType = Integer.valueOf(getTag().toString());
        final Resources resources = mContext.getResources();
        switch (buttonType) {
            case MENU_SELECTION_SUGGEST:
                iconImage.setImageDrawable(resources.getDrawable(R.drawable.selection_suggest));
                iconText.setText(resources.getString(R.string.text_selection_suggest));
                break;
            case MENU_SELECTION_ADD_QT:
                iconImage.setImageDrawable(resources.getDrawable(R.drawable.selection_add_qt));
                iconText.setText(resources.getString(R.string.text_selection_add_qt));
                break;
            case MENU_SELECTION_DUPLICATE:
                iconImage.setImageDrawable(resources.getDrawable(R.drawable.selection_duplicate));
                iconText.setText(resources.getString(R.string.text_selection_duplicate));
                break;
            case MENU_SELECTION_COPY_ALL:
                iconImage.setImageDrawable(resources.getDrawable(R.drawable.selection_copy_all));
                iconText.setText(resources.getString(R.string.text_selection_copy_all));
                break;
            case MENU_SELECTION_DELETE_ALL:
                iconImage.setImageDrawable(resources.getDrawable(R.drawable.selection_delete_all));
                iconText.setText(resources.getString(R.string.text_selection_delete_all));
                break;
            case MENU_SELECTION_TRANSLATE:
                iconImage.setImageDrawable(resources.getDrawable(R.drawable.selection_translate));
                iconText.setText(resources.getString(R.string.text_selection_translate));
                break;
            case MENU_SELECTION_CUT:
                iconImage.setImageDrawable(resources.getDrawable(R.drawable.selection_cut));
                iconText.setText(resources.getString(R.string.text_selection_cut));
                break;
            case MENU_SELECTION_COPY:
                iconImage.setImageDrawable(resources.getDrawable(R.drawable.selection_copy));
                iconText.setText(resources.getString(R.string.text_selection_copy));
                break;
            case MENU_SELECTION_PASTE:
                iconImage.setImageDrawable(resources.getDrawable(R.drawable.selection_paste));
                iconText.setText(resources.getString(R.string.text_selection_paste));
                break;
            case MENU_SELECTION_SETTINGS:
                iconImage.setImageDrawable(resources.getDrawable(R.drawable.selection_settings));
                iconText.setText(resources.getString(R.string.text_selection_settings));
                break;
        }
    }

    /**
     * Resting colors: the background is bgColor, or transparent when shouldClearBG is set, and the
     * icon tint, label and separator all take iconColor.
     */
    private void setButtonColor() {
        if (!shouldClearBG) {
            setBackgroundColor(bgColor);
        } else {
            // The alpha of #00000000 is zero, so the parent shows through.
            setBackgroundColor(Color.parseColor("#00000000"));
        }
        iconImage.setColorFilter(iconColor);
        iconText.setTextColor(iconColor);
        iconSeparateLine.setBackgroundColor(iconColor);
    }

    /**
     * Swaps the resting pair: the foreground elements take bgColor and the background takes
     * iconColor, even when shouldClearBG is set.
     */
    private void setHighlightButton() {
        iconImage.setColorFilter(bgColor);
        iconText.setTextColor(bgColor);
        iconSeparateLine.setBackgroundColor(bgColor);
        setBackgroundColor(iconColor);
        // Restores the resting colors after 300 ms on the main thread. Each press posts its own
        // restore, and a restore reads the colors current when it runs.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                setButtonColor();
            }
        }, 300);
    }

    /**
     * GONE also frees the line's space in the layout, unlike INVISIBLE.
     */
    public void setHiddenSeparateLine(boolean hidden) {
        if (hidden) {
            iconSeparateLine.setVisibility(GONE);
        } else {
            iconSeparateLine.setVisibility(VISIBLE);
        }
    }

    /**
     * Highlights first, then dispatches. While buttonType is still 0 (setupView not yet called),
     * the button flashes but no callback runs; for types 1 to 10 a listener must already be set.
     */
    public void buttonPressed() {
        setHighlightButton();
        switch (buttonType) {
            case MENU_SELECTION_SUGGEST:
                mListener.gotoSuggestBuddybar();
                break;
            case MENU_SELECTION_ADD_QT:
                mListener.goToQuickText();
                break;
            case MENU_SELECTION_DUPLICATE:
                mListener.duplicateText();
                break;
            case MENU_SELECTION_COPY_ALL:
                mListener.copyAllText();
                break;
            case MENU_SELECTION_DELETE_ALL:
                mListener.deleteAllText();
                break;
            case MENU_SELECTION_TRANSLATE:
                mListener.goToTranslateBuddybar();
                break;
            case MENU_SELECTION_CUT:
                mListener.cutText();
                break;
            case MENU_SELECTION_COPY:
                mListener.copyText();
                break;
            case MENU_SELECTION_PASTE:
                mListener.pasteText();
                break;
            case MENU_SELECTION_SETTINGS:
                mListener.gotoSettingsBuddybar();
                break;
        }
    }
}
