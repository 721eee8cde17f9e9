/*
 * Renders one item of a keyboard's buddy bar as a FrameLayout. onDraw parses the view's tag as an
 * integer, picks a StyleKitBuddyBarItem drawing routine from it, and then lazily adds badge
 * ImageView children. setMenuIconColorAndBackgroundColor resolves selected and deselected colours,
 * background types and background bitmaps from a KeyboardThemeColor and stores them in public
 * fields; onDraw passes the deselected colours, or the item itself, to the draw routines. Custom
 * widget items instead inflate a base layout through createView and hand creation, theme changes
 * and status refreshes to CustomWidgetBuddyBarView. A touch release reports the tag string to the
 * listener, so both the tag and the listener must be set before the item is touched.
 */
package com.veldaro.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldaro.helper.Helper;
import com.veldaro.helper.MenuBuddyBarHelper;
import com.veldaro.helper.Utils;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.stylekit.StyleKitBuddyBarItem;

import java.io.File;

public class BuddyBarItem extends FrameLayout {

    /**
     * These ids, 4000 to 4037, are matched in onDraw against the integer parsed from the tag, and
     * createGreenDotView compares two of them against getId(). They share one switch, so each
     * value must stay distinct.
     */
    public static final int MENU_KEYBOARD_ID = 4000;
    public final static int MENU_HIDDEN_ID = 4001;
    public static final int MENU_CLOSE_SUGGEST_BAR_ID = 4002;
    public static final int MENU_PHONE_PAD_ID = 4003;
    public static final int MENU_QUICK_TEXT_ID = 4004;
    public static final int MENU_CUTE_FONT_ID = 4005;
    public static final int MENU_PHOTO_GALLERY_ID = 4006;
    public static final int MENU_TEXT_ART_ID = 4007;
    public static final int MENU_STICKER_ID = 4008;
    public static final int MENU_CALCULATOR_ID = 4009;
    public static final int MENU_MICROPHONE_ID = 4010;
    public static final int MENU_DATETIME_ID = 4011;
    public static final int MENU_MORE_ID = 4012;
    public static final int MENU_SETTINGS_ID = 4013;
    public static final int MENU_CONTACT_ID = 4014;
    public static final int MENU_SPECIAL_EFFECT_ID = 4015;
    public static final int MENU_SYMBOL = 4016;
    public static final int MENU_TRANSLATION = 4017;
    public static final int MENU_LOTTO_ID = 4018;
    public static final int MENU_SHARE_ID = 4019;
    public static final int MENU_CHANGE_THEME_ID = 4020;
    public static final int MENU_GIPHY = 4021;
    public static final int MENU_TEXT_PROCESSING = 4022;
    public static final int MENU_MORE_SUGGESTION_ID = 4023;
    public static final int MENU_CLOSE_MORE_SUGGEST_BAR_ID = 4024;
    public static final int TEXTVIEW_COMPOSING = 4025;
    public static final int MENU_MORE_ICON_TEXT_PROCESSING = 4026;
    public static final int MENU_RIGHT_BAR_CUTE_FONT = 4027;
    public static final int MENU_RIGHT_BAR_PASTE = 4028;
    public static final int MENU_PASTE = 4029;
    public static final int MENU_AD_WEATHER = 4030;
    public static final int MENU_WEATHER_TEMP = 4031;
    public static final int MENU_WEATHER_CONDITIONS = 4032;
    public static final int MENU_WEATHER_UV = 4033;
    public static final int MENU_WEATHER_SUN = 4034;
    public static final int MENU_WEATHER_MOON = 4035;
    public static final int MENU_WEATHER_PRECIPITATION = 4036;
    public static final int MENU_WEATHER_WIND = 4037;

    /*ImageView Badge*/
    private ImageView mImageViewBadge;
    /**
     * Extra icon child created at most once, in onDraw's default branch. Because creation checks
     * for null, a later change to mIconImageId does not replace an icon that already exists.
     */
    private ImageView mImageViewIcon;
    /**
     * Drawable resource id for the extra icon. A value of 0 means onDraw adds no icon child.
     */
    private int mIconImageId;

