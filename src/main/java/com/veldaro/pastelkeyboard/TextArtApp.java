/*
 * Builds a keyboard panel that lists text-art entries by category and sends the tapped entry to
 * the keyboard through KeyboardAppListener. The constructor derives colors from the theme, sets up
 * a staggered grid, wires the space, enter and backspace keys, loads the recently used list from
 * AppPreferences, and builds one button per category in a horizontal bar. Tapping a category
 * changes the adapter's category and item count. Each category's entries come from an asset file
 * split on a marker. Tapping an item sends its text and records its category and position at the
 * front of a saved recent list. Category 0 is that recent list, and its entries are turned back
 * into text by reloading their category file.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.reflect.TypeToken;
import com.veldaro.adapter.TextArtCategoryDataAdapter;
import com.veldaro.component.ItemOffsetDecoration;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.listener.RecyclerItemClickListener;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.KeyboardSubscriptionLog;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.object.TextArtRecentlyUsedItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The button ids, the CATEGORY_LIST order and the asset file number all use one category index, so
 * they must change together.
 */
public class TextArtApp extends ConstraintLayout implements View.OnClickListener{
    /**
     * Column counts for the grid, chosen once in the constructor from the orientation at that
     * moment.
     */
    public static final int TEXT_ART_LANDSCAPE_SPAN_SIZE = 4;
    public static final int TEXT_ART_PORTRAIT_SPAN_SIZE = 2;

    /**
     * Static, so every construction reassigns it and all instances share it; a title's position in
     * the list is its category index.
     */
    private static List<String> CATEGORY_LIST;


    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mLayoutManager;
    private TextArtCategoryDataAdapter mDataAdapter;
    private ImageView imageEnter, imageBackSpace, imageSpace;
    private ConstraintLayout buttonEnter, buttonBackSpace, buttonSpace, layoutBar;
    private View divider2, divider3;
    private LinearLayout mLayoutCategorySet;
    private HorizontalScrollView mScrollViewCategoryList;
    private ConstraintLayout mLayoutBar;

    /**
     * 0 means the recent list; any other value is a category index whose entries are held in
     * mTextArtList.
     */
    private int mCurrentSelectedCategory;
    /**
     * Parsed entries of the current non-recent category; item taps index into it by adapter
     * position.
     */
    private ArrayList<String> mTextArtList;
    /**
     * Most recent first; each entry keeps a category index and an item position, not the text
     * itself.
     */
    private ArrayList<TextArtRecentlyUsedItem> mTextArtRecentlyUsedList;
    private ConstraintLayout mLayoutNoRecentlyUse;
    /**
     * Set in the constructor from the theme; regular colors paint the bar and category buttons,
     * command colors paint the space, enter and backspace keys.
     */
    private int buttonBackgroundColor, buttonIconColor, buttonCommandBackgroundColor, buttonCommandIconColor;
    private ImageButton mButtonQuickText, buttonGoToApp;
    private ConstraintLayout layoutNoQuickText;

    private Context mContext;
    private KeyboardThemeColor mKeyboardTheme;
    private KeyboardApp.KeyboardAppListener mListener;

