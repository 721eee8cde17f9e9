/*
 * Binds one row per entry of a JSON language array, reading "name" and "language" from each entry
 * and showing a check icon only on the row whose code equals the selected code. Unlike the
 * language adapter, the background colour does not change with selection and the title colour is
 * left as inflated; only the icon's visibility differs between rows. setSelectedLanguageCode and
 * setKeyboardTheme must both be called before rows are bound.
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

public class TranslationLanguageSelectionRecentlyAdapter extends RecyclerView.Adapter<TranslationLanguageSelectionRecentlyAdapter.ItemViewHolder> {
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

    public TranslationLanguageSelectionRecentlyAdapter(Context context, JSONArray list) {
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
            // A missing key leaves the strings at their initial values; the exception is swallowed
            // and the row is still bound.
            JSONObject object = mItemList.getJSONObject(position);
            languageName = object.getString("name");
            languageCode = object.getString("language");
        } catch (JSONException e) {

        }

        int textDefaultColor;
        int checkImageTintColor;
        // When the theme has no default colour, the button colours are used instead: the
        // background from the button background and the icon tint from the button text colour.
        if( keyboardTheme.getDefaultColor() == null ){
            textDefaultColor = keyboardTheme.getButtonBackgroundColorDrawable().getColor();
            checkImageTintColor = keyboardTheme.getButtonTextColorDrawable().getColor();
        }else{
            textDefaultColor = keyboardTheme.getDefaultColorDrawable().getColor();
            checkImageTintColor = keyboardTheme.getDefaultTextColorDrawable().getColor();
        }

        if (mSelectedLanguageCode.equals(languageCode)) {
            holder.imageViewChecked.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewChecked.setVisibility(View.GONE);
        }
        // Background and icon tint are set on every bind regardless of selection, so a recycled
        // row carries no colour from its earlier position.
        holder.layoutBackground.setBackgroundColor(textDefaultColor);
        holder.imageViewChecked.getDrawable().setTint(checkImageTintColor);
        holder.textViewTitle.setText(languageName);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView textViewTitle;
        ConstraintLayout layoutBackground;
        ImageView imageViewChecked;
        View divider;

        public ItemViewHolder(View v) {
            super(v);
            textViewTitle = (TextView) v.findViewById(R.id.textview_title);
            divider = (View) v.findViewById(R.id.divider_bottom);
            layoutBackground = (ConstraintLayout) v.findViewById(R.id.layout_background);
            imageViewChecked = (ImageView) v.findViewById(R.id.imageview_check);
        }
    }


}
