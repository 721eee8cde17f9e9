/*
 * Builds an emoji picker panel with a horizontally scrolling grid of emoji above a bar. The grid
 * is grouped into sets, and each set's header fills a whole column. The bar holds a close button,
 * nine set icons and a delete button. Tapping an icon scrolls the grid to that set's header, and a
 * finished grid scroll recomputes the highlighted icon from the pixel offset. Dragging across the
 * icon bar scrolls the grid by a scaled amount, using a content width captured on touch down.
 * Close, delete and emoji taps go to an EmojiKeyboardListener, which must be set before any of
 * them arrive, since it is called without a null check.
 */
package com.veldaro.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.adapter.EmojiListAdapter;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.object.EmojiItem;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelkeyboard.R;

import java.util.List;

/**
 * Acts as the click listener for the bar buttons, the adapter's item listener and the icon bar's
 * touch listener, so every user action funnels into this one view.
 */
public class EmojiKeyboard extends LinearLayout implements View.OnClickListener, EmojiListAdapter.EmojiAdapterListener, EmojiBarIconSet.BarIconSetListener {
    /**
     * Delete button width in dp; getButtonSetWidth subtracts it from the screen width before
     * dividing the rest among the nine icons.
     */
    protected static final Integer BUTTON_DEL_WIDTH_DP = 70;
    /**
     * Span count of a horizontal grid, so it is the number of rows per column; a set of 10 emoji
     * needs ceil(10/4) = 3 columns.
     */
    protected static final Integer EMOJI_ITEM_PER_ROW = 4;
    /**
     * Close button width in dp; also added to icon positions, because the close button sits left
     * of the icon bar inside the same frame.
     */
    protected static final Integer BUTTON_CLOSE_WIDTH_DP = 50;

    protected RecyclerView mRecyclerView;
    protected Context mContext;
    protected GridLayoutManager mLayoutManager;
    protected EmojiListAdapter mAdapter;
    protected EmojiBarIconSet mEmojiBarIconSet;
    /**
     * 1-based index of the highlighted set, 1 to 9, matching icon id 100 + (set - 1).
     */
    protected int mCurrentSelectedEmojiSet;
    protected int mBarHeight;
    protected KeyboardThemeColor mCurrentTheme;
    /**
     * Filled by onBarTouchDown and unboxed by onBarTouchMove, so a touch down must come before any
     * move.
     */
    protected Integer mTotalRecyclerContentSize;
    /**
     * Image drawn behind the highlighted icon, placed in the frame under the transparent icon bar
     * and moved with setX.
     */
    protected ImageView mBarBackgroundSelected;
    public void setEmojiKeyboardListener(EmojiKeyboardListener emojiKeyboardListener) {
        mEmojiKeyboardListener = emojiKeyboardListener;
    }

    private EmojiKeyboardListener mEmojiKeyboardListener;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Leaves the grid, bar and theme unset, so the other methods only work on instances built by
     * the three-argument constructor.
     */
    public EmojiKeyboard(Context context) {
        super(context);
    }