    /**
     * Read only in onDraw. It adds the 24dp "new" badge, but only while no badge view exists yet.
     */
    private boolean mShowBadge;

    /**
     * The caution and green-dot flags are checked after mShowBadge in onDraw, and all three share
     * mImageViewBadge. The first flag that creates a view wins, and the others are skipped until
     * removeBadge clears the reference.
     */
    private boolean mShowCautionBadge;
    private boolean mShowGreenDot;
    public void setIconImageId(int iconImageId) {
        mIconImageId = iconImageId;
    }

    public boolean isShowBadge() {
        return mShowBadge;
    }

    public void setShowBadge(boolean showBadge) {
        this.mShowBadge = showBadge;
    }

    public void setShowCautionBadge(boolean showCautionBadge) {
        this.mShowCautionBadge = showCautionBadge;
    }

    public boolean isShowCautionBadge() {
        return mShowCautionBadge;
    }

    public void setShowGreenDot(boolean mShowGreenDot) {
        this.mShowGreenDot = mShowGreenDot;
    }

    public boolean isShowGreenDot() {
        return mShowGreenDot;
    }

    /**
     * The callback receives the item's tag string and a long-press flag. onTouchEvent always
     * passes false for that flag.
     */
    public interface BuddyBarItemListener {
        void buddyBarItemClicked(String tag, boolean isLongPress);
    }

    /**
     * Drawing rectangle for the close-suggest and more-suggest icons only. It stays null until
     * setItemFrame is called, so those items need it set before they draw.
     */
    public RectF mItemFrame;
    private Context mContext;

    public void setItemFrame(RectF itemFrame) {
        mItemFrame = itemFrame;
    }

