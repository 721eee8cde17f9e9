/*
 * Builds the popup that opens over a long-pressed key and lists either the selected keyboard
 * languages or the favorite themes followed by a share row. The constructor fixes the colours from
 * the current theme and sets up the window. showOverKey expects getContentView to be the list
 * container set by the caller: it refills that container, wraps it with the pointer, measures it,
 * places it and shows it. Afterwards the assembled bubble is the content view. Each row dismisses
 * the popup before it calls the listener.
 */
package com.veldaro.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.veldaro.helper.ShapeMaker;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.FreeDownloadItem;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.object.KeyboardThemes;
import com.veldaro.object.UserProfile;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bubble over a long-pressed key listing what the key switches between: the selected keyboard
 * languages (language key) or the favorite themes plus a share entry (theme key). A tap on an
 * entry is reported to the listener and closes the bubble; a touch outside closes it too.
 * <p>
 * The caller gives the list container with setContentView; showOverKey fills it, puts it in a
 * scroll view no taller than the keyboard, adds the pointer under it and shows the bubble centred
 * over the key, kept marginScreen away from the keyboard's edges.
 */
public class KeyboardBubble extends PopupWindow {

    /**
     * Only SELECTOR_TYPE_THEME is tested in showOverKey; any other selector type, null included,
     * gets the language list.
     */
    public static final String SELECTOR_TYPE_LANGUAGE = "language";
    public static final String SELECTOR_TYPE_THEME = "theme";

    /**
     * Where the pointer sits: TOP puts the bubble above the key with the pointer at its bottom
     * edge, pointing down at the key.
     */
    public enum ArrowMode {
        TOP
    }

    /**
     * Each row is ITEM_HEIGHT_DP tall, and the pointer is a square POINTER_SIZE_DP on a side; both
     * are converted to pixels when the bubble is built.
     */
    private static final int ITEM_HEIGHT_DP = 40;
    private static final int POINTER_SIZE_DP = 12;

    private Context mContext;
    /**
     * Used both as the window width and as the exact width the list is measured at, so rows and
     * the clamping in showOverKey agree.
     */
    private int mBubbleWidth;
    private String mSelectorType;
    private int mMaxHeight;
    /**
     * Stays 0 until setMarginScreen is called, which lets the bubble touch the keyboard's edges.
     */
    private int mMarginScreen;
    private ArrowMode mArrowMode = ArrowMode.TOP;
    private Drawable mPointerImage;
    private KeyboardBubbleListener mListener;
    /**
     * Window coordinates of the bubble's top-left corner from the last showOverKey; 0 before the
     * first show.
     */
    private int mLocationX;
    private int mLocationY;

    /**
     * Read once in the constructor, so a theme applied while this bubble exists is not reflected
     * until a new bubble is built.
     */
    private int mBackgroundColor;
    private int mTextColor;

    public interface KeyboardBubbleListener {
        void selectedLanguage(String languageCode);
        void selectedTheme(KeyboardTheme theme);
        void showSubscriptionExpiredInfo();
        void buttonShareClicked();
    }

    /**
     * maxHeight limits the list; the keyboard passes its own height.
     */
    public KeyboardBubble(Context context, int bubbleWidth, String selectorType, int maxHeight) {
        super(context);
        mContext = context;
        mBubbleWidth = bubbleWidth;
        mSelectorType = selectorType;
        mMaxHeight = maxHeight;

        // The colours of the key popups: the current theme's pressed-key colours.
        KeyboardTheme currentTheme = (KeyboardTheme) AppPreferences.defaultPreferences(context)
                .getObject("CurrentUseTheme", new TypeToken<KeyboardTheme>() {}.getType());
        if (currentTheme != null) {
            KeyboardThemeColor themeColor = new KeyboardThemeColor(currentTheme);
            // The pressed-key background colour paints the list background and tints the pointer,
            // so the pointer looks joined to the list.
            mBackgroundColor = themeColor.getButtonPressedBackgroundColorDrawable().getColor();
            mTextColor = themeColor.getButtonPressedTextColorDrawable().getColor();
        } else {
            mBackgroundColor = Color.WHITE;
            mTextColor = Color.DKGRAY;
        }

        // WRAP_CONTENT holds only until showOverKey sets the exact height of list plus pointer.
        setWidth(bubbleWidth);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background is needed for outside touches to dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // With clipping off the window may be placed partly outside the screen, which the y
        // computed above the key can require.
        setClippingEnabled(false);
    }

