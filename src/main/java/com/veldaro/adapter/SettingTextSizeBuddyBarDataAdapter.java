/*
 * Shows text settings as list rows, either a text-size slider or a bold switch, built from a list
 * of maps. Each map carries "Title" and "KeyPreference", and bold rows also carry "Default".
 * Binding first colors the whole row from the title and cell colors given to the constructor. It
 * then picks the layout by matching the title against localized strings and wires the control to
 * write straight to AppPreferences under the row's key. A row whose title matches neither string
 * is colored, but neither layout's visibility is changed.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.helper.CustomSeekBar;
import com.veldaro.manager.AppPreferences;
import com.veldaro.pastelkeyboard.KeyboardApp;
import com.veldaro.pastelkeyboard.R;

import java.util.HashMap;
import java.util.List;

public class SettingTextSizeBuddyBarDataAdapter extends RecyclerView.Adapter{

    /**
     * Raw maps; values are cast to String or Boolean when a row is bound.
     */
    private List<HashMap> mListSettingMenu;
    private Context mContext;
    private String mParentTag;
    private ColorDrawable titleColor;
    private int cellBackgroundColor;
    private ColorDrawable detailValueAlphaColor;
    private KeyboardApp.KeyboardAppListener mKeyboardAppListener;

    public SettingTextSizeBuddyBarDataAdapter(Context context, List<HashMap> listSettingMenu, String mParentTag, ColorDrawable titleColor, int cellBackgroundColor, KeyboardApp.KeyboardAppListener keyboardAppListener) {
        this.mListSettingMenu = listSettingMenu;
        this.mContext = context;
        this.mParentTag = mParentTag;
        this.titleColor = titleColor;
        this.cellBackgroundColor = cellBackgroundColor;
        // A new ColorDrawable is built so that setAlpha does not change titleColor; 170 of 255
        // makes the copy about two thirds opaque.
        this.detailValueAlphaColor = new ColorDrawable(titleColor.getColor());
        this.detailValueAlphaColor.setAlpha(170);
        this.mKeyboardAppListener = keyboardAppListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_setting_text_size,parent,false);
        return new TextSizeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        String title = (String)mListSettingMenu.get(position).get("Title");
        int color = mContext.getResources().getColor(R.color.colorAccent);
        int titleColorInt = titleColor.getColor();
        int defaultColor = mContext.getResources().getColor(R.color.control_secondary);
        // ColorStateList takes the first entry that matches, so order matters. A disabled switch
        // gets control_secondary even when checked, an enabled checked one gets the title color,
        // and an enabled unchecked one falls through to colorAccent.
        int[][] state = new int[][] {
                new int[] { -android.R.attr.state_enabled}, // disabled
                new int[] { android.R.attr.state_checked}, // checked
                new int[] { }  // enabled
        };
        int[] colors = new int[] {
                defaultColor,
                titleColorInt,
                color
        };
        ColorStateList testList = new ColorStateList(state,colors);

        TextSizeViewHolder textSizeViewHolder = (TextSizeViewHolder)holder;

        setTextSizeViewHolderColor(textSizeViewHolder,testList);

        String keyPreference = (String)mListSettingMenu.get(position).get("KeyPreference");

        // The layout is chosen by comparing the title with localized string resources, so the map
        // titles must come from the same strings.
        if(title.equals(mContext.getString(R.string.text_text_size)))
        {
            setTextSizeLayoutViewHolder(textSizeViewHolder,keyPreference);
        }
        else if(title.equals(mContext.getString(R.string.text_bold)))
        {
            // "Default" must hold a Boolean; it is unboxed into the boolean parameter, so a null
            // value would throw.
            setTextBoldLayoutViewHolder(textSizeViewHolder,keyPreference, (Boolean)mListSettingMenu.get(position).get("Default"));
        }

    }

    @Override
    public int getItemCount() {
        return mListSettingMenu.size();
    }

    public class TextSizeViewHolder extends RecyclerView.ViewHolder
    {
        ConstraintLayout textSizeLayout;
        ConstraintLayout textBoldLayout;
        ConstraintLayout seekBarLayout;
        LinearLayout sizePreviewLayout;
        CustomSeekBar textSizeSeekBar;
        Switch boldSwitch;
        TextView textSizeText;
        TextView textSizeDescribeText;
        TextView textSmall;
        TextView textBig;

        public TextSizeViewHolder(@NonNull View itemView) {
            super(itemView);
            textSizeLayout = itemView.findViewById(R.id.textsize_layout);
            textBoldLayout = itemView.findViewById(R.id.textbold_layout);
            seekBarLayout = itemView.findViewById(R.id.layout_seekbar);
            sizePreviewLayout = itemView.findViewById(R.id.layout_size_preview);
            textSizeSeekBar = itemView.findViewById(R.id.textsize_seekbar);
            boldSwitch = itemView.findViewById(R.id.bold_switch);
            textSizeText = itemView.findViewById(R.id.text_textsize);
            textSizeDescribeText = itemView.findViewById(R.id.text_textsize_describe);
            textSmall = itemView.findViewById(R.id.text_small);
            textBig = itemView.findViewById(R.id.text_big);
        }
    }

    /**
     * Both layouts are colored on every bind, whichever one ends up visible.
     */
    private void setTextSizeViewHolderColor(TextSizeViewHolder textSizeViewHolder,ColorStateList colorStateList)
    {
        textSizeViewHolder.seekBarLayout.setBackgroundColor(cellBackgroundColor);
        textSizeViewHolder.textBoldLayout.setBackgroundColor(cellBackgroundColor);
        textSizeViewHolder.sizePreviewLayout.setBackgroundColor(cellBackgroundColor);
        textSizeViewHolder.textSizeText.setTextColor(titleColor.getColor());
        textSizeViewHolder.textSizeDescribeText.setTextColor(titleColor.getColor());
        textSizeViewHolder.textSmall.setTextColor(titleColor.getColor());
        textSizeViewHolder.textBig.setTextColor(titleColor.getColor());
        textSizeViewHolder.boldSwitch.setTextColor(titleColor.getColor());
        textSizeViewHolder.boldSwitch.getThumbDrawable().setTintList(colorStateList);
        textSizeViewHolder.boldSwitch.getTrackDrawable().setTintList(colorStateList);
        textSizeViewHolder.textSizeSeekBar.getThumb().setTint(titleColor.getColor());
    }

    private void setTextSizeLayoutViewHolder(TextSizeViewHolder textSizeViewHolder, final String keyPreference)
    {
        textSizeViewHolder.textBoldLayout.setVisibility(View.GONE);
        textSizeViewHolder.textSizeLayout.setVisibility(View.VISIBLE);
        final AppPreferences preferences = AppPreferences.defaultPreferences();
        // The stored value is a size multiplier, 1.0 by default, and slider progress is 20 × (size
        // − 1). For example, 1.0 gives 0, 1.25 gives 5 and 1.5 gives 10; Math.round absorbs float
        // error.
        float progress = preferences.getFloat(keyPreference,1.0f);
        progress = 2* 10 * (progress - 1.0f);
        textSizeViewHolder.textSizeSeekBar.setProgress(Math.round(progress));
        textSizeViewHolder.textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float size = 1.0f;
                if(progress != 0)
                {
                    // This reverses the mapping: size = 1 + progress / 20, so progress 5 saves
                    // 1.25. The value is saved on every change, not only when the drag ends.
                    size = 1.0f + ((progress * 1.0f/2)/10);
                }
                preferences.setFloat(keyPreference,size);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setTextBoldLayoutViewHolder(TextSizeViewHolder textSizeViewHolder, final String keyPreference, boolean defaultValue)
    {
        textSizeViewHolder.textSizeLayout.setVisibility(View.GONE);
        textSizeViewHolder.textBoldLayout.setVisibility(View.VISIBLE);
        final AppPreferences preferences = AppPreferences.defaultPreferences();
        // The old listener is cleared before setChecked, so a recycled holder's listener cannot
        // write this row's loaded value under an earlier row's key.
        textSizeViewHolder.boldSwitch.setOnCheckedChangeListener(null);
        // defaultValue is only the fallback handed to getBoolean; the stored value is what sets
        // the switch.
        boolean isBold = preferences.getBoolean(keyPreference,defaultValue);
        textSizeViewHolder.boldSwitch.setChecked(isBold);
        textSizeViewHolder.boldSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setBoolean(keyPreference,isChecked);
            }
        });
    }
}