    /**
     * Selection state kept here instead of in View. setSelected below does not call super, so
     * View's own selected state is left unchanged.
     */
    public boolean mSelected;

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.mSelected = selected;
        // Custom widgets that skip drawing get their status refreshed through
        // CustomWidgetBuddyBarView; everything else just redraws. Every constructor turns
        // willNotDraw off, so the first branch runs only if drawing is disabled again later.
        if (willNotDraw() && MenuBuddyBarHelper.isCustomWidget(getId())) {
            updateCustomView(getContext());
        } else {
            invalidate();
        }
    }

    //--------------------------------------------------------------------
    //-- StyleKit properties and methods

    public int getSelectedIconColor() {
        return mIconSelectedColor;
    }

    public int getSelectedIconBackgroundColor() {
        return mIconSelectedBackgroundColor;
    }

    public int getDeselectedIconColor() {
        return mIconDeselectedColor;
    }

    public int getDeselectedIconBackgroundColor() {
        return mIconDeselectedBackgroundColor;
    }

    public String getDeselectedIconBackgroundType() {
        return mIconDeselectedBackgroundType;
    }

    public Bitmap getDeselectedIconBackgroundImage() {
        return mIconDeselectedBackgroundImage;
    }

    public String getSelectedIconBackgroundType() {
        return mIconSelectedBackgroundType;
    }

    public Bitmap getSelectedIconBackgroundImage() {
        return mIconSelectedBackgroundImage;
    }

    /**
     * The four selected and four deselected fields are filled together by
     * setMenuIconColorAndBackgroundColor. The item is passed whole to drawIcon, and onDraw hands
     * the deselected colours directly to the other draw routines.
     */
    public int mIconSelectedColor;
    public int mIconSelectedBackgroundColor;
    public Bitmap mIconSelectedBackgroundImage;
    public String mIconSelectedBackgroundType;
    public int mIconDeselectedColor;
    public int mIconDeselectedBackgroundColor;
    public String mIconDeselectedBackgroundType;
    public Bitmap mIconDeselectedBackgroundImage;
    /**
     * Handed to CustomWidgetBuddyBarView when a custom view is created or re-themed. It is set by
     * setMenuIconColorAndBackgroundColor or setBarBackgroundDrawable, whichever ran last.
     */
    private Drawable barBackgroundDrawable;

    public void setSelectedIconColor(int selectedIconColor) {
        this.mIconSelectedColor = selectedIconColor;
    }

    public void setSelectedIconBackgroundColor(int selectedIconBackgroundColor) {
        this.mIconSelectedBackgroundColor = selectedIconBackgroundColor;
    }

    public void setSelectedIconBackgroundImage(Bitmap selectedIconBackgroundImage) {
        this.mIconSelectedBackgroundImage = selectedIconBackgroundImage;
    }

    public void setSelectedIconBackgroundType(String selectedIconBackgroundType) {
        this.mIconSelectedBackgroundType = selectedIconBackgroundType;
    }

    public void setDeselectedIconColor(int deselectedIconColor) {
        this.mIconDeselectedColor = deselectedIconColor;
    }

    public void setDeselectedIconBackgroundColor(int deselectedIconBackgroundColor) {
        this.mIconDeselectedBackgroundColor = deselectedIconBackgroundColor;
    }

    public void setDeselectedIconBackgroundImage(Bitmap deselectedIconBackgroundImage) {
        this.mIconDeselectedBackgroundImage = deselectedIconBackgroundImage;
    }

    public void setDeselectedIconBackgroundType(String deselectedIconBackgroundType) {
        this.mIconDeselectedBackgroundType = deselectedIconBackgroundType;
    }

    public void setBarBackgroundDrawable(Drawable barBackgroundDrawable) {
        this.barBackgroundDrawable = barBackgroundDrawable;
    }

    //--------------------------------------------------------------------
    // Interactions
    private View mIconView;


    /**
     * Null until setListener is called. onTouchEvent calls it on every ACTION_UP without checking,
     * so it must be set before the item can be touched.
     */
    public BuddyBarItemListener mBuddyBarItemListener;

    public void setListener(BuddyBarItemListener iBuddyBarListener) {
        mBuddyBarItemListener = iBuddyBarListener;
    }

    public BuddyBarItem(Context context) {
        super(context);
        this.mContext = context;
        // FrameLayout skips onDraw by default. Clearing willNotDraw lets the StyleKit drawing and
        // the badge creation in onDraw run.
        this.setWillNotDraw(false);
    }

    public BuddyBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.setWillNotDraw(false);
    }

    public BuddyBarItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.setWillNotDraw(false);
    }

    //--------------------------------------------------------------------
    // Lifecycle
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Full view bounds, used by most cases. The close-suggest and more-suggest cases draw into
        // mItemFrame instead.
        RectF frame = new RectF(0, 0, this.getWidth(), this.getHeight());

        // With no tag, the value stays 0 and falls to the default branch. A tag such as "4005"
        // parses to MENU_CUTE_FONT_ID and goes to drawIcon. A non-numeric tag makes
        // Integer.valueOf throw NumberFormatException.
        Integer tag = 0;
        if(getTag() != null){
            tag = Integer.valueOf(getTag().toString());
        }

        switch (tag) {
            case MENU_KEYBOARD_ID:
            case MENU_PHONE_PAD_ID:
            case MENU_QUICK_TEXT_ID:
            case MENU_CUTE_FONT_ID:
            case MENU_PHOTO_GALLERY_ID:
            case MENU_TEXT_ART_ID:
            case MENU_STICKER_ID:
            case MENU_CALCULATOR_ID:
            case MENU_DATETIME_ID:
            case MENU_MORE_ID:
            case MENU_SETTINGS_ID:
            case MENU_CONTACT_ID:
            case MENU_SYMBOL:
            case MENU_TRANSLATION:
            case MENU_LOTTO_ID:
            case MENU_SHARE_ID:
            case MENU_CHANGE_THEME_ID:
            case MENU_GIPHY:
            case MENU_TEXT_PROCESSING:
            case MENU_MORE_ICON_TEXT_PROCESSING:
            case MENU_RIGHT_BAR_CUTE_FONT:
                // The item itself is passed so drawIcon has access to its colour, background and
                // selection fields for the chosen tag.
                StyleKitBuddyBarItem.drawIcon(tag, canvas, frame, StyleKitBuddyBarItem.ResizingBehavior.AspectFit, this, true);
                break;
            case MENU_MICROPHONE_ID:
                // Parses the tag again; the result equals tag here. getTag cannot be null at this
                // point, because a missing tag gives 0, which never reaches this case.
                StyleKitBuddyBarItem.drawIcon(Integer.valueOf(this.getTag().toString()), canvas, frame, StyleKitBuddyBarItem.ResizingBehavior.AspectFit, this, true);
                break;
            case MENU_CLOSE_SUGGEST_BAR_ID:
            case MENU_CLOSE_MORE_SUGGEST_BAR_ID:
                StyleKitBuddyBarItem.drawCloseSuggest(canvas, mItemFrame, StyleKitBuddyBarItem.ResizingBehavior.AspectFit, mIconDeselectedColor);
                break;
            case MENU_MORE_SUGGESTION_ID:
                StyleKitBuddyBarItem.drawMoreSuggest(canvas, mItemFrame, StyleKitBuddyBarItem.ResizingBehavior.AspectFit, mIconDeselectedColor);
                break;
            case MENU_SPECIAL_EFFECT_ID:
                // Special effect and the default branch share the same animation drawing, using
                // the deselected icon and background colours.
                StyleKitBuddyBarItem.drawEventAnimation(canvas, frame, StyleKitBuddyBarItem.ResizingBehavior.AspectFit, mIconDeselectedColor, mIconDeselectedBackgroundColor);
                break;
            case MENU_HIDDEN_ID:
                StyleKitBuddyBarItem.drawHidden(canvas, frame, StyleKitBuddyBarItem.ResizingBehavior.AspectFit, mIconDeselectedColor);
                break;
            default:
                StyleKitBuddyBarItem.drawEventAnimation(canvas, frame, StyleKitBuddyBarItem.ResizingBehavior.AspectFit, mIconDeselectedColor, mIconDeselectedBackgroundColor);
                // The icon child is made once, square with a side equal to the item's width at the
                // first draw. Adding a child requests a new layout pass, so it appears on a later
                // frame.
                if (mIconImageId != 0) {
                    if(mImageViewIcon == null){
                        mImageViewIcon = new ImageView(getContext());
                        int sizeInDp = 15;
                        int sizeInPixels = Utils.dpToPixel(getContext(), sizeInDp);
                        LinearLayout.LayoutParams paramsForParent;
                        paramsForParent  = new LinearLayout.LayoutParams(this.getWidth(), this.getWidth());
                        mImageViewIcon.setLayoutParams(paramsForParent);
                        mImageViewIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        mImageViewIcon.setImageDrawable(mContext.getDrawable(mIconImageId));
                        addView(mImageViewIcon);
                    }
                }
                break;
        }

        // The "new" badge is 24dp square at END gravity, with its start margin set to the width
        // minus its size. For example, with width 120px and density 2, the size is 48px and the
        // start margin is 72px.
        if (mImageViewBadge == null && mShowBadge == true) {
            mImageViewBadge = new ImageView(getContext());
            int sizeInDp = 24;
            int sizeInPixels = Utils.dpToPixel(getContext(), sizeInDp);
            FrameLayout.LayoutParams paramsForParent;
            paramsForParent  = new FrameLayout.LayoutParams(sizeInPixels, sizeInPixels, Gravity.END);
            paramsForParent.setMarginStart(this.getWidth() - sizeInPixels);
            mImageViewBadge.setLayoutParams(paramsForParent);
            mImageViewBadge.setImageDrawable(mContext.getDrawable(R.drawable.badge_new));
            addView(mImageViewBadge);
        }

        // Reached only when no "new" badge was just created. It has no start margin and relies on
        // END gravity alone.
        if (mImageViewBadge == null && mShowCautionBadge == true) {
            mImageViewBadge = new ImageView(getContext());
            int sizeInDp = 24;
            int sizeInPixels = Utils.dpToPixel(getContext(), sizeInDp);
            FrameLayout.LayoutParams paramsForParent;
            paramsForParent  = new FrameLayout.LayoutParams(sizeInPixels, sizeInPixels, Gravity.END);
            mImageViewBadge.setLayoutParams(paramsForParent);
            mImageViewBadge.setImageDrawable(mContext.getDrawable(R.drawable.badge_caution));
            addView(mImageViewBadge);
        }

        // The green dot is created visible, and only when neither earlier badge exists.
        if(mImageViewBadge == null && mShowGreenDot){
            createGreenDotView(true);
        }
    }

    /**
     * Custom widgets only refresh their status. Other items are re-themed with the current size
     * and the stored bar background, so applying theme colours first decides which background is
     * used.
     */
    public void changeTheme() {
        if (MenuBuddyBarHelper.isCustomWidget(getId())) {
            updateCustomView(getContext());
        } else {
            CustomWidgetBuddyBarView.changeTheme(this.mIconView, getContext(), new Size(this.getWidth(), this.getHeight()), this, CustomWidgetBuddyBarView.getWidgetType(this.getId()), barBackgroundDrawable);
        }
    }

    /**
     * Both overloads map an id to a widget type through CustomWidgetBuddyBarView and then build
     * the same custom view at the given size.
     */
    public void createView(String stringId, int width, int height) {
        createCustomView(getContext(), CustomWidgetBuddyBarView.getWidgetType(stringId), width, height);
    }

    public void createView(int id, int width, int height) {
        createCustomView(getContext(), CustomWidgetBuddyBarView.getWidgetType(id), width, height);
    }

    private void createCustomView(Context context, CustomWidgetBuddyBarView.WidgetType widgetType, int width, int height) {
        // Because this item is passed as the root, the layout is attached here and View.inflate
        // returns the root. mIconView therefore refers to this item rather than to the inflated
        // child.
        mIconView = View.inflate(context, R.layout.widget_custom_base_view_rounded_corner, this);
        CustomWidgetBuddyBarView.createCustomView(this.mIconView, this.getContext(), new Size(width, height), this, widgetType, barBackgroundDrawable);
    }

    /**
     * Refreshes using the item's current size and the widget type derived from getId().
     */
    private void updateCustomView(Context context) {
        CustomWidgetBuddyBarView.updateStatus(this.mIconView, this.getContext(), this, CustomWidgetBuddyBarView.getWidgetType(this.getId()), new Size(this.getWidth(), this.getHeight()));
    }

    /**
     * Clearing the reference lets onDraw, turnOnBadge or handleSpecialBadge create a fresh badge
     * later.
     */
    public void removeBadge() {
        if (mImageViewBadge != null) {
            removeView(mImageViewBadge);
            mImageViewBadge = null;
        }
    }

    /**
     * Toggles whichever badge already exists. With none, it creates a green dot, hidden when
     * isShow is false, so that later calls only toggle it.
     */
    public void turnOnBadge(boolean isShow) {
        if (mImageViewBadge != null) {
            mImageViewBadge.setVisibility(isShow ? VISIBLE : INVISIBLE);
        } else {
            createGreenDotView(isShow);
        }
    }

    /**
     * Builds a 7dp dot at the top-end corner, with insets as fractions of the item size. For
     * example, an unmeasured item on density 3 falls back to 42dp = 126px wide. A ratio of 0.07
     * gives an 8px right inset, and 0.1 gives 12px.
     */
    private void createGreenDotView(boolean isShow) {
        mImageViewBadge = new ImageView(getContext());
        int sizeInDp = 7;
        int sizeInPixels = Utils.dpToPixel(getContext(), sizeInDp);
        LayoutParams paramsForParent;

        paramsForParent  = new LayoutParams(sizeInPixels, sizeInPixels, Gravity.END);

        // The larger inset applies to two ids, compared with getId() here rather than with the tag
        // that onDraw uses.
        double ratio = (this.getId() == MENU_RIGHT_BAR_CUTE_FONT || this.getId() == MENU_SPECIAL_EFFECT_ID ? 0.1 : 0.07);

        int mViewWidth = 0;
        // Before layout, width and height are 0, so fixed fallbacks keep the inset from collapsing
        // to zero.
        int mContextWidth = this.getWidth() != 0 ? this.getWidth() : Utils.dpToPixel(mContext, 42);

        mViewWidth = (int) (mContextWidth * ratio);


        int mViewHeight = 0;
        int mContextHeight = this.getHeight() != 0 ? this.getHeight() : (int) mContext.getResources().getDimension(R.dimen.bar_height);

        mViewHeight = (int) (mContextHeight * 0.1);

        // setMargins takes left, top, right, bottom. This shifts the dot down by 10% of the height
        // and in from the END edge by the width inset.
        paramsForParent.setMargins(0, mViewHeight, mViewWidth, 0);

        mImageViewBadge.setLayoutParams(paramsForParent);
        mImageViewBadge.setImageDrawable(mContext.getDrawable(R.drawable.ic_badge_green_dot));
        mImageViewBadge.setVisibility(isShow ? VISIBLE : INVISIBLE);
        addView(mImageViewBadge);
    }

    /**
     * Same geometry as the green dot, but with a fixed 0.1 ratio and the red drawable. It is
     * reached only through handleSpecialBadge when no badge exists.
     */
    private void createRedDotView(boolean isShow) {
        mImageViewBadge = new ImageView(getContext());
        int sizeInDp = 7;
        int sizeInPixels = Utils.dpToPixel(getContext(), sizeInDp);
        FrameLayout.LayoutParams paramsForParent;

        paramsForParent  = new FrameLayout.LayoutParams(sizeInPixels, sizeInPixels, Gravity.END);

        double ratio = 0.1;

        int mViewWidth = 0;
        int mContextWidth = this.getWidth() != 0 ? this.getWidth() : Utils.dpToPixel(mContext, 42);

        mViewWidth = (int) (mContextWidth * ratio);


        int mViewHeight = 0;
        int mContextHeight = this.getHeight() != 0 ? this.getHeight() : (int) mContext.getResources().getDimension(R.dimen.bar_height);

        mViewHeight = (int) (mContextHeight * 0.1);

        paramsForParent.setMargins(0, mViewHeight, mViewWidth, 0);

        mImageViewBadge.setLayoutParams(paramsForParent);
        mImageViewBadge.setImageDrawable(mContext.getDrawable(R.drawable.ic_badge_red_dot));
        mImageViewBadge.setVisibility(isShow ? VISIBLE : INVISIBLE);
        addView(mImageViewBadge);
    }

    /**
     * Adds a blank child View using the layout's default parameters.
     */
    private void createCustomView() {
        View view = new View(getContext());
        addView(view);
    }

    /**
     * An existing badge keeps its view and only has its image swapped. A 24dp "new" or caution
     * badge therefore shows the dot image at 24dp, with its current visibility.
     */
    public void handleSpecialBadge(boolean enable) {
        if (enable) {
            if (mImageViewBadge != null) {
                mImageViewBadge.setImageDrawable(mContext.getDrawable(R.drawable.ic_badge_green_dot));
            } else {
                createGreenDotView(true);
            }
        } else {
            if (mImageViewBadge != null) {
                mImageViewBadge.setImageDrawable(mContext.getDrawable(R.drawable.ic_badge_red_dot));
            } else {
                createRedDotView(true);
            }
        }
    }

    //--------------------------------------------------------------------
    // Interactions

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event claims the initial ACTION_DOWN, which is needed for the
        // later UP to arrive. The coordinates are read but not compared, so a release is reported
        // even after the finger moves off the item.
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        switch (action) {
            case MotionEvent.ACTION_UP:
                // getTag must be non-null here, since toString is called on it directly. The press
                // is always reported as short.
                mBuddyBarItemListener.buddyBarItemClicked(this.getTag().toString(), false);
                break;

            case MotionEvent.ACTION_MOVE:
                // Only move events redraw. Cancel and other actions fall through and are still
                // consumed.
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Types and background images are resolved first, then colours, and every result is stored
     * through the setters. Nothing is invalidated here, so callers redraw or call changeTheme
     * afterwards.
     */
    public void setMenuIconColorAndBackgroundColor(Context context, KeyboardThemeColor currentActiveTheme) {

        int iconSelectedColor;
        int iconSelectedBackgroundColor;
        Bitmap iconSelectedBackgroundImage = null;
        String iconSelectedBackgroundType;

        int iconDeselectedColor;
        int iconDeselectedBackgroundColor;
        String iconDeselectedBackgroundType;
        Bitmap iconDeselectedBackgroundImage = null;

        iconSelectedBackgroundType = currentActiveTheme.getBuddyBarSelectedIconBackgroundType();
        iconSelectedBackgroundImage = getSelectedIconBackgroundImageWithTheme(context, currentActiveTheme);
        iconDeselectedBackgroundType = currentActiveTheme.getBuddyBarDeselectedIconBackgroundType();
        iconDeselectedBackgroundImage = getDeselectedIconBackgroundImageWithTheme(context, currentActiveTheme);

        //Check theme outdate
        if (currentActiveTheme.getBuddyBarSelectedIconBackgroundColor() == null
                && currentActiveTheme.getBuddyBarDeselectedIconBackgroundColor() == null) {
            // Older themes with neither background colour use the pressed-button colours, swapped
            // for the selected state: the icon takes the pressed background, and its background
            // takes the pressed text colour. Deselected icons use the pressed text colour on a
            // background built from the RGBA string "0,0,0,0".
            iconSelectedColor = currentActiveTheme.getButtonPressedBackgroundColorDrawable().getColor();
            iconSelectedBackgroundColor = currentActiveTheme.getButtonPressedTextColorDrawable().getColor();
            iconDeselectedColor = currentActiveTheme.getButtonPressedTextColorDrawable().getColor();
            iconDeselectedBackgroundColor = Utils.colorFromRGBAString("0,0,0,0").getColor();
        } else {
            iconSelectedColor = currentActiveTheme.getBuddyBarSelectedIconColorDrawable().getColor();
            iconSelectedBackgroundColor = getSelectedIconBackgroundColorWithTheme(context, currentActiveTheme);
            iconDeselectedColor = currentActiveTheme.getBuddyBarDeselectedIconColorDrawable().getColor();
            iconDeselectedBackgroundColor = getDeselectedIconBackgroundColorWithTheme(context, currentActiveTheme);
        }

        // Refreshed together with the icon colours, so custom widgets re-themed afterwards get the
        // matching bar background.
        barBackgroundDrawable = Helper.getBuddyBarBackgroundWithTheme(context, currentActiveTheme);

        setSelectedIconColor(iconSelectedColor);
        setSelectedIconBackgroundType(iconSelectedBackgroundType);
        setSelectedIconBackgroundColor(iconSelectedBackgroundColor);
        setSelectedIconBackgroundImage(iconSelectedBackgroundImage);

        setDeselectedIconColor(iconDeselectedColor);
        setDeselectedIconBackgroundType(iconDeselectedBackgroundType);
        setDeselectedIconBackgroundColor(iconDeselectedBackgroundColor);
        setDeselectedIconBackgroundImage(iconDeselectedBackgroundImage);
    }

    public static int getSelectedIconBackgroundColorWithTheme(Context context, KeyboardThemeColor currentActiveTheme) {
        int iconSelectedBackgroundColor;

        // Image backgrounds ("bg") use a transparent colour
        if (currentActiveTheme.getBuddyBarSelectedIconBackgroundType() != null
                && currentActiveTheme.getBuddyBarSelectedIconBackgroundType().equals("bg")) {
            // A "bg" type means a bitmap supplies the background, so the colour is fully
            // transparent. A null type falls to the theme's colour drawable.
            iconSelectedBackgroundColor = Color.argb(0, 0, 0, 0);
        } else {
            iconSelectedBackgroundColor = currentActiveTheme.getBuddyBarSelectedIconBackgroundColorDrawable().getColor();
        }

        return iconSelectedBackgroundColor;
    }

    public static Bitmap getSelectedIconBackgroundImageWithTheme(Context context, KeyboardThemeColor currentActiveTheme) {
        Bitmap iconSelectedBackgroundImage = null;
        String themePackFolderPath = "downloaded_themepacks" + File.separator + Helper.getPackFolderName(currentActiveTheme.getPackInappId());

        if (new File(context.getFilesDir(), themePackFolderPath).exists()) {

            if (currentActiveTheme.getBuddyBarSelectedIconBackgroundType() != null &&
                    currentActiveTheme.getBuddyBarSelectedIconBackgroundType().equals("bg")) {
                String path = themePackFolderPath + File.separator
                        + "bar-button_selected-" + currentActiveTheme.getThemeId()
                        + "@2x.png";

                iconSelectedBackgroundImage = BitmapFactory.decodeFile(context.getFilesDir() + File.separator + path);

            }
        }

        return iconSelectedBackgroundImage;
    }

    public static int getDeselectedIconBackgroundColorWithTheme(Context context, KeyboardThemeColor currentActiveTheme) {
        int iconDeselectedBackgroundColor;
        // "none" is checked before "bg", giving a colour built from the RGBA string
        // "255,255,255,0". "bg" gives transparent black so the bitmap shows. A null type, or any
        // other type, uses the theme's deselected colour drawable.
        if (currentActiveTheme.getBuddyBarDeselectedIconBackgroundType() != null &&
                currentActiveTheme.getBuddyBarDeselectedIconBackgroundType().equals("none")) {
            iconDeselectedBackgroundColor = Utils.colorFromRGBAString("255,255,255,0").getColor();
        } else if (currentActiveTheme.getBuddyBarDeselectedIconBackgroundType() != null
                && currentActiveTheme.getBuddyBarDeselectedIconBackgroundType().equals("bg")) {
            iconDeselectedBackgroundColor = Color.argb(0, 0, 0, 0);
        } else {
            iconDeselectedBackgroundColor = currentActiveTheme.getBuddyBarDeselectedIconBackgroundColorDrawable().getColor();
        }

        return iconDeselectedBackgroundColor;
    }

    public static Bitmap getDeselectedIconBackgroundImageWithTheme(Context context, KeyboardThemeColor currentActiveTheme) {
        Bitmap iconDeselectedBackgroundImage = null;
        // Same lookup as the selected image, but with the "bar-button_deselected-" prefix. It
        // returns null under the same three conditions.
        String themePackFolderPath = "downloaded_themepacks" + File.separator
                + Helper.getPackFolderName(currentActiveTheme.getPackInappId());

        if (new File(context.getFilesDir(), themePackFolderPath).exists()) {
            if (currentActiveTheme.getBuddyBarDeselectedIconBackgroundType() != null
                    && currentActiveTheme.getBuddyBarDeselectedIconBackgroundType().equals("bg")) {
                String path = themePackFolderPath + File.separator
                        + "bar-button_deselected-" + currentActiveTheme.getThemeId()
                        + "@2x.png";
                iconDeselectedBackgroundImage = BitmapFactory.decodeFile(context.getFilesDir() + File.separator + path);
            }
        }

        return iconDeselectedBackgroundImage;
    }
}