    /**
     * mKeyboardHeight is the whole panel height in pixels; the grid gets what the bar leaves, e.g.
     * 800 px with a 120 px bar gives a 680 px grid.
     */
    public EmojiKeyboard(Context context, KeyboardThemeColor keyboardThemeColor, int mKeyboardHeight) {
        super(context);
        mContext = context;
        mCurrentTheme = keyboardThemeColor;
        mBarHeight = (int) getResources().getDimension(R.dimen.emoji_bar_height);

        int recyclerViewHeight = mKeyboardHeight - mBarHeight;

        setId(33);


        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                mKeyboardHeight
        ));


        setOrientation(LinearLayout.VERTICAL);
        Helper.setBackgroundWithTheme(context, keyboardThemeColor, this);

        LinearLayout.LayoutParams recyclerMainParam = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                recyclerViewHeight);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutParams(recyclerMainParam);
        mRecyclerView.setHasFixedSize(true);

        // State 0 is the idle state, so the highlighted set is recomputed once a scroll stops, not
        // on every frame.
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == 0) {
                    int hor = recyclerView.computeHorizontalScrollOffset();

                    selectEmojiSet(hor);

                }
            }

        });
        // With horizontal orientation, items fill a column top to bottom before moving right.
        mLayoutManager =
                new GridLayoutManager(context, EMOJI_ITEM_PER_ROW, GridLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new EmojiListAdapter(context, 1, mCurrentTheme);
        mAdapter.setEmojiAdapterListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // Headers take all spans, so each set starts in a fresh column; this is why
        // getStartPositionForEmojiSet adds one position per preceding set.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.isHeader(position) ? mLayoutManager.getSpanCount() : 1;
            }

        });


        int bar_background_color;
        int bar_button_color;
        // Bar colors come from the button colors for RGB-background themes, otherwise from the
        // default colors; setSelectedBackgroundEmojiSet picks them the same way.
        if (mCurrentTheme.isButtonRgbBackground()) {
            bar_background_color = keyboardThemeColor.getFirstButtonBackgroundColorDrawable();
            bar_button_color = keyboardThemeColor.getButtonTextColorDrawable().getColor();
        } else {
            bar_background_color = keyboardThemeColor.getDefaultColorDrawable().getColor();
            bar_button_color = keyboardThemeColor.getDefaultTextColorDrawable().getColor();
        }

        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, mBarHeight);


        // The frame stacks the highlight image under the icon bar; bringToFront below keeps the
        // bar and its icons on top.
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(bar_background_color);


        LinearLayout.LayoutParams emojiASetBarParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout emojiSetBar = new LinearLayout(context);

        emojiSetBar.setClickable(true);
        int bar_background_color1 = getResources().getColor(R.color.colorTransparent);
        emojiSetBar.setOrientation(LinearLayout.HORIZONTAL);
        emojiSetBar.setLayoutParams(emojiASetBarParams);
        emojiSetBar.setBackgroundColor(bar_background_color1);


        frameLayout.addView(emojiSetBar);

        // Added in this order so the grid sits above the bar in the vertical layout.
        addView(mRecyclerView);
        addView(frameLayout);

        // Close button: type 1, view id 1
        EmojiCommandButton emojiCommandButtonClose = new EmojiCommandButton(context, 1, bar_button_color);
        int button_close_width = com.veldaro.helper.Utils.dpToPixel(mContext, BUTTON_CLOSE_WIDTH_DP);
        emojiCommandButtonClose.setLayoutParams(new LinearLayout.LayoutParams(button_close_width, LayoutParams.MATCH_PARENT));
        // Id 1 is what onClick matches to close the panel.
        emojiCommandButtonClose.setId(1);
        emojiCommandButtonClose.setOnClickListener(this);
        emojiCommandButtonClose.setBackgroundResource(0);
        emojiSetBar.addView(emojiCommandButtonClose);
        // The icon bar sits right after the close button, so an icon's x inside the bar plus the
        // close width gives its x in the frame.
        emojiSetBar.addView(createSetIconBar());


        // Delete button: type 0, view id 2
        LinearLayout.LayoutParams emojiDeleteParams = new LinearLayout.LayoutParams(
                com.veldaro.helper.Utils.dpToPixel(mContext, BUTTON_DEL_WIDTH_DP), LayoutParams.MATCH_PARENT);
        EmojiCommandButton emojiCommandButtonDel = new EmojiCommandButton(context, 0, bar_button_color);
        emojiCommandButtonDel.setLayoutParams(emojiDeleteParams);
        // Id 2 is what onClick matches to delete text.
        emojiCommandButtonDel.setId(2);
        emojiCommandButtonDel.setOnClickListener(this);
        emojiCommandButtonDel.setBackgroundResource(0);
        emojiSetBar.addView(emojiCommandButtonDel);


        // Each icon's width; the highlight image uses the same width so it covers exactly one
        // icon.
        int button_width = this.getButtonSetWidth();
        mBarBackgroundSelected = new ImageView(getContext());

        FrameLayout.LayoutParams selectedBgLayoutParam = new FrameLayout.LayoutParams(button_width, LayoutParams.MATCH_PARENT);
        mBarBackgroundSelected.setLayoutParams(selectedBgLayoutParam);
        // Puts the highlight over the second icon, the one the call below selects without moving
        // the highlight.
        mBarBackgroundSelected.setX(button_close_width + button_width);


        Drawable selectedBg = getResources().getDrawable(com.veldaro.pastelkeyboard.R.drawable.ic_emoji_selected);
        selectedBg.setTint(bar_button_color);
        mBarBackgroundSelected.setImageDrawable(selectedBg);
        frameLayout.addView(mBarBackgroundSelected);
        emojiSetBar.bringToFront();
        // Opens on set 2 and scrolls the grid to its header; false keeps the x set just above.
        emojiSetBarItemClicked(2, false);


    }

    @Override
    public void onClick(View v) {
        // Ids 1 and 2 are the close and delete buttons set in the constructor; other ids are
        // ignored.
        switch (v.getId()) {
            case 1:
                ((ViewGroup) getParent()).removeView(this);
                mEmojiKeyboardListener.emojiClosed();
                break;
            case 2:
                mEmojiKeyboardListener.emojiDeleteText();
                break;
        }
    }


    /**
     * position is a 1-based set number; any value outside 1 to 9 leaves itemIndex at 0, so the
     * grid scrolls to the start while position is still stored.
     */
    public void emojiSetBarItemClicked(int position, boolean hasManualClicked) {
        int itemIndex = 0;
        switch (position) {
            case 1:
                itemIndex = getStartPositionForEmojiSet(1);
                break;
            case 2:
                itemIndex = getStartPositionForEmojiSet(2);
                break;
            case 3:
                itemIndex = getStartPositionForEmojiSet(3);
                break;
            case 4:
                itemIndex = getStartPositionForEmojiSet(4);
                break;
            case 5:
                itemIndex = getStartPositionForEmojiSet(5);
                break;
            case 6:
                itemIndex = getStartPositionForEmojiSet(6);
                break;
            case 7:
                itemIndex = getStartPositionForEmojiSet(7);
                break;
            case 8:
                itemIndex = getStartPositionForEmojiSet(8);
                break;
            case 9:
                itemIndex = getStartPositionForEmojiSet(9);
                break;
        }

        GridLayoutManager layoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        // Offset 0 aligns the set's header column with the grid's left edge.
        layoutManager.scrollToPositionWithOffset(itemIndex, 0);
        mCurrentSelectedEmojiSet = position;
        // hasManualClicked decides whether the highlight image moves; icon tints are updated
        // either way.
        setSelectedBackgroundEmojiSet(mCurrentSelectedEmojiSet, hasManualClicked);

    }

    @Override
    public void emojiItemClick(EmojiItem emojiItem) {
        mEmojiKeyboardListener.emojiItemClicked(emojiItem);
    }

    /**
     * Builds nine equal-width icons with ids 100 to 108 in set order;
     * setSelectedBackgroundEmojiSet finds them by these ids and onBarClicked by child index.
     */
    public LinearLayout createSetIconBar() {
        int bar_background_color = 0;
        int bar_button_color = 0;

        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, mBarHeight);

        if (mCurrentTheme.isButtonRgbBackground()) {
            bar_button_color = mCurrentTheme.getButtonTextColorDrawable().getColor();
            bar_background_color = mCurrentTheme.getButtonBackgroundColorDrawable().getColor();
        } else {
            bar_button_color = mCurrentTheme.getDefaultTextColorDrawable().getColor();
            bar_background_color = mCurrentTheme.getDefaultColorDrawable().getColor();
        }

        mEmojiBarIconSet = new EmojiBarIconSet(getContext(), this);
        mEmojiBarIconSet.setOrientation(HORIZONTAL);
        mEmojiBarIconSet.setLayoutParams(barParams);


        int button_width = this.getButtonSetWidth();
        LinearLayout.LayoutParams barItemParams = new LinearLayout.LayoutParams(
                button_width, LayoutParams.MATCH_PARENT);

        // One copy of the item params is shared by all nine icons.
        LinearLayout.LayoutParams barItemParamsNowxWeight = new LinearLayout.LayoutParams(barItemParams);

        // All icons start tinted with the button color; setSelectedBackgroundEmojiSet retints them
        // on each selection.
        Drawable recentDrawable = getResources().getDrawable(R.drawable.ic_emoji_set0);
        recentDrawable.setTint(bar_button_color);

        Drawable peopleDrawable = getResources().getDrawable(R.drawable.ic_emoji_set1);
        peopleDrawable.setTint(bar_button_color);

        Drawable nimalsDrawable = getResources().getDrawable(R.drawable.ic_emoji_set2);
        nimalsDrawable.setTint(bar_button_color);

        Drawable smileysDrawable = getResources().getDrawable(R.drawable.ic_emoji_set3);
        smileysDrawable.setTint(bar_button_color);

        Drawable foodDrawable = getResources().getDrawable(R.drawable.ic_emoji_set4);
        foodDrawable.setTint(bar_button_color);

        Drawable travelDrawable = getResources().getDrawable(R.drawable.ic_emoji_set5);
        travelDrawable.setTint(bar_button_color);

        Drawable activitiesDrawable = getResources().getDrawable(R.drawable.ic_emoji_set6);
        activitiesDrawable.setTint(bar_button_color);

        Drawable objectsDrawable = getResources().getDrawable(R.drawable.ic_emoji_set7);
        objectsDrawable.setTint(bar_button_color);

        Drawable symbolsDrawable = getResources().getDrawable(R.drawable.ic_emoji_set8);
        symbolsDrawable.setTint(bar_button_color);

        ImageView recentSet = new ImageView(getContext());
        recentSet.setId(100);
        recentSet.setImageDrawable(recentDrawable);
        recentSet.setLayoutParams(barItemParamsNowxWeight);

        ImageView peopleSet = new ImageView(getContext());
        peopleSet.setId(101);
        peopleSet.setImageDrawable(peopleDrawable);
        peopleSet.setLayoutParams(barItemParamsNowxWeight);


        ImageView animalsSet = new ImageView(getContext());
        animalsSet.setId(102);
        animalsSet.setLayoutParams(barItemParamsNowxWeight);
        animalsSet.setImageDrawable(nimalsDrawable);


        ImageView smileysSet = new ImageView(getContext());
        smileysSet.setId(103);
        smileysSet.setImageDrawable(smileysDrawable);
        smileysSet.setLayoutParams(barItemParamsNowxWeight);

        ImageView foodSet = new ImageView(getContext());
        foodSet.setId(104);
        foodSet.setImageDrawable(foodDrawable);
        foodSet.setLayoutParams(barItemParamsNowxWeight);


        ImageView travelsSet = new ImageView(getContext());
        travelsSet.setId(105);
        travelsSet.setImageDrawable(travelDrawable);
        travelsSet.setLayoutParams(barItemParamsNowxWeight);


        ImageView activitieSet = new ImageView(getContext());
        activitieSet.setId(106);
        activitieSet.setImageDrawable(activitiesDrawable);
        activitieSet.setLayoutParams(barItemParamsNowxWeight);

        ImageView objectsSet = new ImageView(getContext());
        objectsSet.setId(107);
        objectsSet.setImageDrawable(objectsDrawable);
        objectsSet.setLayoutParams(barItemParamsNowxWeight);


        ImageView symbolSet = new ImageView(getContext());
        symbolSet.setId(108);
        symbolSet.setImageDrawable(symbolsDrawable);
        symbolSet.setLayoutParams(barItemParamsNowxWeight);


        // Add order fixes the child index, and onBarClicked maps child i to set i + 1, so this
        // order must match the ids.
        mEmojiBarIconSet.addView(recentSet);
        mEmojiBarIconSet.addView(peopleSet);
        mEmojiBarIconSet.addView(animalsSet);
        mEmojiBarIconSet.addView(smileysSet);
        mEmojiBarIconSet.addView(foodSet);
        mEmojiBarIconSet.addView(travelsSet);
        mEmojiBarIconSet.addView(activitieSet);
        mEmojiBarIconSet.addView(objectsSet);
        mEmojiBarIconSet.addView(symbolSet);

        return mEmojiBarIconSet;
    }


    /**
     * Adapter position of the header of the given set (1-based): the items of all
     * preceding sets plus one header per preceding set.
     */
    public int getStartPositionForEmojiSet(int emojiSetName) {

        // Needs at least emojiSetName - 1 entries in the counts list. Example: counts 20 and 30
        // give set 2 = 20 + 1 = 21 and set 3 = 20 + 30 + 2 = 52; set 1 or an unknown number gives
        // 0.
        int itemIndex = 0;
        List<Integer> setItemCount = mAdapter.getItemsSetCounts();

        if (emojiSetName == 2) {
            itemIndex = (mAdapter.getItemsSetCounts().get(0) + 1);
        } else if (emojiSetName == 3) {

            itemIndex = setItemCount.get(0) + setItemCount.get(1) + 2;

        } else if (emojiSetName == 4) {

            itemIndex = setItemCount.get(0) + setItemCount.get(1) + setItemCount.get(2) + 3;

        } else if (emojiSetName == 5) {
            itemIndex = setItemCount.get(0)
                    + setItemCount.get(1)
                    + setItemCount.get(2)
                    + setItemCount.get(3) + 4;
        } else if (emojiSetName == 6) {
            itemIndex = setItemCount.get(0)
                    + setItemCount.get(1)
                    + setItemCount.get(2)
                    + setItemCount.get(3)
                    + setItemCount.get(4) + 5;
        } else if (emojiSetName == 7) {
            itemIndex = setItemCount.get(0)
                    + setItemCount.get(1)
                    + setItemCount.get(2)
                    + setItemCount.get(3)
                    + setItemCount.get(4)
                    + setItemCount.get(5) + 6;
        } else if (emojiSetName == 8) {
            itemIndex = setItemCount.get(0)
                    + setItemCount.get(1)
                    + setItemCount.get(2)
                    + setItemCount.get(3)
                    + setItemCount.get(4)
                    + setItemCount.get(5)
                    + setItemCount.get(6) + 7;
        } else if (emojiSetName == 9) {
            itemIndex = setItemCount.get(0)
                    + setItemCount.get(1)
                    + setItemCount.get(2)
                    + setItemCount.get(3)
                    + setItemCount.get(4)
                    + setItemCount.get(5)
                    + setItemCount.get(6)
                    + setItemCount.get(7) + 8;
        }

        return itemIndex;
    }

    /**
     * Tints the selected icon with the bar background color at full opacity and the others with
     * the button color at alpha 153 of 255, about 60%.
     */
    public void setSelectedBackgroundEmojiSet(int position, boolean hasManualClicked) {
        int bar_button_color = 0;
        int bar_background_color = 0;
        int button_close_width = com.veldaro.helper.Utils.dpToPixel(mContext, BUTTON_CLOSE_WIDTH_DP);
        // Set number to icon id, e.g. set 3 finds id 102.
        ImageView iconSet = (ImageView) mEmojiBarIconSet.findViewById(100 + (position - 1));
        if (mCurrentTheme.isButtonRgbBackground()) {
            bar_button_color = mCurrentTheme.getButtonTextColorDrawable().getColor();
            bar_background_color = mCurrentTheme.getFirstButtonBackgroundColorDrawable();
        } else {
            bar_button_color = mCurrentTheme.getDefaultTextColorDrawable().getColor();
            bar_background_color = mCurrentTheme.getDefaultColorDrawable().getColor();
        }

        for (int i = 0; i < mEmojiBarIconSet.getChildCount(); i++) {
            ImageView childAt = (ImageView) mEmojiBarIconSet.getChildAt(i);
            Drawable iconDrawable = childAt.getDrawable();

            if (childAt.equals(iconSet)) {
                iconDrawable.setTint(bar_background_color);
                iconDrawable.setAlpha(255);
            } else {
                iconDrawable.setTint(bar_button_color);
                iconDrawable.setAlpha(153);

            }

        }

        if (hasManualClicked) {
            // The icon's x is relative to the icon bar, so adding the close width converts it to
            // frame space: close 150 px, icon width 80, set 3 at x 160 gives 310.
            float position_x = (iconSet.getX() + (float) button_close_width);
            mBarBackgroundSelected
                    .setX(position_x);
        }

    }

    /**
     * Selected Emoji SetItem according scroll offset
     *
     * @param position horizontal scroll offset of the emoji list
     */
    public void selectEmojiSet(int position) {
        Log.d("scroll offset", String.valueOf(position));
        int start = 0;
        int currentPos = 0;
        List<Integer> setItemCount = mAdapter.getItemsSetCounts();
        Integer end = 0;
        // The first laid-out child's width is taken as the column width, so at least one child
        // must be attached when this runs.
        Integer child_width = mRecyclerView.getChildAt(0).getWidth();

        // Each set spans its column count times the column width minus 40 px, and the first range
        // holding the offset wins. Example: column 100 px, counts 20 and 30 give set 1 up to 460
        // and set 2 up to 1220, so offset 500 selects set 2. An offset past the last end changes
        // nothing.
        for (int i = 0; i < setItemCount.size(); i++) {
            Integer rows = (int) Math.ceil(setItemCount.get(i) / (float) EMOJI_ITEM_PER_ROW);

            end += (rows * child_width)-40;
            if (position >= currentPos && position <= end) {
                int newEmojiSet = i + 1;

                // Skips the retint and highlight move when the scroll stayed in the current set;
                // true lets the highlight follow the scroll.
                if (newEmojiSet != mCurrentSelectedEmojiSet) {
                    this.mCurrentSelectedEmojiSet = newEmojiSet;
                    this.setSelectedBackgroundEmojiSet(newEmojiSet, true);
                }

                break;
            } else {
                start = end;
                currentPos = start;
            }

        }

    }

    /**
     * Estimates total grid width as each set's columns times the first child's width, plus 40 px
     * for each gap between sets. Example: counts 20 and 30 at 100 px per column give 500 + 800 +
     * 40 = 1340.
     */
    public Integer getRecyclerEmojiContentSize() {
        List<Integer> setItemCount = mAdapter.getItemsSetCounts();
        Integer end = 0;
        Integer child_width = mRecyclerView.getChildAt(0).getWidth();

        for (int i = 0; i < setItemCount.size(); i++) {
            Integer rows = (int) Math.ceil(setItemCount.get(i) / (float) EMOJI_ITEM_PER_ROW);

            end += (rows * child_width);
        }

        // 40px allowance between consecutive sets
        return end+(setItemCount.size()-1)*40;
    }

    @Override
    public void onBarTouchDown() {
        // Captured once per drag so every move in that drag scales by the same total.
        mTotalRecyclerContentSize = this.getRecyclerEmojiContentSize();
    }

    @Override
    public void onBarTouchMove(float x, float moveMultiplier) {
        // Scales the bar drag by content width over bar width: content 1340, bar 900 and
        // moveMultiplier 10 scroll 14 px, the 14.88 being truncated.
        int iconBarWidth = mEmojiBarIconSet.getWidth();
        int big = mTotalRecyclerContentSize;
        int small = iconBarWidth;
        float newMulti = (((float) big / (float) small));
        float scrollTo = (moveMultiplier * newMulti);

        this.mRecyclerView.scrollBy((int) scrollTo, 0);

    }


    @Override
    public void onBarClicked(float x, float y) {
        // Tests each icon; a hit on child i selects set i + 1 and moves the highlight.
        for (int i = 0; i < mEmojiBarIconSet.getChildCount(); i++) {
            if (isPointInsideView(x, y, mEmojiBarIconSet.getChildAt(i))) {
                Log.d("ContentValues", String.format("isPointInside: true %d", i));
                this.emojiSetBarItemClicked(i +1, true);
            }
        }
    }


    /**
     * Bounds are exclusive, so a point on an edge counts as outside; x and y are compared against
     * the view's position values in its parent.
     */
    public static boolean isPointInsideView(float x, float y, View view) {
        float viewRight = view.getX() + view.getWidth();

        return x > view.getLeft() && x < viewRight && y > view.getTop() && y < view.getHeight();
    }

    /**
     * Example: a 1080 px display with close 150 px and delete 210 px leaves 720, and 720 / 9 gives
     * 80 px per icon; integer division drops any remainder.
     */
    private int getButtonSetWidth() {
        DisplayMetrics dimension = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dimension);
        int height = dimension.heightPixels;
        int displayWidth = dimension.widthPixels;
        int density = dimension.densityDpi;
        int buttonCloseWidth = com.veldaro.helper.Utils.dpToPixel(mContext, BUTTON_CLOSE_WIDTH_DP);
        int buttonDeleteWidth = com.veldaro.helper.Utils.dpToPixel(mContext, BUTTON_DEL_WIDTH_DP);
        int sw = (displayWidth - buttonCloseWidth - buttonDeleteWidth);

        return sw / 9;
    }

    /**
     * Implemented by the host; closing, deleting and emoji taps each reach exactly one of these
     * methods.
     */
    public static interface EmojiKeyboardListener {
        void emojiClosed();

        void emojiDeleteText();

        void emojiItemClicked(EmojiItem emojiItem);
    }
}