    public int getLocationX() {
        return mLocationX;
    }

    public int getLocationY() {
        return mLocationY;
    }

    public void setPointerImageDrawable(Drawable pointerImage) {
        mPointerImage = pointerImage;
    }

    public void setArrowMode(ArrowMode arrowMode) {
        mArrowMode = arrowMode;
    }

    public void setMarginScreen(int marginScreen) {
        mMarginScreen = marginScreen;
    }

    public void setBubbleListener(KeyboardBubbleListener listener) {
        mListener = listener;
    }

    public void showOverKey(Keyboard.Key key, View parent) {
        ViewGroup list = (ViewGroup) getContentView();
        // Rows are rebuilt from preferences on every show, so a language or favorite changed since
        // the last show appears.
        list.removeAllViews();
        list.setBackground(new ShapeMaker().roundedSquare(mBackgroundColor, mBackgroundColor, 0, Utils.dpToPixel(mContext, 10)));
        if (SELECTOR_TYPE_THEME.equals(mSelectorType)) {
            addThemeItems(list);
        } else {
            addLanguageItems(list);
        }

        ScrollView scrollView = new ScrollView(mContext);
        scrollView.addView(list);

        ImageView pointer = new ImageView(mContext);
        int pointerSize = Utils.dpToPixel(mContext, POINTER_SIZE_DP);
        if (mPointerImage != null) {
            // mutate keeps the tint on this drawable instead of the state it may share with other
            // users of the same resource. Without an image the pointer is still an empty view
            // pointerSize square, so heights stay the same.
            mPointerImage.mutate().setTint(mBackgroundColor);
            pointer.setImageDrawable(mPointerImage);
        }

        LinearLayout bubble = new LinearLayout(mContext);
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.addView(scrollView);
        bubble.addView(pointer, new LinearLayout.LayoutParams(pointerSize, pointerSize));

        // Measured at the bubble width with the list no taller than the keyboard.
        int listHeightLimit = Math.max(pointerSize, mMaxHeight - pointerSize);
        // UNSPECIFIED height lets the scroll view report the full height of all rows before the
        // cap is applied.
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(mBubbleWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Example: eight favorites plus share are 9 rows of 120 px (40 dp at density 3), or 1080
        // px, cut to 264; the rest scrolls.
        int listHeight = Math.min(scrollView.getMeasuredHeight(), listHeightLimit);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(mBubbleWidth, listHeight));
        int bubbleHeight = listHeight + pointerSize;

        int[] parentLocation = new int[2];
        parent.getLocationInWindow(parentLocation);
        // key.x is relative to the keyboard view, so the view's window position is added to get
        // the key centre in window coordinates.
        int keyCenterX = parentLocation[0] + key.x + key.width / 2;

        int x = keyCenterX - mBubbleWidth / 2;
        int maxX = parentLocation[0] + parent.getWidth() - mBubbleWidth - mMarginScreen;
        // Example: parent at 0 and 1080 wide, bubble 600, margin 24 gives maxX 456. A key centre
        // of 1000 gives 700, clamped to 456; a centre of 100 gives -200, raised to 24. When the
        // bubble is wider than the space inside the margins, the left margin wins.
        x = Math.max(parentLocation[0] + mMarginScreen, Math.min(x, maxX));

        // The bubble's bottom, the pointer tip, lands on the key's top edge; y can be negative.
        int y = parentLocation[1] + key.y - bubbleHeight;

        // The pointer stays over the key's centre wherever the bubble was moved to.
        LinearLayout.LayoutParams pointerParams = (LinearLayout.LayoutParams) pointer.getLayoutParams();
        // Example: key centre 1000, x 456 and pointer 36 give 1000 - 456 - 18 = 526, under the cap
        // of 600 - 36 = 564, so the pointer sits over the key. Near the edges it is held inside
        // the bubble.
        pointerParams.leftMargin = Math.max(0, Math.min(keyCenterX - x - pointerSize / 2, mBubbleWidth - pointerSize));
        pointer.setLayoutParams(pointerParams);

        mLocationX = x;
        mLocationY = y;
        setContentView(bubble);
        setHeight(bubbleHeight);
        // NO_GRAVITY makes x and y the window's top-left position.
        showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
    }

