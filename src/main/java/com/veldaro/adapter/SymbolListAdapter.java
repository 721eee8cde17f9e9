/*
 * Builds the item list for a symbol keyboard from the "SpecialCharacter" array in the bundled
 * symbols.json asset. Recently used symbols come first. On the first run they are seeded from the
 * first JSON group and saved under "SymbolRecentlyUsed"; later runs restore the saved strings.
 * Each later group contributes, per key, a type-0 marker item followed by that key's symbols.
 * mItemsSetCounts records section sizes in order, and the click handler treats index 0 as the
 * recent count. Tapping a symbol not already in the recent section pushes it to the front, drops
 * the last recent entry, persists the list and then reports the tap.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.EmojiItem;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.pastelkeyboard.SymbolSectionHeader;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SymbolListAdapter extends EmojiListAdapter {
    private SymbolAdapterListener mSymbolKeyboardListener;

    public interface SymbolAdapterListener {
        void onItemClick(EmojiItem item);
    }

    /**
     * mContext, mCurrentTheme, mItems and the other m-fields set here are inherited from
     * EmojiListAdapter. They must all be filled before any view holder is created.
     */
    public SymbolListAdapter(Context context,int skintone_set,KeyboardThemeColor theme) {
        super();

        mContext = context;
        mCurrentTheme = theme;
        mTotalHeader = 8;
        mItemsSetCounts = new ArrayList<>();

        // Element 0 of the array only feeds the recent section, and elements 1 onward become the
        // keyboard sections.
        JSONArray symbolData = loadAllSymbol();

        mItems = new ArrayList<>();
        mRecentlyUsed = new ArrayList<>();

        AppPreferences preferences = AppPreferences.defaultPreferences();
        // Gson's TypeToken captures the generic ArrayList<String> type, so preferences can store
        // and restore the list as strings.
        final Type type = new TypeToken<ArrayList<String>>(){}.getType();

        // First run: nothing is saved yet, so the recent section is seeded from group 0 and saved.
        if (preferences.isObjectNull("SymbolRecentlyUsed")) {
            ArrayList<String> listRecentlyUsed = new ArrayList<>();

            if (symbolData.length() > 0) {
                try {
                    JSONObject symbolGroup = symbolData.getJSONObject(0);

                    //Loop for each type
                    Iterator<String> iter = symbolGroup.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();

                        // Keys whose value is not an array are skipped and add no count entry.
                        if (symbolGroup.get(key) instanceof JSONArray) {
                            JSONArray symbolGroupArray = symbolGroup.getJSONArray(key);

                            // Adds one count entry per array key of group 0. The seeded symbols go
                            // into mItems with no marker row before them.
                            mItemsSetCounts.add(symbolGroupArray.length());

                            for (int j = 0; j < symbolGroupArray.length(); j++) {
                                String text = symbolGroupArray.getString(j);
                                EmojiItem item = new EmojiItem(1,text);
                                listRecentlyUsed.add(text);

                                mItems.add(item);
                                mRecentlyUsed.add(item);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The list is saved even when empty, so every later run takes the restore branch.
            preferences.setObject("SymbolRecentlyUsed",listRecentlyUsed,type);
        } else {
            ArrayList<String> listRecentlyUsed = (ArrayList<String>) preferences.getObject("SymbolRecentlyUsed", type);
            // The restored list becomes a single recent section with a single count entry.
            mItemsSetCounts.add(listRecentlyUsed.size());

            for (int i = 0; i < listRecentlyUsed.size(); i++) {
                EmojiItem recentlyUsedItem = new EmojiItem(1,listRecentlyUsed.get(i));
                mItems.add(recentlyUsedItem);
                mRecentlyUsed.add(recentlyUsedItem);
            }
        }

        // Starts at 1 because group 0 has already served only as the recent-section seed.
        for (int i = 1; i < symbolData.length(); i++) {
            try {
                JSONObject symbolGroup = symbolData.getJSONObject(i);

                //Loop for each type
                Iterator<String> iter = symbolGroup.keys();
                while (iter.hasNext()) {
                    // A marker is added before the value's type is checked. For a group
                    // {"a":[x,y],"b":[z]}, this appends marker, x, y, marker, z and adds counts 2
                    // and 1.
                    EmojiItem sectionItem = new EmojiItem(0,"");
                    mItems.add(sectionItem);

                    String key = iter.next();

                    if (symbolGroup.get(key) instanceof JSONArray) {
                        JSONArray symbolGroupArray = symbolGroup.getJSONArray(key);

                        mItemsSetCounts.add(symbolGroupArray.length());

                        for (int j = 0; j < symbolGroupArray.length(); j++) {
                            EmojiItem item = new EmojiItem(1,symbolGroupArray.getString(j));
                            mItems.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setSymbolAdapterListener(SymbolAdapterListener listener) {
        mSymbolKeyboardListener = listener;
    }

    @Override
    public EmojiListAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // View type 0 is a section header: a centered TextView 40dp wide inside a
        // SymbolSectionHeader.
        if (viewType == 0) {
            final TextView textView = new TextView(mContext);

            int width = Utils.dpToPixel(mContext,40);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 0;
            params.topMargin = 0;
            textView.setLayoutParams(params);

            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            return new SymbolSectionHeader(textView);
        } else {
            // Inflating with a null root means the XML root's layout_ attributes are not applied
            // to the item view.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_emoji_item, null);
            final EmojiListAdapter.ViewHolder holder = new EmojiListAdapter.ViewHolder(view);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is resolved when the tap happens, not when the holder is
                    // created. Taps on a view without an adapter position are dropped.
                    RecyclerView recyclerView = (RecyclerView) parent;
                    int position = recyclerView.getChildAdapterPosition(v);
                    if (position == RecyclerView.NO_POSITION) return;
                    EmojiItem emojiItem = mItems.get(position);

                    int totalRecent = mItemsSetCounts.get(0);

                    // Taps at or above the recent count are reported without changing the order.
                    if (position <= totalRecent) { //Clicked on recently used group and above it
                        mSymbolKeyboardListener.onItemClick(emojiItem);
                    } else { //Clicked emoji outside recently used group
                        //check if emoji in recently used list, if yes then update it position
                        boolean isFound = false;
                        // Membership is checked by text, so a symbol already in the recent section
                        // is not moved or duplicated.
                        for (int i = 0; i < mRecentlyUsed.size(); i++) {
                            if (((EmojiItem) mRecentlyUsed.get(i)).text.equals(emojiItem.text)) {
                                isFound = true;
                                break;
                            }
                        }

                        // Example: with recents [a,b,c] and count 3, tapping d removes c at index
                        // 2 and inserts d at 0, giving [d,a,b] with the count back at 3.
                        // RecyclerView is told about the removal and the insertion separately.
                        if (!isFound) {
                            //remove the last
                            mRecentlyUsed.remove(totalRecent - 1);
                            mItems.remove(totalRecent - 1);
                            mItemsSetCounts.set(0, totalRecent - 1);
                            notifyItemRemoved(totalRecent - 1);

                            //insert new one
                            mRecentlyUsed.add(0, emojiItem);
                            mItems.add(0, emojiItem);
                            mItemsSetCounts.set(0, totalRecent);
                            notifyItemInserted(0);

                            ArrayList<String> listRecentlyUsed = new ArrayList<>();
                            // Rebuilds the string list from mRecentlyUsed, so the saved order
                            // matches the display after the insert.
                            for (int i = 0; i < mRecentlyUsed.size(); i++) {
                                listRecentlyUsed.add(((EmojiItem) mRecentlyUsed.get(i)).text);
                            }
                            AppPreferences preferences = AppPreferences.defaultPreferences();
                            final Type type = new TypeToken<ArrayList<String>>(){}.getType();
                            preferences.setObject("SymbolRecentlyUsed",listRecentlyUsed,type);
                        }

                        //click function
                        mSymbolKeyboardListener.onItemClick(emojiItem);
                    }
                }
            });

            return holder;
        }
    }

    /**
     * Reads symbols.json into a buffer sized by available(), fills it with one read and decodes it
     * as UTF-8. It returns the "SpecialCharacter" array, or null if any step throws.
     */
    private JSONArray loadAllSymbol() {
        String json = null;
        JSONArray array = null;
        try {
            InputStream is = mContext.getAssets().open("symbols.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

            JSONObject obj = new JSONObject(json);
            array = obj.getJSONArray("SpecialCharacter");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return array;
    }

}
