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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EmojiListAdapter  extends RecyclerView.Adapter<EmojiListAdapter.ViewHolder> {
    protected Context mContext;
    protected KeyboardThemeColor mCurrentTheme;
    protected EmojiAdapterListener mEmojiKeybaordListener;
    protected List<EmojiItem> mItems;
    protected List<Integer> mItemsSetCounts;
    protected List<EmojiItem> mRecentlyUsed;

    public interface EmojiAdapterListener {
        void emojiItemClick(EmojiItem emojiItem);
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

        // View type 0 is a section header, built in code as a 40dp-wide centered TextView rather
        // than inflated.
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
                int position = recyclerView.getChildAdapterPosition(v);

                EmojiItem emojiItem = mItems.get(position);


                // size of the recently used section at the start of the list
                int recentEmojiEnd = mItemsSetCounts.get(0);

                // Only emojis picked outside the recent section are promoted. Picks inside it, and
                // the item at index recentEmojiEnd, leave the order unchanged.
                if (position > recentEmojiEnd) {

                    boolean exist = false;
                    for (int i = 0; i < mRecentlyUsed.size(); i++) {

                        EmojiItem item = mRecentlyUsed.get(i);
                        // Matching is by text, so an emoji already among the recents is never
                        // added twice.
                        if (item.text.equals(emojiItem.text)) {
                            exist = true;
                            break;
                        }
                    }

                    if (!exist) {
                        // The oldest recent entry, at the end of the section, is removed at the
                        // same index from mRecentlyUsed and mItems, so both lists must line up
                        // from index 0. With 20 recents, index 19 goes and the count drops to 19.
                        int newRecentItemSetCount = recentEmojiEnd - 1;

                        mRecentlyUsed.remove(newRecentItemSetCount);
                        mItems.remove(newRecentItemSetCount);
                        mItemsSetCounts.set(0, newRecentItemSetCount);
                        // The removal is announced before the insert so RecyclerView sees
                        // positions that match each step.
                        notifyItemRemoved(newRecentItemSetCount);

                        // Inserting at index 0 brings the count back to 20, so the section keeps a
                        // fixed size.
                        newRecentItemSetCount = recentEmojiEnd;
                        mRecentlyUsed.add(0, emojiItem);
                        mItems.add(0, emojiItem);
                        mItemsSetCounts.set(0, newRecentItemSetCount);
                        notifyItemInserted(0);


                        // Only the texts are saved, as a string list under "EmojiRecentlyUsed".
                        Type type = new TypeToken<ArrayList<String>>(){}.getType();
                        ArrayList recents = new ArrayList();
                        for (int i = 0; i < mRecentlyUsed.size(); i++) {
                            recents.add(mRecentlyUsed.get(i).text);
                        }
                        AppPreferences.defaultPreferences().setObject("EmojiRecentlyUsed", recents, type);

                    }
                }
                // The listener hears every click, whether or not the recents changed.
                mEmojiKeybaordListener.emojiItemClick(emojiItem);
            }
        });

        return vh;

    }

    @Override
    public void onBindViewHolder(EmojiListAdapter.ViewHolder holder, int position) {
        boolean isHeader = this.isHeader(position);
        // Headers get no text or color here.
        if (isHeader) {
            return;
        }

        EmojiItem emojiItem = mItems.get(position);
        holder.textViewContent.setText(emojiItem.text);

        int emojiColor;
        // If the theme has neither buddy-bar side color, emojis use the pressed-button text color.
        if (mCurrentTheme.getBuddyBarSideIconColor() == null && mCurrentTheme.getBuddyBarSideIconBackgroundColor() == null)
            emojiColor = mCurrentTheme.getButtonPressedTextColorDrawable().getColor();
        else
            emojiColor = mCurrentTheme.getBuddyBarSideIconColorDrawable().getColor();
        holder.textViewContent.setTextColor(emojiColor);
    }

    @Override
    public int getItemViewType(int position) {
        EmojiItem emojiItem = mItems.get(position);
        return emojiItem.itemType;
    }
    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public boolean isHeader(int position) {
        EmojiItem emojiItem = mItems.get(position);
        boolean isHeader = emojiItem.itemType == 0;
        return isHeader;
    }

}