    private void addLanguageItems(ViewGroup list) {
        AppPreferences preferences = AppPreferences.defaultPreferences(mContext);
        // Each stored map supplies "code" and "title". With no stored list the bubble shows only
        // its pointer, since the list height is 0.
        List<HashMap> languages = (List<HashMap>) preferences.getObject("SettingSelectedLanguagesList",
                new TypeToken<ArrayList<HashMap>>() {}.getType());
        String currentLanguage = preferences.getString("SettingUserSelectedLanguage");
        if (languages == null) {
            return;
        }
        for (HashMap language : languages) {
            final String code = (String) language.get("code");
            // A row whose code is null is never marked as current.
            TextView item = createItem((String) language.get("title"), code != null && code.equals(currentLanguage));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before the listener runs, so the listener acts with
                    // the bubble already closed.
                    dismiss();
                    if (mListener != null) {
                        mListener.selectedLanguage(code);
                    }
                }
            });
            list.addView(item);
        }
    }

    private void addThemeItems(ViewGroup list) {
        AppPreferences preferences = AppPreferences.defaultPreferences(mContext);
        KeyboardThemes favorites = (KeyboardThemes) preferences.getObject("data_Keyboard_Favorites",
                new TypeToken<KeyboardThemes>() {}.getType());
        KeyboardTheme currentTheme = (KeyboardTheme) preferences.getObject("CurrentUseTheme",
                new TypeToken<KeyboardTheme>() {}.getType());

        // Without favorites only the share row is shown.
        if (favorites != null && favorites.items != null) {
            for (final KeyboardTheme theme : favorites.items) {
                boolean isCurrent = currentTheme != null && currentTheme.getThemeId() == theme.getThemeId();
                TextView item = createItem(theme.getThemeName(), isCurrent);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (mListener == null) {
                            return;
                        }
                        // The same rule as the theme key: a signed-in user's expired limited-time
                        // pack, or a subscription pack without an active subscription, is not
                        // applied.
                        if (isThemeExpired(theme)) {
                            mListener.showSubscriptionExpiredInfo();
                        } else {
                            mListener.selectedTheme(theme);
                        }
                    }
                });
                list.addView(item);
            }
        }

        // The share row is always added last, whether or not there are favorites.
        TextView share = createItem(mContext.getString(R.string.app_item_share), false);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.buttonShareClicked();
                }
            }
        });
        list.addView(share);
    }

    /**
     * A user who is not signed in is never blocked. A signed-in user whose profile is missing
     * always is. Otherwise a pack is blocked when its limited-time copy has expired, or when it
     * came with a subscription that is no longer active.
     */
    private boolean isThemeExpired(KeyboardTheme theme) {
        if (!Setting.isUserLoggedIn()) {
            return false;
        }
        UserProfile profile = Setting.getUserProfile();
        if (profile == null) {
            return true;
        }
        FreeDownloadItem limitedTimePack = profile.getLimitedTimePack(theme.getPackInappId());
        if (limitedTimePack != null && limitedTimePack.isPackExpired()) {
            return true;
        }
        return !StoreManager.isUserSubscriptionActive()
                && profile.getSubscriptionDownloadedPackInAppIdList().contains(theme.getPackInappId());
    }

    /**
     * Rows fill the width and are 40 dp tall with 12 dp side padding; setTextSize(16) is in sp.
     * The current entry is bold, and the single line keeps long names from growing the row.
     */
    private TextView createItem(String text, boolean isCurrent) {
        TextView item = new TextView(mContext);
        item.setText(text);
        item.setTextColor(mTextColor);
        item.setTextSize(16);
        item.setTypeface(isCurrent ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setSingleLine(true);
        int padding = Utils.dpToPixel(mContext, 12);
        item.setPadding(padding, 0, padding, 0);
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPixel(mContext, ITEM_HEIGHT_DP)));
        return item;
    }
}
