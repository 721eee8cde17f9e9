/*
 * Shows a GIF picker panel inside the keyboard with three lists (GIPHY trending results, search
 * results, or GIFs the user sent before) and sends a picked GIF to the host as an image/gif file.
 * The constructor inflates the layout, colours it from the keyboard theme, builds the category
 * buttons and chooses which list to load. Network fetches run in AsyncTask subclasses; their
 * onPostExecute parses the JSON into mGiphyPreviewList and rebuilds the grid through
 * updateDataAdapter. mCurrentSelectedCategory uses the category button ids 0, 1 and 2 to decide
 * the highlighted tab. The static OLD_CATEGORY and STATUS_SEARCH_BACK_BUTTON outlive an instance,
 * so a panel rebuilt after the search bar can reopen the earlier tab. The recent list is read from
 * AppPreferences at construction and saved again, newest first and capped at ten, after each
 * download.
 */
package com.veldaro.pastelkeyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.inputmethodservice.Keyboard;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.reflect.TypeToken;
import com.veldaro.adapter.GiphyDataAdapter;
import com.veldaro.component.ItemOffsetDecoration;
import com.veldaro.component.PopupLoading;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.listener.RecyclerItemClickListener;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.object.TextArtRecentlyUsedItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The panel inflates layout_giphy_app into itself and serves as the click listener for the
 * category buttons it creates at runtime.
 */
public class Giphy extends ConstraintLayout implements View.OnClickListener {
    private Context mContext;

    private HorizontalScrollView mScrollViewCategoryList;
    private ConstraintLayout mLayoutNoRecentlyUse;
    private ConstraintLayout viewBackgroundLoading;
    private ConstraintLayout layoutRef;

    private ArrayList<TextArtRecentlyUsedItem> mTextArtRecentlyUsedList;

    private KeyboardApp.KeyboardAppListener mListener;
    private StaggeredGridLayoutManager mLayoutManager;
    private LinearLayout mLayoutCategorySet;
    private ImageButton mButtonQuickText;
    private ImageButton buttonGoToApp;
    private ConstraintLayout layoutNoQuickText;
    private ConstraintLayout mLayoutBar;
    private RecyclerView mRecyclerView;
    private GiphyDataAdapter mDataAdapter;
    /**
     * Index of the highlighted category: 0 search, 1 recent, 2 trending, the same numbers the
     * category buttons get as view ids.
     */
    private int mCurrentSelectedCategory;
    int mOldCategory;

    public static final int GIPHY_PORTRAIT_SPAN_SIZE = 2;
    public static final int GIPHY_LANDSCAPE_SPAN_SIZE = 4;

    private KeyboardThemeColor mKeyboardTheme;
    private ArrayList<String> mTextArtList;
    private String mKeywordSearch;
    /*for category*/
    private static List<String> CATEGORY_LIST;
    PopupLoading popupLoading;

    private ImageView imageBackSpace;
    private ImageView imageEnter;
    private ImageView imageSpace;
    private ConstraintLayout buttonBackSpace;
    private ConstraintLayout buttonEnter;
    private ConstraintLayout buttonSpace;
    private View divider2;
    private View divider3;

    private ConstraintLayout layoutBar;
    private ProgressBar progressLoading;
    private ConstraintLayout layoutNoInterNet;
    private Button buttonReloadNetwork;
    private TextView txtRefGiphy;

    /**
     * Previously sent GIFs, newest first, at most ten; each keeps the cached file in its images
     * dir so picking it again skips the download.
     */
    private ArrayList<GiphyItem> mGiphyPreviewRecentlyUsedList;
    /**
     * Items shown in the grid; fetches and tab switches replace it with a new list rather than
     * clearing it, and after getRecentlyUsedItem it is the same list object as the recent list.
     */
    private ArrayList<GiphyItem> mGiphyPreviewList = new ArrayList<GiphyItem>();