    public TextArtApp(Context context, int mInputViewHeight, final KeyboardThemeColor keyboardTheme , final KeyboardApp.KeyboardAppListener listener) {
        super(context);

        this.mContext = context;
        this.mKeyboardTheme = keyboardTheme;
        this.mListener= listener;
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mInputViewHeight));

        View mTextArtAppView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_tex_art_app, this, true);
        Helper.setBackgroundWithTheme(mContext , keyboardTheme, mTextArtAppView);

        // Index 0 is the localized recent-use label; indices 1 to 9 are fixed titles whose entries
        // are read from set1.txt to set9.txt.
        CATEGORY_LIST = Arrays.asList(mContext.getString(R.string.textart_recent_use), "Greetings", "Mood", "Love", "Celebration", "Life", "Animal", "Symbol", "Flag", "Text Art");


        mRecyclerView = mTextArtAppView.findViewById(R.id.recycler_view_textart);

        imageBackSpace = mTextArtAppView.findViewById(R.id.image_backspace);
        imageEnter = mTextArtAppView.findViewById(R.id.image_enter);
        imageSpace = mTextArtAppView.findViewById(R.id.image_space);
        buttonBackSpace = mTextArtAppView.findViewById(R.id.button_backspace);
        buttonEnter = mTextArtAppView.findViewById(R.id.button_enter);
        buttonSpace = mTextArtAppView.findViewById(R.id.button_space);

        divider2 = mTextArtAppView.findViewById(R.id.divider2);
        divider3 = mTextArtAppView.findViewById(R.id.divider3);
        layoutBar = mTextArtAppView.findViewById(R.id.layout_bar);

        mLayoutCategorySet = mTextArtAppView.findViewById(R.id.layout_category_list);
        mScrollViewCategoryList = mTextArtAppView.findViewById(R.id.scrollview_category_list);
        mLayoutNoRecentlyUse = mTextArtAppView.findViewById(R.id.layout_no_recent);


        // With an RGB shift background the command keys use the theme's shift colors; otherwise
        // they use the default text color as background and the default color as icon tint, the
        // reverse of the regular keys below.
        if (keyboardTheme.isButtonShiftRgbBackground()){
            buttonCommandBackgroundColor = keyboardTheme.getButtonShiftBackgroundColorDrawable().getColor();
            buttonCommandIconColor = keyboardTheme.getButtonShiftIconColorDrawable().getColor();
        }else {
            buttonCommandBackgroundColor = keyboardTheme.getDefaultTextColorDrawable().getColor();
            buttonCommandIconColor = keyboardTheme.getDefaultColorDrawable().getColor();
        }

        // Without a default color, the theme's own button background and button text colors are
        // used.
        if (keyboardTheme.getDefaultColor() == null){
            buttonBackgroundColor = keyboardTheme.getButtonBackgroundColorDrawable().getColor();
            buttonIconColor = keyboardTheme.getButtonTextColorDrawable().getColor();
        }else {
            buttonBackgroundColor = keyboardTheme.getDefaultColorDrawable().getColor();
            buttonIconColor = keyboardTheme.getDefaultTextColorDrawable().getColor();
        }

        buttonBackSpace.setBackgroundColor(buttonCommandBackgroundColor);
        buttonEnter.setBackgroundColor(buttonCommandBackgroundColor);
        buttonSpace.setBackgroundColor(buttonCommandBackgroundColor);
        layoutBar.setBackgroundColor(buttonBackgroundColor);

        imageSpace.getDrawable().setTint(buttonCommandIconColor);
        imageEnter.getDrawable().setTint(buttonCommandIconColor);
        imageBackSpace.getDrawable().setTint(buttonCommandIconColor);

        divider2.setBackgroundColor(buttonCommandIconColor);
        divider3.setBackgroundColor(buttonCommandIconColor);
        mScrollViewCategoryList.setBackgroundColor(buttonBackgroundColor);

        int spanCount;
        int mCurrentOrientation = context.getResources().getConfiguration().orientation;
        // Example: landscape gives 4 staggered columns; portrait, or any other orientation value,
        // gives 2.
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = TEXT_ART_LANDSCAPE_SPAN_SIZE;
        } else {
            spanCount = TEXT_ART_PORTRAIT_SPAN_SIZE;
        }


        mLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new ItemOffsetDecoration(context , R.dimen.item_textart_column_left , R.dimen.item_textart_column_top , R.dimen.item_textart_column_right , R.dimen.item_textart_column_bottom));

        // 4 dp of top and bottom padding, converted to pixels for the screen density.
        int paddingVertical = Utils.dpToPixel(getContext() ,4);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setPadding(0
                ,paddingVertical ,
                0 ,
                paddingVertical);


        imageBackSpace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // delete key code
                listener.keyboardAppSentKeyCode(-5);
            }
        });

        imageEnter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // done key code
                listener.keyboardAppSentKeyCode(-4);
            }
        });

        imageSpace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 32 is the character code of a space.
                listener.keyboardAppSentKeyCode(32);
            }
        });


        // The recent list must be loaded first: an empty list opens category 1 instead of 0, and
        // createCategoryButton highlights whichever index is chosen here.
        getRecentlyUsedItem();
        if (mTextArtRecentlyUsedList.size() == 0){
            mCurrentSelectedCategory = 1;
        }else {
            mCurrentSelectedCategory = 0;
        }

        createCategoryButton();

        // The recent view gives the adapter the list itself; a category view gives it the index
        // and the number of parsed entries.
        if (mCurrentSelectedCategory == 0){
            mDataAdapter = new TextArtCategoryDataAdapter(mContext , keyboardTheme , mTextArtRecentlyUsedList);
        }else {
            mTextArtList = getTextArt(mCurrentSelectedCategory);
            mDataAdapter = new TextArtCategoryDataAdapter(mContext , keyboardTheme , mCurrentSelectedCategory , mTextArtList.size());
        }

        mRecyclerView.setAdapter(mDataAdapter);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(final RecyclerView parent, View view, final int position) {

                // Category path: record the item in the recent list, then send its text.
                if (mCurrentSelectedCategory != 0){
                    TextArtRecentlyUsedItem newRecentlyUsedItem = new TextArtRecentlyUsedItem(mCurrentSelectedCategory ,position);
                    // An item already recorded is neither moved to the front nor saved again, but
                    // its text is still sent.
                    boolean isExist = false;
                    for (TextArtRecentlyUsedItem item : mTextArtRecentlyUsedList){
                        if (item.getItemIndex() == position && item.getCategoryIndex() == mCurrentSelectedCategory){
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist) {
                        // Example: with 10 entries the one at index 9 is dropped and the new one
                        // goes to index 0, so the list stays at 10; a longer list read from
                        // storage loses only one entry per tap.
                        if (mTextArtRecentlyUsedList.size() >= 10){
                           mTextArtRecentlyUsedList.remove(9);
                        }
                        mTextArtRecentlyUsedList.add(0, newRecentlyUsedItem);

                        AppPreferences mAppPreferences = AppPreferences.defaultPreferences(mContext);
                        Type mTextArtRecentlyUsedListType = new TypeToken<ArrayList<TextArtRecentlyUsedItem>>() {
                        }.getType();
                        // Saved under the same key and Gson type that getRecentlyUsedItem reads,
                        // so later panels start with this list.
                        mAppPreferences.setObject("TextArtRecentlyUseKey", mTextArtRecentlyUsedList, mTextArtRecentlyUsedListType);
                    }
                    mListener.keyboardAppSelectedText(mTextArtList.get(position));

                }else {
                    // Recent path: position indexes the recent list, and the text is found by
                    // re-reading that entry's category file and taking its saved item position.
                    TextArtRecentlyUsedItem item = mTextArtRecentlyUsedList.get(position);
                    ArrayList<String> mTextArtRecentlySelect = getTextArt(item.getCategoryIndex());
                    String mSelectedItemText = mTextArtRecentlySelect.get(item.getItemIndex());
                    mListener.keyboardAppSelectedText(mSelectedItemText);
                }

            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));




    }

    /**
     * Reads the recent list from AppPreferences into mTextArtRecentlyUsedList; when nothing is
     * stored it becomes an empty list, so callers can call size() without a null check.
     */
    private void getRecentlyUsedItem(){

        AppPreferences mAppPreferences = AppPreferences.defaultPreferences(mContext);
        Type mTextArtRecentlyUsedListType = new TypeToken<ArrayList<TextArtRecentlyUsedItem>>() {
        }.getType();
        mTextArtRecentlyUsedList = (ArrayList<TextArtRecentlyUsedItem>) mAppPreferences.getObject("TextArtRecentlyUseKey", mTextArtRecentlyUsedListType);

        if (mTextArtRecentlyUsedList == null) {
            mTextArtRecentlyUsedList = new ArrayList<>();
        }
    }

    /**
     * Adds one button per CATEGORY_LIST entry, each 90 dp wide, with its index as view id and this
     * view as click listener, and a 1 dp divider between neighbours but not after the last; the
     * selected index gets swapped colors.
     */
    private void createCategoryButton() {

        int mCategoryButtonSize = Utils.dpToPixel(mContext , 90);

        float mCategoryButtonTextSize = mContext.getResources().getDimension(R.dimen.button_category_text_art_font_size);

        int mCategoryCount = CATEGORY_LIST.size();
        for (int i = 0; i < mCategoryCount ; i++) {
            String mCategoryButtonTitle = CATEGORY_LIST.get(i);
            Button mCategoryButton = new Button(mContext);
            LinearLayout.LayoutParams mLayoutParam = new LinearLayout.LayoutParams(mCategoryButtonSize, LinearLayout.LayoutParams.MATCH_PARENT);
            mCategoryButton.setText(mCategoryButtonTitle);
            if (mCurrentSelectedCategory == i){
                mCategoryButton.setBackgroundColor(buttonIconColor);
                mCategoryButton.setTextColor(buttonBackgroundColor);
            }else {
                mCategoryButton.setBackgroundColor(buttonBackgroundColor);
                mCategoryButton.setTextColor(buttonIconColor);
            }

            mCategoryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mCategoryButtonTextSize);
            mCategoryButton.setAllCaps(false);
            // The id is the category index, and onClick and updateSelectedCategoryButton rely on
            // it; dividers get no id, so lookups by 0 to 9 return buttons.
            mCategoryButton.setId(i);
            mCategoryButton.setOnClickListener(this);
            mCategoryButton.setPadding(-5,-5,-5,-5);
            mLayoutCategorySet.addView(mCategoryButton);

            if (i != (mCategoryCount - 1)){
                View mDivider = new View(mContext);
                int mDividerWidth = Utils.dpToPixel(mContext , 1);
                mDivider.setLayoutParams(new LinearLayout.LayoutParams(mDividerWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                mDivider.setBackgroundColor(buttonIconColor);
                mLayoutCategorySet.addView(mDivider);
            }
        }
    }


    /**
     * Recolors every category button after a selection change by finding each one by its category
     * id; the selected one gets the icon color as background and the background color as text.
     */
    private void updateSelectedCategoryButton(){
        int mCategoryCount = CATEGORY_LIST.size();
        for (int i = 0; i < mCategoryCount ; i++) {
            Button mCategoryButton = mLayoutCategorySet.findViewById(i);
            if (mCurrentSelectedCategory == i){
                mCategoryButton.setBackgroundColor(buttonIconColor);
                mCategoryButton.setTextColor(buttonBackgroundColor);
            }else {
                mCategoryButton.setBackgroundColor(buttonBackgroundColor);
                mCategoryButton.setTextColor(buttonIconColor);
            }
        }
    }
    @Override
    public void onClick(View v) {

        if (v.getId() == 0){ // Recently Used
            // The empty-state view shows only for an empty recent list; the other categories
            // always hide it.
            if (mTextArtRecentlyUsedList.size() > 0) {
               mLayoutNoRecentlyUse.setVisibility(GONE);
            }else {
                mLayoutNoRecentlyUse.setVisibility(VISIBLE);
            }
            mCurrentSelectedCategory = 0; // Recently Used
            // Reloaded from preferences so the adapter gets the saved list, then passed over with
            // its size before the refresh.
            getRecentlyUsedItem();
            mDataAdapter.setRecentlyUsedList(mTextArtRecentlyUsedList);
            mDataAdapter.setCategoryIndex(mCurrentSelectedCategory);
            mDataAdapter.setTotalTextArtItems(mTextArtRecentlyUsedList.size());
            mDataAdapter.notifyDataSetChanged();
        }else{
            mLayoutNoRecentlyUse.setVisibility(GONE);
            // The button id is the category index, so it picks both the asset file and the adapter
            // category.
            mCurrentSelectedCategory = v.getId();
            mTextArtList = getTextArt(mCurrentSelectedCategory);
            mDataAdapter.setCategoryIndex(mCurrentSelectedCategory);
            mDataAdapter.setTotalTextArtItems(mTextArtList.size());
            mDataAdapter.notifyDataSetChanged();
        }
        updateSelectedCategoryButton();
        // Every category tap is reported, including a repeat tap on the current one.
        updateSubscriptionLogData();
    }

 /**
  * Reports use of the current theme to the shared subscription log, passing its pack owner id,
  * theme id and in-app id in that order.
  */
 public void updateSubscriptionLogData(){
        int mPackId = mKeyboardTheme.getThemeId();
        int mTextArtTabIndex = mKeyboardTheme.getPackOwnerId();
        KeyboardSubscriptionLog.getSharedInstance(mContext).updateSubscriptionUsageData(mTextArtTabIndex , mPackId  , mKeyboardTheme.getPackInappId());
    }


    /**
     * Loads the asset textart/detail/set<index>.txt and splits its whole text on the marker.
     * Example: lines A, -end-, B are rebuilt with a newline after each, so the split gives A plus
     * newline, then newline plus B plus newline, and split drops trailing empty pieces. A missing
     * or unreadable file prints the error and returns an empty list.
     */
    private ArrayList<String> getTextArt(int mCurrentTextArtSetIndex){

        ArrayList<String> mTextArtList = new ArrayList<>();
        StringBuilder buf=new StringBuilder();
        AssetManager am = mContext.getAssets();
        try {

            String filePath = "textart/detail/" + "set" + mCurrentTextArtSetIndex + ".txt";
            InputStream is = am.open(filePath);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String str;

            while ((str = reader.readLine()) != null) {
                // readLine strips line endings, so each is put back as a newline to keep
                // multi-line art intact.
                buf.append(str).append("\n");
            }

            reader.close();
            is.close();

            // Entries in the asset file are separated by "-end-"
            mTextArtList = new ArrayList<>(Arrays.asList(buf.toString().split("-end-")));

        } catch (IOException e) {
            e.printStackTrace();
        }


        return mTextArtList;
    }

}
