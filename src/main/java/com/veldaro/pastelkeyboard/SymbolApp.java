/*
 * Builds the symbol picker panel: a grid of symbols in six sets that scrolls sideways, above a bar
 * with a close button, six set icons and a delete button. Tapping a symbol sends its text to the
 * listener, and close and delete go to the listener as a mini-app switch and a key code. Touches
 * on the bar either jump the grid to the tapped set, or scroll it in proportion to the finger's
 * movement. When a scroll comes to rest, the highlighted set is worked out again from the pixel
 * offset. The grid, the bar and the selection math share the adapter's per-set item counts, the
 * measured column width and mCurrentSelectedSet.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.adapter.SymbolListAdapter;
import com.veldaro.customview.BuddyBarItem;
import com.veldaro.customview.EmojiBarIconSet;
import com.veldaro.customview.SymbolBarIconSet;
import com.veldaro.customview.SymbolCommandButton;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.object.EmojiItem;
import com.veldaro.object.KeyboardThemeColor;

import java.util.List;

/**
 * Symbol mini app
 */
public class SymbolApp extends KeyboardApp implements SymbolListAdapter.SymbolAdapterListener, EmojiBarIconSet.BarIconSetListener {
    /**
     * Span count of the horizontal grid, so each column holds four items; a set of 10 items fills
     * ceil(10/4) = 3 columns.
     */
    private static final Integer SYMBOL_ITEM_PER_ROW = 4; // per row column of items
    /**
     * Width of the close button in dp, also subtracted from the screen width when sizing the set
     * icons.
     */
    private static final Integer BUTTON_CLOSE_WIDTH_DP = 50;
    /**
     * Width of the delete button in dp, also subtracted when sizing the set icons.
     */
    private static final Integer BUTTON_DEL_WIDTH_DP = 70;

    /**
     * Receives the chosen symbol text, the delete key code and the request to return to the normal
     * keyboard.
     */
    private KeyboardApp.KeyboardAppListener mListener;
    private Context mContext;

    // layout and adapter
    private RecyclerView mRecyclerView;
    /**
     * Supplies the symbols and the per-set item counts used for start positions, pixel ranges and
     * total content width.
     */
    private SymbolListAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    /**
     * Content column; the close path detaches it from its parent before calling onClosed.
     */
    private LinearLayout mLinearLayout;

    //---> theme color
    private KeyboardThemeColor mCurrentTheme;
    /**
     * Picked in the constructor from either the pressed-button colors or the buddy bar colors of
     * the theme.
     */
    private int mSymbolContentBackgroundColor;
    private int mSymbolBarBackgroundColor;
    /**
     * Same value as the content background in both branches; it tints the unselected icons, the
     * close and delete buttons and the highlight.
     */
    private int mSymbolBarIconColor;

    /**
     * Highlight drawn behind the selected set icon, one icon wide, and moved with setX.
     */
    private ImageView mBarBackgroundSelected;

    /**
     * Holds six ImageViews with ids 100 to 105, where child index i stands for set i + 1.
     */
    private SymbolBarIconSet mSymbolBarIconSet;
    /**
     * Set number (1 to 6) currently highlighted; selectSet compares against it to skip repainting
     * when the set did not change.
     */
    private int mCurrentSelectedSet;
    /**
     * Total grid content width, filled on bar touch-down and read on each touch-move so it is not
     * recomputed per move.
     */
    private Integer mTotalRecyclerContentSize;
    /**
     * Bar height in pixels; the grid gets the keyboard height minus this value.
     */
    private int mBarHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Builds no content, so the fields stay unset with this constructor.
     */
    public SymbolApp(Context context) {
        super(context);
    }

    /**
     * Symbol bar scroller
     * @param context Context
     * @param listener KeyboardAppListener
     */
    public SymbolApp(Context context, KeyboardThemeColor theme, int keyboardHeight, final KeyboardAppListener listener) {
        // Builds the whole panel; the theme must be non-null because its colors are read while
        // building.
        super(context);

        mContext = context;
        mCurrentTheme = theme;
        mListener = listener;

        // ---> layout param
        mBarHeight = (int) getResources().getDimension(R.dimen.symbol_bar_height);
        // The panel is full width and exactly keyboardHeight tall.
        ConstraintLayout.LayoutParams layoutParams =
                new ConstraintLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        keyboardHeight);
        setLayoutParams(layoutParams); // set layout param to mini app view
        // Fixed ids let the ConstraintSet below refer to this view (33) and the content column
        // (34).
        setId(33);

