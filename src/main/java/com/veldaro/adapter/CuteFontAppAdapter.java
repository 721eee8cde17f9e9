/*
 * Binds cute-font entries, JSON objects with "ID" and "Name", into rows that show each name
 * rewritten in its own font. The selected font gets inverted colors and a check mark, and a lock
 * appears on fonts outside the free list when no subscription is active. The font detail used for
 * each name comes from mCuteFontDetails, keyed by the ID as a string, and the most recent lookup
 * is cached in mCurrentFontId and mCurrentFontDetail. keyboardTheme must be set before binding.
 * Otherwise reading it throws, the catch block prints the error and the row keeps its previous
 * content.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.StoreManager;
import com.veldaro.manager.UnicodeFontManger;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CuteFontAppAdapter extends RecyclerView.Adapter<CuteFontAppAdapter.ItemViewHolder> {

    // Adapter's data source
    ArrayList<JSONObject> mCuteFontItems;
    JSONObject mCuteFontDetails;
    JSONObject mCurrentFontDetail;
    /**
     * Starts at 0, so the first non-zero font bound always triggers a detail lookup.
     */
    int mCurrentFontId;
    int mSelectedFontId;
    Context mContext;
    KeyboardThemeColor keyboardTheme;
    /**
     * Font IDs from a resource array that can be used without a subscription.
     */
    List<Integer> availableFontFreeVersion;

    /**
     * Does not notify the adapter; the caller must refresh for the change to appear.
     */
    public void setSelectedFontId(int selectedFontId) {
        mSelectedFontId = selectedFontId;
    }

    public void setCuteFontItems(ArrayList<JSONObject> cuteFontItems) {
        mCuteFontItems = cuteFontItems;
    }

    public void setKeyboardTheme(KeyboardThemeColor keyboardTheme) {
        this.keyboardTheme = keyboardTheme;
    }

    public CuteFontAppAdapter(Context context, ArrayList<JSONObject> cuteFontItemsList, JSONObject cuteFontDetails) {
        mContext = context;
        mCuteFontItems = cuteFontItemsList;
        mCuteFontDetails = cuteFontDetails;

        availableFontFreeVersion = new ArrayList<>(0);
        // The int[] is copied into a List<Integer> so that contains can test a boxed font ID.
        int[] availableFontID = context.getResources().getIntArray(R.array.available_cute_font_free_version);
        for (int i = 0; i < availableFontID.length; i++) {
            availableFontFreeVersion.add(availableFontID[i]);
        }
    }


    @Override
    public int getItemCount() {
        return mCuteFontItems.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_cutefont_item, parent, false);

        ItemViewHolder holder = new ItemViewHolder(v);

        return holder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        try {
            JSONObject cuteFont = mCuteFontItems.get(position);
            int fontId = cuteFont.getInt("ID");

            boolean isAvailable = true;

            // With an active subscription every font counts as available.
            if (!StoreManager.isUserSubscriptionActive()) {
                isAvailable = availableFontFreeVersion.contains(fontId);
            }


            int backgroundColor = 0, textColor = 0;
            // A theme with a default color uses the default background and text pair; otherwise it
            // uses the button pair.
            if (keyboardTheme.getDefaultColor() == null) {
                backgroundColor = keyboardTheme.getButtonBackgroundColorDrawable().getColor();
                textColor = keyboardTheme.getButtonTextColorDrawable().getColor();
            } else {
                backgroundColor = keyboardTheme.getDefaultColorDrawable().getColor();
                textColor = keyboardTheme.getDefaultTextColorDrawable().getColor();
            }


            // The selected row swaps the two colors. When the selected font is locked, the lock is
            // shown and the check mark is hidden.
            if (mSelectedFontId == fontId) {
                holder.imageViewChecked.setVisibility(View.VISIBLE);
                holder.textViewTitle.setTextColor(backgroundColor);
                holder.layoutBackground.setBackgroundColor(textColor);

                if (isAvailable) {
                    holder.imageViewLock.setVisibility(View.GONE);
                } else {
                    holder.imageViewLock.setVisibility(View.VISIBLE);
                    holder.imageViewChecked.setVisibility(View.GONE);
                }


            } else {

                if (isAvailable) {
                    holder.imageViewLock.setVisibility(View.GONE);
                } else {
                    holder.imageViewLock.setVisibility(View.VISIBLE);
                }

                holder.imageViewChecked.setVisibility(View.GONE);
                holder.textViewTitle.setTextColor(textColor);
                holder.layoutBackground.setBackgroundColor(backgroundColor);
            }

            holder.imageViewChecked.getDrawable().setTint(backgroundColor);
            // The lock tint follows the row state so it contrasts with the row background:
            // backgroundColor on a selected row, textColor otherwise.
            holder.imageViewLock.getDrawable().setTint(mSelectedFontId == fontId ? backgroundColor : textColor);

            String fontName = cuteFont.getString("Name");


            // Font ID 0 shows its name unchanged and needs no detail entry.
            if (fontId == 0) {
                holder.imageview_new.setVisibility(View.GONE);
            } else {
                // Consecutive binds of the same ID reuse the cached detail. A missing key makes
                // getJSONObject throw, and the title is then left unset.
                if (mCurrentFontId != cuteFont.getInt("ID")) {
                    mCurrentFontDetail = mCuteFontDetails.getJSONObject(String.valueOf(cuteFont.getInt("ID")));
                    mCurrentFontId = cuteFont.getInt("ID");
                }

                fontName = UnicodeFontManger.replaceTextWithFont(fontName, mCurrentFontDetail);

                boolean isNewFont = AppPreferences.defaultPreferences().getBoolean("StatusNewFont", true);
                // The new badge is hidden in both branches, so it never shows.
                holder.imageview_new.setVisibility(View.GONE);
            }

            holder.textViewTitle.setText(fontName);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView textViewTitle;
        ImageView imageview_new;
        ImageView imageViewLock;
        ImageView imageViewChecked;
        View divider;
        ConstraintLayout layoutBackground;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageview_new = (ImageView) itemView.findViewById(R.id.imageview_new);
            imageViewLock = (ImageView) itemView.findViewById(R.id.imageview_lock);
            textViewTitle = (TextView) itemView.findViewById(R.id.textview_title);
            divider = (View) itemView.findViewById(R.id.divider_bottom);
            layoutBackground = (ConstraintLayout) itemView.findViewById(R.id.layout_background);
            imageViewChecked = (ImageView) itemView.findViewById(R.id.imageview_check);

            // The lock starts hidden, and onBindViewHolder sets its visibility again on every
            // bind.
            imageViewLock.setVisibility(View.GONE);
        }
    }
}