    /**
     * Static so the value survives a rebuilt panel; holds 1 or 2 for the last recent or trending
     * tab chosen.
     */
    public static int OLD_CATEGORY;
    /**
     * Raised when the user opens the search bar and lowered once a tab is restored or picked; a
     * panel built with an empty keyword reads it to choose between plain trending and restoring
     * OLD_CATEGORY.
     */
    public static boolean STATUS_SEARCH_BACK_BUTTON;
    private int buttonCommandBackgroundColor;
    private int buttonCommandIconColor;
    private int buttonBackgroundColor;
    private int buttonIconColor;

    @SuppressLint("ClickableViewAccessibility")
    public Giphy(final Context context,
                 int viewHeight,
                 KeyboardThemeColor keyboardTheme,
                 final String keywordSearch,
                 final KeyboardApp.KeyboardAppListener listener) {
        super(context);
        this.mContext = context;
        this.mKeyboardTheme = keyboardTheme;
        this.mListener = listener;
        this.mKeywordSearch = keywordSearch;
        // Width fills the parent while the height is the viewHeight passed in by the caller.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = inflater.inflate(R.layout.layout_giphy_app, this, true);
        Helper.setBackgroundWithTheme(mContext, keyboardTheme, rootView);
        // Order matters: index 0 is search, 1 recent, 2 trending, and createCategoryButton uses
        // each index as its button's view id. The static field is reassigned on every construction
        // from the current resources.
        CATEGORY_LIST = Arrays.asList(context.getString(R.string.textart_search),
                                                context.getString(R.string.textart_recent_use),
                                                context.getString(R.string.textart_trending));
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_giphy);
        imageBackSpace = (ImageView) rootView.findViewById(R.id.image_backspace);
        imageEnter = (ImageView) rootView.findViewById(R.id.image_enter);
        imageSpace = (ImageView) rootView.findViewById(R.id.image_space);
        buttonBackSpace = (ConstraintLayout) rootView.findViewById(R.id.button_backspace);
        buttonEnter = (ConstraintLayout) rootView.findViewById(R.id.button_enter);
        buttonSpace = (ConstraintLayout) rootView.findViewById(R.id.button_space);
        divider2 = (View) rootView.findViewById(R.id.divider2);
        divider3 = (View) rootView.findViewById(R.id.divider3);
        layoutBar = (ConstraintLayout) rootView.findViewById(R.id.layout_bar);
        mLayoutCategorySet = (LinearLayout) rootView.findViewById(R.id.layout_category_list);
        mScrollViewCategoryList = (HorizontalScrollView) rootView.findViewById(R.id.scrollview_category_list);
        mLayoutNoRecentlyUse = (ConstraintLayout) rootView.findViewById(R.id.layout_no_recent);
        progressLoading = (ProgressBar) rootView.findViewById(R.id.progress_loading);
        layoutNoInterNet = (ConstraintLayout) rootView.findViewById(R.id.layoutNoInterNet);
        buttonReloadNetwork = (Button) rootView.findViewById(R.id.buttonReloadNetwork);
        // Hidden at start; only a failed fetch makes it visible again.
        layoutNoInterNet.setVisibility(GONE);
        viewBackgroundLoading = (ConstraintLayout) rootView.findViewById(R.id.background_loading);
        // Swallow clicks so the list below the loading overlay can't be tapped
        viewBackgroundLoading.setOnClickListener(new OnClickListener()  {
            public void onClick(View view) {
            }
        });
        layoutRef = (ConstraintLayout) rootView.findViewById(R.id.layout_ref);
        // An empty listener makes the view clickable, so it consumes taps instead of passing them
        // to views behind it.
        layoutRef.setOnClickListener(new OnClickListener()  {
            public void onClick(View view) {
            }
        });
        // With a shift RGB background the command keys copy the shift key's colours; otherwise
        // they use the default colours swapped, so the key background takes the default text
        // colour and the icon the default colour.
        if(keyboardTheme.isButtonShiftRgbBackground()) {
            buttonCommandBackgroundColor = keyboardTheme.getButtonShiftBackgroundColorDrawable().getColor();
            buttonCommandIconColor = keyboardTheme.getButtonShiftIconColorDrawable().getColor();
        } else {
            buttonCommandBackgroundColor = keyboardTheme.getDefaultTextColorDrawable().getColor();
            buttonCommandIconColor = keyboardTheme.getDefaultColorDrawable().getColor();
        }
        // A theme with no default colour falls back to its regular button colours for the bar,
        // category strip and attribution text.
        if (keyboardTheme.getDefaultColor() == null) {
            buttonBackgroundColor = keyboardTheme.getButtonBackgroundColorDrawable().getColor();
            buttonIconColor = keyboardTheme.getButtonTextColorDrawable().getColor();
        } else {
            buttonBackgroundColor = keyboardTheme.getDefaultColorDrawable().getColor();
            buttonIconColor = keyboardTheme.getDefaultTextColorDrawable().getColor();
        }
        buttonBackSpace.setBackgroundColor(buttonCommandBackgroundColor);
        buttonEnter.setBackgroundColor(buttonCommandBackgroundColor);
        buttonSpace.setBackgroundColor(buttonCommandBackgroundColor);
        layoutBar.setBackgroundColor(buttonBackgroundColor);
        txtRefGiphy = (TextView) rootView.findViewById(R.id.txt_ref_giphy);
        txtRefGiphy.setTextColor(buttonIconColor);
        txtRefGiphy.setAlpha(0.7F);
        layoutRef.setBackgroundColor(buttonBackgroundColor);
        imageSpace.getDrawable().setTint(buttonCommandIconColor);
        imageEnter.getDrawable().setTint(buttonCommandIconColor);
        imageBackSpace.getDrawable().setTint(buttonCommandIconColor);
        divider2.setBackgroundColor(buttonCommandIconColor);
        divider3.setBackgroundColor(buttonCommandIconColor);

