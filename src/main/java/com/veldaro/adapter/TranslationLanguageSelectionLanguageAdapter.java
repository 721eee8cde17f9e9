/*
 * Binds one row per entry of a JSON language array, showing the entry's "name". The row whose
 * "language" code equals the code given to setSelectedLanguageCode gets a visible check icon and
 * swapped colours. Colours come from the theme passed to setKeyboardTheme, falling back to the
 * button background and text colours when the theme has no default colour. Both setters must be
 * called before the first bind, since both values are dereferenced there.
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

import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelkeyboard.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslationLanguageSelectionLanguageAdapter extends RecyclerView.Adapter<TranslationLanguageSelectionLanguageAdapter.ItemViewHolder> {
    Context mContext;
    JSONArray mItemList;
    int mCurrentFontId;
    String mSelectedLanguageCode;
    KeyboardThemeColor keyboardTheme;

    public void setSelectedLanguageCode(String mCurrentLanguageCode) {
        this.mSelectedLanguageCode = mCurrentLanguageCode;
    }

    public void setKeyboardTheme(KeyboardThemeColor keyboardTheme) {
        this.keyboardTheme = keyboardTheme;
    }

    /**
     * The array is held by reference, so changes to it show up the next time rows are bound.
     */
    public TranslationLanguageSelectionLanguageAdapter(Context context, JSONArray list) {
        this.mContext = context;
        mItemList = list;
    }


    @Override
    public int getItemCount() {
        return mItemList.length();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_translation_selection_langugage_list, parent, false);
        ItemViewHolder vh = new ItemViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {

        String languageName = "";
        String languageCode = "";
        try {
            // If the entry lacks either key, the JSONException is swallowed, the strings keep
            // their initial values, and the row is still bound.
            JSONObject object = mItemList.getJSONObject(position);
            languageName = object.getString("name");
            languageCode = object.getString("language");
        } catch (JSONException e) {

        }

        int checkImageTintColor;
        int textDefaultColor;
        // textDefaultColor ends up as a background-type colour and checkImageTintColor as a
        // text-type colour; an unselected row uses them in that order, background then text.
        if(keyboardTheme.getDefaultColor() == null){
            textDefaultColor = keyboardTheme.getButtonBackgroundColorDrawable().getColor();
            checkImageTintColor = keyboardTheme.getButtonTextColorDrawable().getColor();
        }else{
            textDefaultColor = keyboardTheme.getDefaultColorDrawable().getColor();
            checkImageTintColor = keyboardTheme.getDefaultTextColorDrawable().getColor();
        }

        // The selected row swaps text and background colours
        if (mSelectedLanguageCode.equals(languageCode)) {
            holder.imageViewChecked.setVisibility(View.VISIBLE);
            holder.textViewTitle.setTextColor(textDefaultColor);
            holder.layoutBackground.setBackgroundColor(checkImageTintColor);
        } else {
            holder.imageViewChecked.setVisibility(View.GONE);
            holder.textViewTitle.setTextColor(checkImageTintColor);
            holder.layoutBackground.setBackgroundColor(textDefaultColor);
        }

        // The check icon takes the selected row's text colour, so it matches the title on the
        // swapped background. It is tinted on every bind, even when hidden.
        holder.imageViewChecked.getDrawable().setTint(textDefaultColor);
        holder.textViewTitle.setText(languageName);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView textViewTitle;
        ConstraintLayout layoutBackground;
        ImageView imageViewChecked;

        public ItemViewHolder(View v) {
            super(v);
            textViewTitle = (TextView) v.findViewById(R.id.textview_title);
            layoutBackground = (ConstraintLayout) v.findViewById(R.id.layout_background);
            imageViewChecked = (ImageView) v.findViewById(R.id.imageview_check);

        }
    }


}
