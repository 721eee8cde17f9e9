/*
 * Backs a sticky-header grid of text statistics for a TextProcessingItem: sum, max, min, average,
 * word count, number count and character count. The constructor builds sectionMap from a persisted
 * recent list plus default rows from a string-array resource. The bind and count methods map each
 * section index to the "recent", "number" or "text" list. Tapping a cell copies its labelled value
 * to the clipboard, moves its key to the front of the recent list, persists that list and
 * refreshes the sections. listRecent is the same list object stored under "recent", so changes to
 * it show in section 0 without rebuilding the map.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter;
import com.google.gson.reflect.TypeToken;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.pastelkeyboard.TextProcessingItem;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TextProcessingDataAdapter extends StickyHeaderGridAdapter {
    private Context mContext;
    private KeyboardThemeColor keyboardThemeColor;
    private int mTotalItems;
    /**
     * Color of cell text, dividers and header background; bgColor is the cell background and
     * header text color, so headers show the two colors swapped.
     */
    int textColor;
    int bgColor;
    private Size mCurrentScreenSizePixel;
    private int mCurrentOrientation;

    /**
     * Maps a section key to its ordered item keys: "recent" plus each key parsed from the default
     * resource. Its size is the section count.
     */
    HashMap<String,List<String>> sectionMap ;
    ArrayList<String> listRecent;
    TextProcessingItem mTextProcessingItem;
    /**
     * True when no item was given or the item has at least one number. It decides whether the
     * number section sits at index 1, before text, or at index 2, after text.
     */
    private boolean isHasNumber;


    public TextProcessingDataAdapter(Context context, KeyboardThemeColor keyboardThemeColor, int total, TextProcessingItem textProcessingItem ) {
        mContext = context;
        mTotalItems = total;
        this.keyboardThemeColor = keyboardThemeColor;
        mTextProcessingItem = textProcessingItem;
        this.isHasNumber = (textProcessingItem == null ||  textProcessingItem.getNumberSize() > 0);
        // When the theme defines neither buddy-bar icon background, the pressed-button colors are
        // used with their text and background roles exchanged. Otherwise the selected buddy-bar
        // icon color is used, with a background derived from the theme.
        if (keyboardThemeColor.getBuddyBarSelectedIconBackgroundColor() == null && keyboardThemeColor.getBuddyBarDeselectedIconBackgroundColor() == null){
            textColor = keyboardThemeColor.getButtonPressedBackgroundColorDrawable().getColor();
            bgColor = keyboardThemeColor.getButtonPressedTextColorDrawable().getColor();
        } else {
            textColor = keyboardThemeColor.getBuddyBarSelectedIconColorDrawable().getColor();
            bgColor = ContactAppAdapter.getSelectedIconBackgroundColorWithTheme(context, keyboardThemeColor);
        }


        AppPreferences preferences = AppPreferences.defaultPreferences();
        // The TypeToken captures the generic ArrayList<String> type that getObject needs to
        // rebuild the stored list; the same type is used when saving on click.
        Type textType = new TypeToken<ArrayList<String>>(){}.getType();
        if (preferences.isContain("KeySuggestionAutoRecentKey")) {
            this.listRecent = (ArrayList<String>) preferences.getObject("KeySuggestionAutoRecentKey", textType);
        } else {
            // With no saved history, an empty growable list is used so that clicks can add to it.
            this.listRecent = new ArrayList<>(0);
        }
        sectionMap = new HashMap<>();
        // Inserted before the defaults, so a resource row also keyed "recent" is skipped and the
        // stored history wins.
        sectionMap.put("recent", this.listRecent);
        List<String> defaultList = Arrays.asList(mContext.getResources().getStringArray(R.array.default_text_suggestion_row));
        for (int i = 0; i < defaultList.size(); i++) {
            // Each resource row has the form "key|item,item,...". A row such as
            // "number|number-sum,number-max" gives key "number" and the list [number-sum,
            // number-max].
            String[] defaultItem = defaultList.get(i).split("\\|");
            String key = defaultItem[0];
            List<String> value = Arrays.asList(defaultItem[1].split(","));
            // The first row for a key wins; later rows with the same key are ignored.
            if (!sectionMap.containsKey(key)){
                sectionMap.put(key,value);
            }
        }

    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.contact_resent_cell_header, parent, false);
        return new MyHeaderViewHolder(view);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_text_processing_item, parent, false);
        return new MyItemViewHolder(view);
    }


    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder holder, final int section) {
        MyHeaderViewHolder vh = (MyHeaderViewHolder) holder;
        vh.labelView.setTextColor(bgColor);
        vh.labelView.setBackgroundColor(textColor);
        // Section 0 is the recent list. The condition below picks the number header at index 1
        // when numbers exist and at index 2 otherwise; any other index gets the text header.
        if (section == 0) {
            String textTitle = mContext.getString(R.string.suggestion_auto_recent);
            vh.labelView.setText(textTitle);
        }  else if (  (section == 1 && isHasNumber) || (section == 2 && !isHasNumber) ) {
            String textTitle = mContext.getString(R.string.suggestion_auto_number);
            vh.labelView.setText(textTitle);
        } else {
            String textTitle = mContext.getString(R.string.suggestion_auto_text);
            vh.labelView.setText(textTitle);
        }
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder holder, final int section, int position) {
        MyItemViewHolder vh = (MyItemViewHolder) holder;
        vh.txtTitle.setTextColor(textColor);
        vh.txtValue.setTextColor(textColor);
        vh.line.setBackgroundColor(textColor);
        vh.layoutText.setBackgroundColor(bgColor);
        if (section == 0) {
            String item = this.listRecent.get(position);
            if (this.listRecent != null){
                convertValue(vh, item);
            }
        }  else if (  (section == 1 && isHasNumber) || (section == 2 && !isHasNumber) ) {
            String item = this.sectionMap.get("number").get(position);
            convertValue(vh, item);
        } else {
            String item = this.sectionMap.get("text").get(position);
            convertValue(vh, item);
        }
    }

    @Override
    public int getSectionCount() {
        // One section per map key. With keys "recent", "number" and "text" this gives 3, which
        // matches the three indices the bind methods handle and the three refreshed on click.
        return this.sectionMap.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        // Must return the size of the same list that onBindItemViewHolder reads for this section,
        // or binding would index past the end of that list.
        if (section == 0){
            return this.sectionMap.get("recent").size();
        } else if (  (section == 1 && isHasNumber) || (section == 2 && !isHasNumber) ) {
            return this.sectionMap.get("number").size();
        } else {
            return this.sectionMap.get("text").size();
        }

    }


    /**
     * Fills one cell from an item key. A known key picks its localized label and the matching
     * statistic from mTextProcessingItem; any other key blanks both texts. Either way, it installs
     * a click listener that captures the key and the formatter.
     */
    public void convertValue(MyItemViewHolder vh, String suggestionRecentKeyUpdate){
        // Allows at most two fraction digits and forces none, so an average of 3.14159 shows as
        // 3.14 and a sum of 12.0 shows as 12.
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        // Created here so the getters below have an object to read when the adapter was built
        // without one; the new object is kept for later binds.
        if (mTextProcessingItem == null) {
            mTextProcessingItem = new TextProcessingItem();
        }
        if (suggestionRecentKeyUpdate.equals("number-sum")){
            vh.txtTitle.setText( mContext.getString(R.string.suggestion_auto_sum ) );
            vh.txtValue.setText(String.valueOf(df.format( mTextProcessingItem.getSum() )));

        } else    if (suggestionRecentKeyUpdate.equals("number-max")){
            vh.txtTitle.setText( mContext.getString(R.string.suggestion_auto_max ) );
            vh.txtValue.setText(String.valueOf(df.format( mTextProcessingItem.getMax() )));

        } else    if (suggestionRecentKeyUpdate.equals("number-min")){
            vh.txtTitle.setText( mContext.getString(R.string.suggestion_auto_min ) );
            vh.txtValue.setText(String.valueOf(df.format( mTextProcessingItem.getMin() )));

        } else    if (suggestionRecentKeyUpdate.equals("number-average")){
            vh.txtTitle.setText( mContext.getString(R.string.suggestion_auto_average ) );
            vh.txtValue.setText(String.valueOf(df.format( mTextProcessingItem.getAverage() )));
        } else    if (suggestionRecentKeyUpdate.equals("text-word_count")){
            vh.txtTitle.setText( mContext.getString(R.string.suggestion_auto_word_count ) );
            vh.txtValue.setText(String.valueOf(df.format( mTextProcessingItem.getWordCount())));

        } else    if (suggestionRecentKeyUpdate.equals("text-number_count")){
            vh.txtTitle.setText( mContext.getString(R.string.suggestion_auto_num_count ) );
            vh.txtValue.setText(String.valueOf(df.format( mTextProcessingItem.getNumberSize() )));

        } else    if (suggestionRecentKeyUpdate.equals("text-character_count")){
            vh.txtTitle.setText( mContext.getString(R.string.suggestion_auto_char_count ) );
            vh.txtValue.setText(String.valueOf(df.format( mTextProcessingItem.getCharCount() )));
        } else {
            vh.txtTitle.setText( ""  );
            vh.txtValue.setText( ""  );
        }

        // Each bind sets a new listener on the recycled view, so a tap acts on the key bound last.
        vh.layoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copied text is the same label and formatted value the cell shows, joined by
                // ": ".
                if (suggestionRecentKeyUpdate.equals("number-sum")){
                    Utils.copyTextToClipboard(mContext, mContext.getString(R.string.suggestion_auto_sum ) + ": "+String.valueOf(df.format( mTextProcessingItem.getSum() )));
                    Toast.makeText(mContext, "Copied.", Toast.LENGTH_SHORT).show();
                } else    if (suggestionRecentKeyUpdate.equals("number-max")){
                    Utils.copyTextToClipboard(mContext, mContext.getString(R.string.suggestion_auto_max ) + ": "+ String.valueOf(df.format( mTextProcessingItem.getMax() )));
                    Toast.makeText(mContext, "Copied.", Toast.LENGTH_SHORT).show();
                } else    if (suggestionRecentKeyUpdate.equals("number-min")){
                    Utils.copyTextToClipboard(mContext, mContext.getString(R.string.suggestion_auto_min ) + ": "+String.valueOf(df.format( mTextProcessingItem.getMin() )));
                    Toast.makeText(mContext, "Copied.", Toast.LENGTH_SHORT).show();
                } else    if (suggestionRecentKeyUpdate.equals("number-average")){
                    Utils.copyTextToClipboard(mContext, mContext.getString(R.string.suggestion_auto_average ) + ": "+String.valueOf(df.format( mTextProcessingItem.getAverage() )));
                    Toast.makeText(mContext, "Copied.", Toast.LENGTH_SHORT).show();
                } else    if (suggestionRecentKeyUpdate.equals("text-word_count")){
                    Utils.copyTextToClipboard(mContext, mContext.getString(R.string.suggestion_auto_word_count ) + ": "+String.valueOf(df.format( mTextProcessingItem.getWordCount() )));
                    Toast.makeText(mContext, "Copied.", Toast.LENGTH_SHORT).show();
                } else    if (suggestionRecentKeyUpdate.equals("text-number_count")){
                    Utils.copyTextToClipboard(mContext, mContext.getString(R.string.suggestion_auto_num_count ) + ": "+String.valueOf(df.format( mTextProcessingItem.getNumberSize() )));
                    Toast.makeText(mContext, "Copied.", Toast.LENGTH_SHORT).show();
                } else    if (suggestionRecentKeyUpdate.equals("text-character_count")){
                    Utils.copyTextToClipboard(mContext, mContext.getString(R.string.suggestion_auto_char_count ) + ": "+String.valueOf(df.format( mTextProcessingItem.getCharCount() )));
                    Toast.makeText(mContext, "Copied.", Toast.LENGTH_SHORT).show();
                }
                // Keeps the recent list most-recent-first. A new key is inserted at index 0; an
                // existing key is removed and reinserted at index 0. Keys with no known label are
                // recorded as well.
                if ( !(listRecent.contains(suggestionRecentKeyUpdate))){
                    listRecent.add(0, suggestionRecentKeyUpdate);
                } else{
                    for (int i = 0; i < listRecent.size(); i++) {
                        String itemKey = listRecent.get(i);
                        if(itemKey.equals(suggestionRecentKeyUpdate)){
                            listRecent.remove(i);
                            listRecent.add(0, suggestionRecentKeyUpdate);
                        }
                    }
                }
                // Caps the history at four entries by dropping the last, oldest one. Example:
                // tapping e with [a,b,c,d] gives [e,a,b,c,d] and then [e,a,b,c].
                if (listRecent.size() > 4){
                    listRecent.remove(listRecent.size()-1);
                }

                AppPreferences preferences = AppPreferences.defaultPreferences();
                Type textType = new TypeToken<ArrayList<String>>(){}.getType();
                // Saved under the key the constructor reads, so the next adapter starts with this
                // order.
                preferences.setObject("KeySuggestionAutoRecentKey", listRecent, textType);

                // Sections 0, 1 and 2 are refreshed, so the recent section shows its new order and
                // the other sections rebind.
                notifySectionDataSetChanged(0);
                notifySectionDataSetChanged(1);
                notifySectionDataSetChanged(2);
            }
        });

    }


    // ******** View Holders **************************************************


    public static class MyHeaderViewHolder extends HeaderViewHolder {
        TextView labelView;

        MyHeaderViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.label);
        }

    }

    public static class MyItemViewHolder extends ItemViewHolder {
        TextView txtTitle;
        TextView txtValue;
        View line;
        LinearLayout layoutText;

        public MyItemViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtValue = itemView.findViewById(R.id.txtValue);
            layoutText = itemView.findViewById(R.id.layoutText);
            line = itemView.findViewById(R.id.line);

        }

    }


}