        LinearLayout contentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
        contentLayout.setLayoutParams(linLayoutParam);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setId(34);
        mLinearLayout = contentLayout;

        // id 1 closes the app, id 2 deletes text
        contentLayout.setOnClickListener(v -> {
            // The three click listeners share this switch: id 1 detaches the content column and
            // closes, id 2 sends delete, and other ids do nothing.
            int viewId = v.getId();
            switch (viewId){
                case 1:
                    ((ViewGroup) mLinearLayout.getParent()).removeView(mLinearLayout); // ui view feedback
                    onClosed();
                    break;
                case 2:
                    onDeleteText();
                    break;
                default:
                    break;
            }

        });
        // Applies the theme background to the panel itself, behind the content column.
        Helper.setBackgroundWithTheme(context, theme, this);

        // ---> symbol content list
        LinearLayout.LayoutParams scrollLayoutParam = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight - mBarHeight);
        mRecyclerView = new RecyclerView(context);

        mRecyclerView.setLayoutParams(scrollLayoutParam);
        // The grid's size does not depend on its items, so adapter changes skip a re-measure.
        mRecyclerView.setHasFixedSize(true);

        // scroller Listener
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only once scrolling stops, so selectSet runs once per fling or drag rather
                // than on every frame.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    int scrollXPosition = recyclerView.computeHorizontalScrollOffset();
                    selectSet(scrollXPosition); // get scroll offset when scroll stop
                }
            }
        });


        // Falls back to the pressed-button colors only when the theme sets neither buddy bar side
        // color; if it sets only one, the else branch reads both drawables.
        if(mCurrentTheme.getBuddyBarSideIconColor() == null && mCurrentTheme.getBuddyBarSideIconBackgroundColor() == null){
            mSymbolContentBackgroundColor = mCurrentTheme.getButtonPressedBackgroundColorDrawable().getColor();
            mSymbolBarBackgroundColor = mCurrentTheme.getButtonPressedTextColorDrawable().getColor(); // user pressed
            mSymbolBarIconColor = mCurrentTheme.getButtonPressedBackgroundColorDrawable().getColor(); // user pressed
        } else {
            // use the buddy bar colors set in the theme
            mSymbolContentBackgroundColor = mCurrentTheme.getBuddyBarSideIconBackgroundColorDrawable().getColor();
            mSymbolBarBackgroundColor = mCurrentTheme.getBuddyBarSideIconColorDrawable().getColor();
            mSymbolBarIconColor = mCurrentTheme.getBuddyBarSideIconBackgroundColorDrawable().getColor();
        }

        // ---> grid layout
        mLayoutManager = new GridLayoutManager(context, SYMBOL_ITEM_PER_ROW, RecyclerView.HORIZONTAL, false);
        // With HORIZONTAL orientation the four spans are rows, so items fill one column of four at
        // a time and sets line up left to right.
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setBackgroundColor(mSymbolContentBackgroundColor);

        // ---> add adapter
        mAdapter = new SymbolListAdapter(context,1, mCurrentTheme);
        // Item taps come back through onItemClick.
        mAdapter.setSymbolAdapterListener(SymbolApp.this);
        mRecyclerView.setAdapter(mAdapter);

        // Header entries take all four spans, a full column, while each symbol takes one cell.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.isHeader(position) ? mLayoutManager.getSpanCount() : 1;
            }
        });


        // ---> symbol bar
        FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, mBarHeight
        );
        // Frame that stacks the button row and the highlight image in the same area.
        FrameLayout symbolBackgroundBar = new FrameLayout(context);
        symbolBackgroundBar.setBackgroundColor(mSymbolBarBackgroundColor);
        LinearLayout.LayoutParams containPararm = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Row holding close, set icons and delete; it is clickable and transparent so the frame
        // color shows through.
        LinearLayout barButton = new LinearLayout(context);
        barButton.setClickable(true);
        int color = getResources().getColor(R.color.colorTransparent);
        barButton.setOrientation(LinearLayout.HORIZONTAL);
        barButton.setLayoutParams(containPararm);
        barButton.setBackgroundColor(color);
        symbolBackgroundBar.addView(barButton);



        // The content column must be a child with an id before clone and connect, or the
        // constraints would not cover it.
        addView(contentLayout);
        contentLayout.addView(mRecyclerView);
        contentLayout.addView(symbolBackgroundBar);


        // auto layout reposition
        ConstraintSet set = new ConstraintSet();
        // Copies the current constraints of the children, so the connections below add to them
        // rather than replace them.
        set.clone(this);
        set.centerVertically(contentLayout.getId(), 0);
        // Pins the content column to all four edges, so it fills the panel's height and width.
        set.connect(contentLayout.getId(), ConstraintSet.BOTTOM, getId(), ConstraintSet.BOTTOM, 0);
        set.connect(contentLayout.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(contentLayout.getId(), ConstraintSet.RIGHT, getId(), ConstraintSet.RIGHT, 0);
        set.connect(contentLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,0);
        // Without applyTo the connections stay in the set and never reach the layout.
        set.applyTo(this);


        //---> Left close button
        SymbolCommandButton closeButton = new SymbolCommandButton(context, 1, mSymbolBarIconColor);
        // Close button width converted from dp to pixels.
        int closePixelWidth = Utils.dpToPixel(mContext, BUTTON_CLOSE_WIDTH_DP);

        LinearLayout.LayoutParams closeLayoutParam = new LinearLayout.LayoutParams
                (closePixelWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 on close and delete and weight 2 on the icon set split any leftover row width
        // 1:2:1 on top of their base widths.
        closeLayoutParam.weight = 1;
        closeLayoutParam.gravity = Gravity.LEFT;
        closeButton.setLayoutParams(closeLayoutParam);
        // Id 1 picks the close case in the shared switch.
        closeButton.setId(1);
        closeButton.setOnClickListener(v -> {
            int viewId = v.getId();
            switch (viewId){
                case 1:
                    ((ViewGroup) mLinearLayout.getParent()).removeView(mLinearLayout); // ui view feedback
                    onClosed();
                    break;
                case 2:
                    onDeleteText();
                    break;
                default:
                    break;
            }

        });
        // Clears the default background so only the tinted icon shows.
        closeButton.setBackgroundResource(0);


        // symbol set icon bar
        barButton.addView(closeButton);
        // Creating the icon set here also assigns mSymbolBarIconSet, which every later highlight
        // call needs.
        barButton.addView(createSetIconBar());

        // Delete Button ---> symbol mini app, delete key task
        LinearLayout.LayoutParams deleteLayoutParam = new LinearLayout.LayoutParams
                (Utils.dpToPixel(mContext, BUTTON_DEL_WIDTH_DP), LinearLayout.LayoutParams.MATCH_PARENT);
        // Same weight as the close button, so leftover space is shared evenly between the two
        // ends.
        deleteLayoutParam.weight = 1;
        deleteLayoutParam.gravity = Gravity.RIGHT;
        SymbolCommandButton delButton = new SymbolCommandButton(context, 0, mSymbolBarIconColor);
        delButton.setLayoutParams(deleteLayoutParam);
        // Id 2 picks the delete case in the shared switch.
        delButton.setId(2);
        delButton.setOnClickListener(v -> {
            int viewId = v.getId();
            switch (viewId){
                case 1:
                    ((ViewGroup) mLinearLayout.getParent()).removeView(mLinearLayout); // ui view feedback
                    onClosed();
                    break;
                case 2:
                    onDeleteText();
                    break;
                default:
                    break;
            }

        });
        // Clears the default background so only the tinted icon shows.
        delButton.setBackgroundResource(0);
        barButton.addView(delButton);

        // selected background border
        int setButtonPixelWidth = getButtonSetWidth();
        mBarBackgroundSelected = new ImageView(getContext());
        // Sized to one set icon so it covers exactly one icon.
        mBarBackgroundSelected.setLayoutParams(new FrameLayout.LayoutParams(setButtonPixelWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        Drawable seletedBackground = getResources().getDrawable(R.drawable.ic_emoji_selected);
        // Tinted with the icon color; the selected icon gets the bar background color, so it reads
        // in reverse over this highlight.
        seletedBackground.setTint(mSymbolBarIconColor);
        mBarBackgroundSelected.setImageDrawable(seletedBackground);
        // Added after the button row, so it would otherwise draw over the icons.
        symbolBackgroundBar.addView(mBarBackgroundSelected);

        // Puts the button row back on top so the icons draw over the highlight and receive
        // touches.
        barButton.bringToFront();

        // Set 2 is the default; false leaves the highlight in place, because icon positions are
        // zero until layout, and the call posted next moves it.
        symbolSetBarItemClicked(2, false); // default symbol set

        // after layout, move the selected background to the current set
        post(() -> setSelectedBackgroundSet(mCurrentSelectedSet, true));
    }

    /**
     * set symbol set moving and button selected
     * @param setNumber Integer
     */
    public void symbolSetBarItemClicked(int setNumber, boolean showSelectRange){
        // Stays 0 for set 1 and for any number outside 1 to 6, which scrolls to the start of the
        // grid.
        int nextScrollPosition = 0;

        // Every case maps to getStartPositionForSet with the same number.
        switch (setNumber) {
            case 1:
                nextScrollPosition = getStartPositionForSet(1);
                break;
            case 2:
                nextScrollPosition = getStartPositionForSet(2);
                break;
            case 3:
                nextScrollPosition = getStartPositionForSet(3);
                break;
            case 4:
                nextScrollPosition = getStartPositionForSet(4);
                break;
            case 5:
                nextScrollPosition = getStartPositionForSet(5);
                break;
            case 6:
                nextScrollPosition = getStartPositionForSet(6);
                break;
        }
        // The cast holds because the constructor installs a GridLayoutManager.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        // scroll to start position of the set
        gridLayoutManager.scrollToPositionWithOffset(nextScrollPosition, 0);

        // Recorded before the highlight update so a later selectSet that finds the same set does
        // not repaint.
        this.mCurrentSelectedSet = setNumber;
        setSelectedBackgroundSet(setNumber, showSelectRange);
    }

    /**
     * complete symbol keyboard key task
     * @param emojiItem EmojiItem
     */
    @Override
    public void onItemClick(EmojiItem emojiItem) {
        // Sends the tapped item's text to the listener to be typed.
        mListener.keyboardAppSelectedText(emojiItem.text);
    }

    /**
     * Symbol set buttons bar widget Layout
     * @return LinearLayout iconBar
     */
    public LinearLayout createSetIconBar(){
        // set buttons container
        LinearLayout.LayoutParams containerLayoutParam =
                new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.WRAP_CONTENT, mBarHeight);

        // add to instant container
        mSymbolBarIconSet = new SymbolBarIconSet(getContext(), this);
        // Horizontal row with its icons centered.
        mSymbolBarIconSet.setOrientation(LinearLayout.HORIZONTAL);
        mSymbolBarIconSet.setGravity(Gravity.CENTER);
        // Takes two shares of the leftover row width, against one share each for close and delete.
        containerLayoutParam.weight = 2;
        containerLayoutParam.gravity = Gravity.END;
        mSymbolBarIconSet.setLayoutParams(containerLayoutParam);


        // Icon width comes from the screen width, the same width used for the highlight, so the
        // two line up.
        int iconParamWidth = getButtonSetWidth();
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams
                        (iconParamWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        // One copy of the params is shared by all six icons.
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(layoutParams);


        // 6 buddy icons.  there are 6 symbol set
        Drawable frequentlyUsed = getResources().getDrawable(R.drawable.ic_symbol_frequentlyused);
        // All six icons start with the icon color; setSelectedBackgroundSet later retints and
        // fades them.
        frequentlyUsed.setTint(mSymbolBarIconColor);

        Drawable letterlike = getResources().getDrawable(R.drawable.ic_symbol_letterlike);
        letterlike.setTint(mSymbolBarIconColor);

        Drawable pictographs = getResources().getDrawable(R.drawable.ic_symbol_pictographs);
        pictographs.setTint(mSymbolBarIconColor);

        Drawable bulletsStarDrawable = getResources().getDrawable(R.drawable.ic_symbol_bullets_stars);
        bulletsStarDrawable.setTint(mSymbolBarIconColor);

        Drawable technicalDrawable = getResources().getDrawable(R.drawable.ic_symbol_technical);
        technicalDrawable.setTint(mSymbolBarIconColor);

        Drawable signStandardDrawable = getResources().getDrawable(R.drawable.ic_symbol_sign_standard);
        signStandardDrawable.setTint(mSymbolBarIconColor);

        // ---> 100 as set 1 id symbol bar ImageView
        ImageView symbolFrequently = new ImageView(getContext());
        // Id 100 is set 1; setSelectedBackgroundSet finds an icon by setNumber + 99.
        symbolFrequently.setId(100);
        symbolFrequently.setImageDrawable(frequentlyUsed);
        symbolFrequently.setLayoutParams(buttonParam);

        // ---> 101 as set2 id symbol bar ImageView
        ImageView symbolLetterLike = new ImageView(getContext());
        symbolLetterLike.setId(101);
        symbolLetterLike.setImageDrawable(letterlike);
        symbolLetterLike.setLayoutParams(buttonParam);

        // ---> 102 as set3 id symbol bar ImageView
        ImageView symbolPictoGraphs = new ImageView(getContext());
        symbolPictoGraphs.setId(102);
        symbolPictoGraphs.setLayoutParams(buttonParam);
        symbolPictoGraphs.setImageDrawable(pictographs);

        // ---> 103 as set4 id symbol bar ImageView
        ImageView symbolBulletStar = new ImageView(getContext());
        symbolBulletStar.setId(103);
        symbolBulletStar.setImageDrawable(bulletsStarDrawable);
        symbolBulletStar.setLayoutParams(buttonParam);

        // ---> 104 as set5 id symbol bar ImageView
        ImageView symbolTechnical = new ImageView(getContext());
        symbolTechnical.setId(104);
        symbolTechnical.setImageDrawable(technicalDrawable);
        symbolTechnical.setLayoutParams(buttonParam);

        // ---> 105 as set6 id symbol bar ImageView
        ImageView symbolSign = new ImageView(getContext());
        symbolSign.setId(105);
        symbolSign.setImageDrawable(signStandardDrawable);
        symbolSign.setLayoutParams(buttonParam);

        // add set buttons
        mSymbolBarIconSet.addView(symbolFrequently);
        // Order of adding sets the child index, and onBarClicked maps index i to set i + 1, so it
        // must follow ids 100 to 105.
        mSymbolBarIconSet.addView(symbolLetterLike);
        mSymbolBarIconSet.addView(symbolPictoGraphs);
        mSymbolBarIconSet.addView(symbolBulletStar);
        mSymbolBarIconSet.addView(symbolTechnical);
        mSymbolBarIconSet.addView(symbolSign);

        // Returned so the constructor can place it between close and delete.
        return mSymbolBarIconSet;
    }

    /**
     * get position from start point (0) symbol set.
     *
     * @param setNumber nth of set button. (1 to 6). expected
     * @return start position for each symbol set.
     */
    public int getStartPositionForSet(int setNumber){
        // Set 1, and any number outside 2 to 6, starts at position 0.
        int nextScrollPosition = 0;
        List<Integer> setCounts = mAdapter.getItemsSetCounts();

        if(setNumber == 2){
            // Each later set adds one extra position per earlier set on top of the earlier item
            // counts; with counts [20, 30, ...], set 2 starts at 21 and set 3 at 20 + 30 + 2 = 52.
            nextScrollPosition = mAdapter.getItemsSetCounts().get(0) + 1;
        } else if(setNumber == 3){
            nextScrollPosition = setCounts.get(0) + setCounts.get(1) + 2;
        } else if(setNumber == 4){
            nextScrollPosition = setCounts.get(0) + setCounts.get(1) + setCounts.get(2) + 3;
        } else if(setNumber == 5){
            nextScrollPosition = setCounts.get(0) + setCounts.get(1) + setCounts.get(2) + setCounts.get(3) + 4;
        } else if(setNumber == 6){
            // Reads the first five counts, so the adapter must report at least five sets or
            // List.get throws IndexOutOfBoundsException.
            nextScrollPosition = setCounts.get(0) + setCounts.get(1) + setCounts.get(2) + setCounts.get(3) + setCounts.get(4) + 5;
        }

        return nextScrollPosition;
    }

    /**
     * Default set color - Highlight set icon on BuddyBar
     * @param setNumber symbol set number (1 to 6)
     */
    public void setSelectedBackgroundSet(int setNumber, boolean showBackgroundSet){
        // The icon id is setNumber + 99, so set 3 finds id 102; a number outside 1 to 6 finds
        // none, and every icon is then dimmed.
        ImageView selectedButtonSet = null;
        // look up symbol bar view
        selectedButtonSet = mSymbolBarIconSet.findViewById(setNumber + 100 - 1); // getIDFromCompactSetValue

        int X = Utils.dpToPixel(mContext, BUTTON_CLOSE_WIDTH_DP);

        // fill and foreground color
        for (int i = 0; i < mSymbolBarIconSet.getChildCount(); i++) {
            // The cast requires every child of the icon set to be an ImageView.
            ImageView imageView = (ImageView) mSymbolBarIconSet.getChildAt(i);
            Drawable drawable = imageView.getDrawable();

            // The selected icon takes the bar background color at full alpha so it reads in
            // reverse over the highlight; others keep the icon color at alpha 153, about 60
            // percent.
            if(imageView.equals(selectedButtonSet)){
                drawable.setTint(mSymbolBarBackgroundColor);
                drawable.setAlpha(255);
            } else {
                drawable.setTint(mSymbolBarIconColor);
                drawable.setAlpha(153);
            }
        }

        // The icon's x is relative to the icon set and the set's x is relative to the button row,
        // which fills the frame, so the sum is the highlight's x in the frame.
        if(showBackgroundSet){ // local selected background symbol bar
            float barX = mSymbolBarIconSet.getX() + selectedButtonSet.getX();
            mBarBackgroundSelected.setX(barX);
        }
    }

    /**
     * make selected set
     * @param contentScrollXOffset int
     */
    public void selectSet(int contentScrollXOffset){
        // Logs the raw offset for debugging.
        Log.d("scroll offset", String.valueOf(contentScrollXOffset));

        int numberOfItemsInRows = 0;
        List<Integer> itemCounts = mAdapter.getItemsSetCounts();
        Integer rangeSetPixelStart = 0;
        int rangeSetPixelEnd = 0;
        Integer setWidthMeasur = 0;

        // Uses the first visible child's width as the column width for every set, so it assumes
        // uniform column widths and at least one child.
        setWidthMeasur = mRecyclerView.getChildAt(0).getWidth();
        // For each set, columns = ceil(count / 4) and end = previous end + columns × width − 40;
        // with width 100 and counts [10, 16], set 1 ends at 260 and set 2 at 620, so offset 300
        // selects set 2.
        for(int i = 0; i < itemCounts.size(); i++){
            // columns in this set
            numberOfItemsInRows = (int) Math.ceil((float)itemCounts.get(i) / SYMBOL_ITEM_PER_ROW);
            // measure in pixel each set
            int setMod = setWidthMeasur * numberOfItemsInRows;
            // end of this set in pixel
            rangeSetPixelEnd = rangeSetPixelEnd + (setMod - 40);

            // check whatever offset between start and end range position
            if (contentScrollXOffset >= rangeSetPixelStart && contentScrollXOffset <= rangeSetPixelEnd){
                // Set numbers are 1-based, while the loop index is 0-based.
                int nowSelected = i + 1;
                // Repaints only when the set changes; offsets past the last range change nothing.
                if(nowSelected != mCurrentSelectedSet){
                    mCurrentSelectedSet = nowSelected;
                    setSelectedBackgroundSet(nowSelected, true);
                }
                break;
            }
            // A boundary offset equals both the end of one range and the start of the next, and
            // the earlier set wins because it is checked first.
            rangeSetPixelStart = rangeSetPixelEnd;


        }
    }

    /**
     * Get real pixel size of all items in recycler view.
     * return In pixel unit
     */
    public Integer getRecyclerContentSize(){
        // Computes the full scrollable width so finger movement on the bar can be scaled to
        // content pixels.
        int numberOfItemsInRows = 0;
        List<Integer> itemCounts = mAdapter.getItemsSetCounts();
        Integer setWidthMeasur = 0;
        Integer totalSizeInPixel = 0;

        // Same column-width assumption as selectSet: the first visible child stands for all
        // columns.
        setWidthMeasur = mRecyclerView.getChildAt(0).getWidth();
        // Sums columns × width for each set, then adds 40 for each gap between sets; with width
        // 100 and counts [10, 16], the total is 300 + 400 + 40 = 740.
        for(int i = 0; i < itemCounts.size(); i++){
            // columns in this set
            numberOfItemsInRows = (int) Math.ceil((float)itemCounts.get(i) / SYMBOL_ITEM_PER_ROW);
            // measure in pixel each set
            totalSizeInPixel = totalSizeInPixel + (numberOfItemsInRows * setWidthMeasur);
        }

        // add 40 per separator between sets
        totalSizeInPixel = totalSizeInPixel + ((itemCounts.size() - 1) * 40);

        return totalSizeInPixel;
    }

    /**
     * Indiate symbol bar pressed down. Observer Designe Pattern listener
     */
    @Override
    public void onBarTouchDown() {
        // Measured once per touch so each move event reuses it.
        mTotalRecyclerContentSize = getRecyclerContentSize();
    }

    /**
     * Indiate user moved finger in symbol bar. Observer Designe Pattern listener
     */
    @Override
    public void onBarTouchMove(float pressdownPointX, float touchMoveAtPoinitX) {
        // The scale is content width over icon-set width; with content 7400 and an icon set 740
        // wide, the factor is 10, so a move value of 5 scrolls the grid 50 px.
        int recyclerViewX = mSymbolBarIconSet.getWidth();
        float fX = (float)mTotalRecyclerContentSize / recyclerViewX;
        float scrollXOffset = touchMoveAtPoinitX * fX;
        mRecyclerView.scrollBy((int)scrollXOffset, 0);
    }

    /**
     * Indiate item clicked in symbol bar.
     */
    @Override
    public void onBarClicked(float touchX, float touchY) {

        // Each icon whose bounds contain the touch selects set i + 1 and moves the highlight.
        for(int i = 0; i < mSymbolBarIconSet.getChildCount(); i++)
            if(isPointInsideView(touchX, touchY, mSymbolBarIconSet.getChildAt(i))){
                // Logs the index of the hit icon.
                Log.d("ContentValues", String.format("isPointInside: true %d", i));
                symbolSetBarItemClicked(i + 1, true);
            }
    }

    /**
     * Determines if given points are inside view
     * @param x - x coordinate of point
     * @param y - y coordinate of point
     * @param view - view object to compare
     * @return true if the points are within view bounds
     */
    public static boolean isPointInsideView(float x, float y, View view){
        // The x range runs from left to x + width and the y range from top to height, both with
        // strict inequalities, so touches exactly on an edge do not count.
        float maxX = view.getX() + view.getWidth(); // check upper position
        return (x > view.getLeft() && x < maxX) && (y > view.getTop() && y < view.getHeight());
    }

    /**
     * Get required measure of symbol bar icon button.
     * @return expect integer value.
     */
    private int getButtonSetWidth(){
        // Divides the screen width, less the close and delete buttons, into nine equal slots; six
        // are used for icons.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        int dpi = displayMetrics.densityDpi;
        int setNumber = 9; // number of slots the remaining bar width is divided into

        // With close at 150 px, delete at 210 px and a 1080 px screen, each icon is (1080 − 150 −
        // 210) / 9 = 80 px wide.
        int closePixelWidth = Utils.dpToPixel(mContext, BUTTON_CLOSE_WIDTH_DP);
        int delPixelWidth = Utils.dpToPixel(mContext, BUTTON_DEL_WIDTH_DP);
        // minus other buttons space and devide to avariable space
        int setButtonPixelWidth = (width - closePixelWidth - delPixelWidth) / setNumber;
        return setButtonPixelWidth;
    }

    /**
     * Get condition close application.
     * This process will be end at mListener.
     **/
    private void onClosed(){
        // Closing hands control back through the listener, which is asked to open the normal
        // keyboard.
        mListener.keyboardAppOpenMiniApp(BuddyBarItem.MENU_KEYBOARD_ID); // back to normal keyboard
    }

    /**
     * Sends the delete key code to the listener.
     **/
    private void onDeleteText(){
        // -5 is the code the listener receives for delete.
        mListener.keyboardAppSentKeyCode(-5); // delete key code
    }
}
