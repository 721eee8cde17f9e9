/*
 * Builds the emoji keyboard's scrolling list from the "Emoji" array of the emoji.json asset plus a
 * recently used block kept in preferences as a list of strings. The constructor flattens
 * everything into mItems, one EmojiItem per row with type 0 for a header and 1 for an emoji, and
 * records each block's size in mItemsSetCounts. RecyclerView then reads rows through
 * getItemViewType, onCreateViewHolder and onBindViewHolder. Each emoji row's click handler may
 * move the picked emoji to the front of the recent block, drop the last recent one, save the
 * block, and then report the emoji to the listener set with setEmojiAdapterListener.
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
import com.veldaro.pastelkeyboard.EmojiSectionHeader;
import com.veldaro.pastelkeyboard.R;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmojiListAdapter  extends RecyclerView.Adapter<EmojiListAdapter.ViewHolder> {
    protected Context mContext;
    protected KeyboardThemeColor mCurrentTheme;
    /**
     * Receives every clicked emoji, whether it came from the recent block or a section.
     */
    protected EmojiAdapterListener mEmojiKeybaordListener;
    protected List<EmojiItem> mItems;
    /**
     * Block sizes in list order: index 0 is the recent block, which has no header, and index k is
     * the section after the k-th header.
     */
    protected List<Integer> mItemsSetCounts;
    /**
     * Holds the same EmojiItem objects as the first mItems entries, in the same order, so index i
     * here is index i in mItems; the click handler keeps both in step.
     */
    protected List<EmojiItem> mRecentlyUsed;
    /**
     * Number of section headers in mItems.
     */
    protected int mTotalHeader;

    public interface EmojiAdapterListener {
        void emojiItemClick(EmojiItem emojiItem);
    }

    /**
     * For subclasses that fill the lists themselves.
     */
    public EmojiListAdapter() {
    }

    /**
     * Emojis come from the "Emoji" array in emoji.json, laid out like symbols.json: element 0
     * seeds the recently used block at the top, and each later element adds a section header
     * (type 0) before its emojis. Entry 0 of mItemsSetCounts is the size of the recent block.
     * The skin tone set is not applied; emojis are shown as listed.
     */
    public EmojiListAdapter(Context context, int skintone_set, KeyboardThemeColor theme) {
        mContext = context;
        mCurrentTheme = theme;
        mItems = new ArrayList<>();
        mItemsSetCounts = new ArrayList<>();
        mRecentlyUsed = new ArrayList<>();

        JSONArray emojiData = loadAllEmoji();
        if (emojiData == null) {
            emojiData = new JSONArray();
        }

        AppPreferences preferences = AppPreferences.defaultPreferences();
        Type type = new TypeToken<ArrayList<String>>(){}.getType();
        ArrayList<String> listRecentlyUsed;
        // Only when nothing is stored yet: the recent list is seeded from every key of element 0
        // and saved, so later runs read the stored list instead.
        if (preferences.isObjectNull("EmojiRecentlyUsed")) {
            listRecentlyUsed = new ArrayList<>();
            try {
                if (emojiData.length() > 0) {
                    JSONObject emojiGroup = emojiData.getJSONObject(0);
                    Iterator<String> iter = emojiGroup.keys();
                    while (iter.hasNext()) {
                        JSONArray emojiGroupArray = emojiGroup.getJSONArray(iter.next());
                        for (int j = 0; j < emojiGroupArray.length(); j++) {
                            listRecentlyUsed.add(emojiGroupArray.getString(j));
                        }
                    }
                }
            } catch (Exception e) {
                // If element 0 is malformed, the strings collected before the error are kept, and
                // that partial list is still saved.
                e.printStackTrace();
            }
            preferences.setObject("EmojiRecentlyUsed", listRecentlyUsed, type);
        } else {
            listRecentlyUsed = (ArrayList<String>) preferences.getObject("EmojiRecentlyUsed", type);
        }

        // The recent block goes in first and without a header, so its emojis occupy indices 0 to
        // size-1.
        mItemsSetCounts.add(listRecentlyUsed.size());
        for (int i = 0; i < listRecentlyUsed.size(); i++) {
            EmojiItem recentlyUsedItem = new EmojiItem(1, listRecentlyUsed.get(i));
            mItems.add(recentlyUsedItem);
            mRecentlyUsed.add(recentlyUsedItem);
        }

        // Each key of every later element becomes one section: an empty header row and then its
        // emojis. For example, keys with 5 and 8 emojis after a recent block of 3 give headers at
        // 3 and 9 and set counts [3, 5, 8].
        for (int i = 1; i < emojiData.length(); i++) {
            try {
                JSONObject emojiGroup = emojiData.getJSONObject(i);
                Iterator<String> iter = emojiGroup.keys();
                while (iter.hasNext()) {
                    JSONArray emojiGroupArray = emojiGroup.getJSONArray(iter.next());
                    mItems.add(new EmojiItem(0, ""));
                    mTotalHeader++;
                    mItemsSetCounts.add(emojiGroupArray.length());
                    for (int j = 0; j < emojiGroupArray.length(); j++) {
                        mItems.add(new EmojiItem(1, emojiGroupArray.getString(j)));
                    }
                }
            } catch (Exception e) {
                // A failing element is skipped, but sections already added from it before the
                // error stay in the list.
                e.printStackTrace();
            }
        }
    }

    public void setEmojiAdapterListener(EmojiAdapterListener listener) {
        mEmojiKeybaordListener = listener;
    }

    /**
     * Item count of each set, the recently used block first. Headers are not counted.
     */
    public List<Integer> getItemsSetCounts() {
        return mItemsSetCounts;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewContent;
        public View rootView;
        public ViewHolder(View itemView) {
            super(itemView);
            textViewContent = (TextView) itemView.findViewById(R.id.textview_emoji_item);
            rootView = itemView.findViewById(R.id.view_root);
        }
    }

    @Override
    public EmojiListAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int itemType) {

        // Header rows are built in code rather than inflated, and they are never bound with
        // content.
        if (itemType == 0) {
            // section header: fixed width, centered text
            int width = Utils.dpToPixel(mContext, 40);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 0;
            lp.topMargin = 0;

            TextView textView = new TextView(mContext);
            textView.setLayoutParams(lp);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            return new EmojiSectionHeader(textView);
        }

        View v = (View) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_emoji_item, null);
        ViewHolder vh = new ViewHolder(v);

        vh.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecyclerView recyclerView = (RecyclerView) parent;
                // The position is looked up at click time rather than captured when binding, so it
                // stays correct after rows shift; it is NO_POSITION while the row is not attached
                // to an adapter position.
                int position = recyclerView.getChildAdapterPosition(v);
                if (position == RecyclerView.NO_POSITION) return;

                EmojiItem emojiItem = mItems.get(position);


                // size of the recently used section at the start of the list
                int recentEmojiEnd = mItemsSetCounts.get(0);

                // Indices below recentEmojiEnd are the recent block and recentEmojiEnd itself is
                // the first header, so only later rows can change the recents; clicking a recent
                // emoji leaves their order unchanged.
                if (position > recentEmojiEnd) {

                    boolean exist = false;
                    for (int i = 0; i < mRecentlyUsed.size(); i++) {

                        EmojiItem item = mRecentlyUsed.get(i);
                        if (item.text.equals(emojiItem.text)) {
                            exist = true;
                            break;
                        }
                    }

                    if (!exist) {
                        // The block keeps its size: the last recent item goes and the clicked one
                        // is put in front. With 3 recents and a click on position 5, index 2 is
                        // removed, the count drops to 2, the emoji is inserted at 0 and the count
                        // returns to 3.
                        int newRecentItemSetCount = recentEmojiEnd - 1;

                        mRecentlyUsed.remove(newRecentItemSetCount);
                        mItems.remove(newRecentItemSetCount);
                        mItemsSetCounts.set(0, newRecentItemSetCount);
                        notifyItemRemoved(newRecentItemSetCount);

                        newRecentItemSetCount = recentEmojiEnd;
                        mRecentlyUsed.add(0, emojiItem);
                        mItems.add(0, emojiItem);
                        mItemsSetCounts.set(0, newRecentItemSetCount);
                        notifyItemInserted(0);


                        // Saves the texts newest first under the same key the constructor reads,
                        // so the new order survives a restart.
                        Type type = new TypeToken<ArrayList<String>>(){}.getType();
                        ArrayList recents = new ArrayList();
                        for (int i = 0; i < mRecentlyUsed.size(); i++) {
                            recents.add(mRecentlyUsed.get(i).text);
                        }
                        AppPreferences.defaultPreferences().setObject("EmojiRecentlyUsed", recents, type);

                    }
                }
                // Called only after any recents update, so the listener sees the list already
                // reordered.
                mEmojiKeybaordListener.emojiItemClick(emojiItem);
            }
        });

        return vh;

    }

    @Override
    public void onBindViewHolder(EmojiListAdapter.ViewHolder holder, int position) {
        boolean isHeader = this.isHeader(position);
        if (isHeader) {
            return;
        }

        EmojiItem emojiItem = mItems.get(position);
        holder.textViewContent.setText(emojiItem.text);

        int emojiColor;
        // When the theme defines neither buddy-bar icon color nor its background, emojis use the
        // pressed button text color; otherwise they use the buddy-bar icon color.
        if (mCurrentTheme.getBuddyBarSideIconColor() == null && mCurrentTheme.getBuddyBarSideIconBackgroundColor() == null)
            emojiColor = mCurrentTheme.getButtonPressedTextColorDrawable().getColor();
        else
            emojiColor = mCurrentTheme.getBuddyBarSideIconColorDrawable().getColor();
        holder.textViewContent.setTextColor(emojiColor);
    }

    @Override
    public int getItemViewType(int position) {
        EmojiItem emojiItem = mItems.get(position);
        // Returns 0 for headers and 1 for emojis, which is what onCreateViewHolder switches on.
        return emojiItem.itemType;
    }
    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public boolean isHeader(int position) {
        EmojiItem emojiItem = mItems.get(position);
        return emojiItem.itemType == 0;
    }

    private JSONArray loadAllEmoji() {
        JSONArray array = null;
        try {
            InputStream is = mContext.getAssets().open("emoji.json");
            // The size reported by available() is taken as the whole file, and a single read fills
            // the buffer.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            JSONObject obj = new JSONObject(new String(buffer, "UTF-8"));
            array = obj.getJSONArray("Emoji");
        } catch (Exception e) {
            // Any failure returns null, and the constructor then uses an empty array, leaving only
            // the recent block.
            e.printStackTrace();
        }
        return array;
    }

}