        mScrollViewCategoryList.setBackgroundColor(buttonBackgroundColor);

        int orientation = context.getResources().getConfiguration().orientation;

        // Two columns in portrait and four in landscape, read once from the configuration at
        // construction.
        int span_size = 0;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            span_size = GIPHY_LANDSCAPE_SPAN_SIZE;
        } else {
            span_size = GIPHY_PORTRAIT_SPAN_SIZE;
        }

        // A vertical staggered grid lets previews of different heights pack into columns.
        mLayoutManager = new StaggeredGridLayoutManager(span_size, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new ItemOffsetDecoration(context, R.dimen.item_giphy_column_left,
                R.dimen.item_giphy_column_top,
                R.dimen.item_giphy_column_right,
                R.dimen.item_giphy_column_bottom));
        // Adds 4 dp, converted to pixels, above and below the grid.
        int layoutRecyclerViewPadding = Utils.dpToPixel(getContext(), 4);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setPadding(0, layoutRecyclerViewPadding, 0, layoutRecyclerViewPadding);
        imageBackSpace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.keyboardAppSentKeyCode(Keyboard.KEYCODE_DELETE);
            }
        });
        imageEnter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.keyboardAppSentKeyCode(Keyboard.KEYCODE_DONE);
            }
        });
        imageSpace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 32 is the character code of a space, sent the same way as the delete and done
                // key codes.
                listener.keyboardAppSentKeyCode(32);
            }
        });
        // getRecentlyUsed must run before the item click listener below can fire, since that
        // listener iterates the recent list and needs it non-null; createCategoryButton must
        // follow the colour setup above because it reads buttonIconColor and
        // buttonBackgroundColor.
        getRecentlyUsed();
        createCategoryButton();

        // An empty keyword means no search is pending: a fresh open loads trending, while a return
        // from the search bar reopens the tab saved in OLD_CATEGORY. Any other keyword is searched
        // right away.
        if ("".equals(mKeywordSearch)) {
            if (!STATUS_SEARCH_BACK_BUTTON) {
                getGiphyTrendDataApi();
                OLD_CATEGORY = 2;
                STATUS_SEARCH_BACK_BUTTON = false;
            } else {
                if(OLD_CATEGORY == 2) {
                    getGiphyTrendDataApi();
                    mCurrentSelectedCategory = 2;
                    updateSelectedCategoryButton();
                    STATUS_SEARCH_BACK_BUTTON = false;
                } else {
                    // Any saved value other than 2 reopens the recent tab: the overlay is shown
                    // first, and getRecentlyUsedItem rereads preferences and hides it again
                    // through updateDataAdapter.
                    mLayoutNoRecentlyUse.setVisibility(View.GONE);
                    mGiphyPreviewList = new ArrayList<>();
                    viewBackgroundLoading.setVisibility(View.VISIBLE);
                    mCurrentSelectedCategory = 1;
                    getRecentlyUsedItem();
                    updateSelectedCategoryButton();
                    STATUS_SEARCH_BACK_BUTTON = false;
                }
            }
        } else {
            getGiphySearchDataApi();
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The attribution bar is shown only while the grid sits at the very top, offset 0,
                // and hidden as soon as it scrolls.
                if (recyclerView.computeVerticalScrollOffset() == 0) {
                    layoutRef.setVisibility(VISIBLE);
                } else {
                    layoutRef.setVisibility(GONE);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position) {
                // The overlay stays up until the GIF is sent, either right below for a cached file
                // or in the download callback.
                viewBackgroundLoading.setVisibility(View.VISIBLE);
                File giphyFile = null;
                String name = "";
                boolean check = true;

                // Reuse the cached file if this GIF was sent before
                for (GiphyItem item: mGiphyPreviewRecentlyUsedList) {
                    // The loop does not stop at a match, so with duplicate ids the last matching
                    // entry wins.
                    if (mGiphyPreviewList.get(position).getIdGif().equals(item.getIdGif())) {
                        // For example, a stored path /x/cache/abc.gif splits into "/x/" and
                        // "abc.gif", and that second part is the name reopened under getCacheDir.
                        String[] values = String.valueOf(item.getImagesDir()).split("cache/");
                        name = values[1];
                        check = false;
                    }
                }
                if (check == true) {
                    // Kept here, since another tab may refill the list before the download ends.
                    final GiphyItem giphyItem = mGiphyPreviewList.get(position);
                    GiphyDownloadTask mTask = new GiphyDownloadTask(mContext, "", "",
                            mGiphyPreviewList.get(position).getOriginalGifUrl(), position);
                    mTask.setListener(new GiphyDownloadTask.GiphyDownloadTaskListener() {
                        @Override
                        public void giphyDownloadCompleted(String name, int position) {
                            File giphyFile = new File(mContext.getCacheDir(), name);
                            // Keeps at most ten entries: with ten items, index 9 is dropped and
                            // the new item goes in at 0, so the size is ten again.
                            if (mGiphyPreviewRecentlyUsedList.size() >= 10) {
                                mGiphyPreviewRecentlyUsedList.remove(9);
                            }
                            giphyItem.setImagesDir(giphyFile);
                            mGiphyPreviewRecentlyUsedList.add(0, giphyItem);
                            // The whole list is saved through Gson's TypeToken under the same key
                            // getRecentlyUsed reads, so the next panel starts with it.
                            AppPreferences myPrefs = AppPreferences.defaultPreferences(mContext);
                            Type type = new TypeToken<ArrayList<GiphyItem>>() {}.getType();
                            myPrefs.setObject("GiphyRecentlyUseKey", mGiphyPreviewRecentlyUsedList, type);
                            mListener.keyboardAppSentContent("",  "image/gif", giphyFile);
                            viewBackgroundLoading.setVisibility(View.GONE);
                        }
                    });
                    // The download runs asynchronously; only the callback sends the file and hides
                    // the overlay, so code after execute cannot assume the file exists.
                    mTask.execute("");
                } else {
                    // A cached hit sends the existing file at once, without changing the saved
                    // list or its order.
                    giphyFile = new File(mContext.getCacheDir(), name);
                    listener.keyboardAppSentContent("",  "image/gif", giphyFile);
                    viewBackgroundLoading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
    }

    private void getGiphyTrendDataApi() {
        // The base address can be replaced through the pastel.giphy.url system property and
        // otherwise is the public GIPHY API; trending takes no query term.
        String giphyTrendUrl = System.getProperty("pastel.giphy.url", "https://api.giphy.com/") + "v1/gifs/trending?api_key=YOUR_GIPHY_API_KEY";
        viewBackgroundLoading.setVisibility(View.VISIBLE);
        JsonTask jsonTask = new JsonTask();
        jsonTask.execute(giphyTrendUrl);
    }

    public void getGiphySearchDataApi() {
        // String.valueOf turns a null keyword into the text "null".
        String keyword = String.valueOf(mKeywordSearch);
        try {
            // UTF-8 URL encoding turns, for example, "happy cat" into "happy+cat"; if encoding
            // throws, the unencoded keyword is used.
            keyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String giphySearch = System.getProperty("pastel.giphy.url", "https://api.giphy.com/") + "v1/gifs/search?api_key=YOUR_GIPHY_API_KEY&q=" + keyword;
        viewBackgroundLoading.setVisibility(View.VISIBLE);
        SearchTask searchTask = new SearchTask();
        searchTask.execute(giphySearch);
    }

    /**
     * Loads the persisted recent list, or an empty list when nothing is stored, without changing
     * what the grid shows.
     */
    private void getRecentlyUsed() {
        Type type = new TypeToken<ArrayList<GiphyItem>>() {}.getType();
        AppPreferences myPrefs = AppPreferences.defaultPreferences(mContext);
        mGiphyPreviewRecentlyUsedList = (ArrayList<GiphyItem>) myPrefs.getObject("GiphyRecentlyUseKey", type);
        if(mGiphyPreviewRecentlyUsedList == null) {
            mGiphyPreviewRecentlyUsedList = new ArrayList<GiphyItem>();
        }
    }

    /**
     * Unlike getRecentlyUsed, this also makes the grid show the recent list by assigning the same
     * list object to mGiphyPreviewList, then rebuilds the adapter. When nothing is saved, the grid
     * shows whatever mGiphyPreviewList holds; the callers here set it to an empty list first.
     */
    private void getRecentlyUsedItem() {
        Type type = new TypeToken<ArrayList<GiphyItem>>() {}.getType();
        AppPreferences myPrefs = AppPreferences.defaultPreferences(mContext);
        mGiphyPreviewRecentlyUsedList = (ArrayList<GiphyItem>) myPrefs.getObject("GiphyRecentlyUseKey", type);
        if(mGiphyPreviewRecentlyUsedList == null) {
            mGiphyPreviewRecentlyUsedList = new ArrayList<GiphyItem>();
        } else {
            mGiphyPreviewList = mGiphyPreviewRecentlyUsedList;
        }
        updateDataAdapter();
    }

    /**
     * Builds one 90 dp wide button per CATEGORY_LIST entry with a 1 dp divider between neighbours,
     * so three categories give three buttons and two dividers. The highlighted button swaps the
     * bar's background and icon colours.
     */
    private void createCategoryButton() {
        Button categoryButton;
        int minBtnWidth = Utils.dpToPixel(mContext, 90);
        float textSize = mContext.getResources().getDimension(R.dimen.button_category_text_art_font_size);
        // Starts with trending highlighted; callers wanting another tab must change the field
        // afterwards and call updateSelectedCategoryButton.
        mCurrentSelectedCategory = 2;

        for (int i = 0; i < CATEGORY_LIST.size(); i++) {
            String category = CATEGORY_LIST.get(i);
            categoryButton = new Button(mContext);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(minBtnWidth, LinearLayout.LayoutParams.MATCH_PARENT );
            categoryButton.setText(category);

            if (mCurrentSelectedCategory == i) {
                categoryButton.setBackgroundColor(buttonIconColor);
                categoryButton.setTextColor(buttonBackgroundColor);
            } else {
                categoryButton.setBackgroundColor(buttonBackgroundColor);
                categoryButton.setTextColor(buttonIconColor);
            }
            categoryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            categoryButton.setAllCaps(false);
            // The view id equals the list index, which onClick and updateSelectedCategoryButton
            // rely on to tell the buttons apart.
            categoryButton.setId(i);
            categoryButton.setOnClickListener(this);
            categoryButton.setPadding(-5, -5, -5, -5);
            mLayoutCategorySet.addView(categoryButton);

            if (i != CATEGORY_LIST.size() - 1) {
                View divider = new View(mContext);
                int dividerSize = Utils.dpToPixel(mContext, 1);
                LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(dividerSize, LinearLayout.LayoutParams.MATCH_PARENT);
                divider.setLayoutParams(dividerParam);
                divider.setBackgroundColor(buttonIconColor);
                mLayoutCategorySet.addView(divider);
            }
        }
    }

    /**
     * Repaints every category button, finding each by its index id inside the category strip, so
     * the dividers are never touched.
     */
    private void updateSelectedCategoryButton() {
        for (int i = 0; i < CATEGORY_LIST.size(); i++) {
            Button button = mLayoutCategorySet.findViewById(i);
            if (mCurrentSelectedCategory == i) {
                button.setBackgroundColor(buttonIconColor);
                button.setTextColor(buttonBackgroundColor);
            } else {
                button.setBackgroundColor(buttonBackgroundColor);
                button.setTextColor(buttonIconColor);
            }
        }
    }

    /**
     * Three cases: a non-empty term is stored and searched; an empty term repeats the stored
     * search if there is one; with both empty it falls back to trending. Search highlights tab 0,
     * trending tab 2.
     */
    public void searchGiphy(String keySearch) {
        if (!keySearch.equals("")) {
            mKeywordSearch = keySearch;
            getGiphySearchDataApi();
            mCurrentSelectedCategory = 0;
        } else {
            if (keySearch.equals("") && !mKeywordSearch.equals("")) {
                getGiphySearchDataApi();
                mCurrentSelectedCategory = 0;
            } else {
                getGiphyTrendDataApi();
                mCurrentSelectedCategory = 2;
            }
        }
        updateSelectedCategoryButton();
    }

    /**
     * Builds a fresh adapter on each call instead of updating the old one, and this is where the
     * loading overlay is hidden after a load.
     */
    public void updateDataAdapter() {
        mDataAdapter = new GiphyDataAdapter(mContext, mKeyboardTheme, mGiphyPreviewList);
        mRecyclerView.setAdapter(mDataAdapter);
        viewBackgroundLoading.setVisibility(View.GONE);
        mDataAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View button) {
        // Any category tap first clears the no-internet message left by a failed fetch.
        layoutNoInterNet.setVisibility(View.GONE);
        if (button.getId() == 1) {  // Recent Use
            // Tapping the already selected recent tab reloads nothing, and an empty recent list
            // shows the no-recent layout instead of loading. Either way OLD_CATEGORY becomes 1, so
            // a rebuilt panel reopens this tab.
            if (mCurrentSelectedCategory != 1) {
                if(mGiphyPreviewRecentlyUsedList.size() > 0) {
                    mLayoutNoRecentlyUse.setVisibility(View.GONE);
                    mGiphyPreviewList = new ArrayList<>();
                    viewBackgroundLoading.setVisibility(View.VISIBLE);
                    mCurrentSelectedCategory = 1;
                    getRecentlyUsedItem();
                } else {
                    mLayoutNoRecentlyUse.setVisibility(View.VISIBLE);
                    mCurrentSelectedCategory = 1;
                }
            }
            OLD_CATEGORY = 1;
            STATUS_SEARCH_BACK_BUTTON = false;
        } else if (button.getId() == 2) { // Trending
            // Only a change of tab refetches trending; this branch also asks the host to restore
            // its default bar for the GIF panel.
            if (mCurrentSelectedCategory != 2) {
                mLayoutNoRecentlyUse.setVisibility(View.GONE);
                mGiphyPreviewList = new ArrayList<>();
                viewBackgroundLoading.setVisibility(View.VISIBLE);
                mCurrentSelectedCategory = 2;
                getGiphyTrendDataApi();
                mListener.keyboardAppChangeBuddyBarDefault(KeyboardApp.MINI_APP_GIPHY);
                OLD_CATEGORY = 2;
                STATUS_SEARCH_BACK_BUTTON = false;
            }
        } else  {                      // Search
            // Any id other than 1 or 2, here button 0, opens search. The current tab is noted, and
            // STATUS_SEARCH_BACK_BUTTON is raised so the next panel built with an empty keyword
            // restores OLD_CATEGORY. The host then swaps in its search bar.
            mOldCategory = mCurrentSelectedCategory;
            mLayoutNoRecentlyUse.setVisibility(View.GONE);
            mCurrentSelectedCategory = 0;
            STATUS_SEARCH_BACK_BUTTON = true;
            mListener.keyboardAppChangeBuddyBar(KeyboardApp.MINI_APP_GIPHY_SEARCH_BAR);
        }

        updateSelectedCategoryButton();
    }

    /**
     * Fetches the trending response off the main thread; onPostExecute then runs on the main
     * thread, where it may touch the views.
     */
    private class JsonTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer sBuffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sBuffer.append(line + "\n");
                    Log.d("Response: ", "> " + line);
                }
                return sBuffer.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The list is replaced before parsing, so a failed request also leaves it empty, while
            // the adapter keeps showing its old list until updateDataAdapter runs.
            mGiphyPreviewList = new ArrayList<>();
            try {
                    if (result != null) {
                    JSONObject totalJsonObject = new JSONObject(result);

                    JSONArray parentJsonArray = totalJsonObject.getJSONArray("data");
                    for (int i = 0; i < parentJsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) parentJsonArray.get(i);
                        String id = jsonObject.getString("id");
                        JSONObject images = jsonObject.getJSONObject("images");

                        String previewUrl = "";
                        String originalUrl = "";

                        // org.json's isNull is true for both a missing key and a JSON null, and
                        // then the preview comes from downsized_medium instead. A missing url,
                        // width or height inside the chosen object falls back to "" or 0.
                        boolean isFixedWidthSmallNull = images.isNull("fixed_width_small");
                        int previewWidth = 0;
                        int previewHeight = 0;
                        if(isFixedWidthSmallNull != true) {
                            JSONObject previewImage = images.getJSONObject("fixed_width_small");
                            previewUrl = previewImage.isNull("url") != true ? previewImage.getString("url") : "";
                            previewWidth = previewImage.isNull("width") != true ? previewImage.getInt("width") : 0;
                            previewHeight = previewImage.isNull("height") != true ? previewImage.getInt("height") : 0;
                        } else {
                            JSONObject previewImage = images.getJSONObject("downsized_medium");
                            previewUrl = previewImage.isNull("url") != true ? previewImage.getString("url") : "";
                            previewWidth = previewImage.isNull("width") != true ? previewImage.getInt("width") : 0;
                            previewHeight = previewImage.isNull("height") != true ? previewImage.getInt("height") : 0;
                        }

                        // With no original entry the original URL stays "", and that field is what
                        // the item click later downloads.
                        boolean isOriginalNull = images.isNull("original");
                        if(isOriginalNull != true) {
                            JSONObject originalImage = images.getJSONObject("original");
                            if(originalImage.isNull("url") != true) {
                                originalUrl = originalImage.getString("url");
                            } else {
                                originalUrl = "";
                            }
                        }

                        GiphyItem giphyItem = new GiphyItem();
                        giphyItem.setIdGif(id);
                        giphyItem.setPreviewGifUrl(previewUrl);
                        giphyItem.setOriginalGifUrl(originalUrl);
                        giphyItem.setGiphyWidth(previewWidth);
                        giphyItem.setGiphyHeight(previewHeight);
                        mGiphyPreviewList.add(giphyItem);
                    }
                    updateDataAdapter();
                } else {
                        // On a failed request the spinner is hidden and the no-internet layout
                        // shown; the reload button waits 1000 ms and then reruns the trending
                        // fetch. Each failure sets a new listener in place of the previous one.
                        progressLoading.setVisibility(View.GONE);
                        layoutNoInterNet.setVisibility(View.VISIBLE);
                        buttonReloadNetwork.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                progressLoading.setVisibility(View.VISIBLE);
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getGiphyTrendDataApi();
                                    }
                                }, 1000);
                            }
                        });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public interface GiphyListener {
        void openKeyboardGiphy();
    }

    /**
     * Same request and parsing as JsonTask; it differs only in that its reload button reruns the
     * keyword search instead of trending.
     */
    private class SearchTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer sBuffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sBuffer.append(line + "\n");
                    Log.d("Response: ", "> " + line);
                }
                return sBuffer.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mGiphyPreviewList = new ArrayList<>();

            try {
                if (result != null) {
                    JSONObject totalJsonObject = new JSONObject(result);
                    JSONArray parentJsonArray = totalJsonObject.getJSONArray("data");
                    for (int i = 0; i < parentJsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) parentJsonArray.get(i);
                        String id = jsonObject.getString("id");
                        JSONObject images = jsonObject.getJSONObject("images");
                        String previewUrl = "";
                        String originalUrl = "";


                        boolean isFixedWidthSmallNull = images.isNull("fixed_width_small");
                        int previewWidth = 0;
                        int previewHeight = 0;
                        if(isFixedWidthSmallNull != true) {
                            JSONObject previewImage = images.getJSONObject("fixed_width_small");
                            previewUrl = previewImage.isNull("url") != true ? previewImage.getString("url") : "";
                            previewWidth = previewImage.isNull("width") != true ? previewImage.getInt("width") : 0;
                            previewHeight = previewImage.isNull("height") != true ? previewImage.getInt("height") : 0;

                        } else {
                            JSONObject previewImage = images.getJSONObject("downsized_medium");
                            previewUrl = previewImage.isNull("url") != true ? previewImage.getString("url") : "";
                            previewWidth = previewImage.isNull("width") != true ? previewImage.getInt("width") : 0;
                            previewHeight = previewImage.isNull("height") != true ? previewImage.getInt("height") : 0;

                        }

                        boolean isOriginalNull = images.isNull("original");
                        if(isOriginalNull != true) {
                            JSONObject originalImage = images.getJSONObject("original");
                            if(originalImage.isNull("url") != true) {
                                originalUrl = originalImage.getString("url");
                            } else {
                                originalUrl = "";
                            }
                        }

                        GiphyItem giphyItem = new GiphyItem();
                        giphyItem.setIdGif(id);
                        giphyItem.setPreviewGifUrl(previewUrl);
                        giphyItem.setOriginalGifUrl(originalUrl);
                        giphyItem.setGiphyWidth(previewWidth);
                        giphyItem.setGiphyHeight(previewHeight);
                        mGiphyPreviewList.add(giphyItem);
                    }
                    // Shows the results and hides the overlay that getGiphySearchDataApi turned
                    // on.
                    updateDataAdapter();
                } else {
                    progressLoading.setVisibility(View.GONE);
                    layoutNoInterNet.setVisibility(View.VISIBLE);
                    buttonReloadNetwork.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            progressLoading.setVisibility(View.VISIBLE);
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // getGiphySearchDataApi reads mKeywordSearch at retry time, so
                                    // a term changed meanwhile through searchGiphy is the one
                                    // searched.
                                    getGiphySearchDataApi();
                                }
                            }, 1000);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
