/*
 * Shows a settings list of switch rows, each built from a HashMap holding "Title", "ResourceId"
 * and "KeyPreference", followed by a footer text row. Each switch reads and writes a boolean in
 * AppPreferences under its row's key, and an unset key reads as true. Turning on the switch at
 * adapter position 0 inserts an extra single-tap row at index 1 of the shared menu list, and
 * turning a switch off can remove that index again, so the list passed to the constructor changes
 * size while the adapter runs. Binding picks which title views are visible from the device
 * language and from whether the row is the single-tap row.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.component.HeaderRecyclerView;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.pastelkeyboard.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ThemeLanguageDataAdapter extends HeaderRecyclerView<HashMap> {

    /**
     * The same list object is passed to the base class and is changed in place by the switch
     * listener, which reports each change with notifyItemInserted or notifyItemRemoved.
     */
    private List<HashMap> menuList;
    Context context;
    private ColorDrawable titleColor;

    public ThemeLanguageDataAdapter(Context mContext, List<HashMap> menuList) {
        super(menuList, false, true);
        this.menuList = menuList;
        this.context = mContext;
    }

    @Override
    protected RecyclerView.ViewHolder getFooterView(LayoutInflater inflater, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_footer_text_detail, parent, false);
        return new ThemeFooterViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder getHeaderView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder getItemView(LayoutInflater inflater, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_theme_language_item, parent, false);
        return new ThemeLanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ThemeLanguageViewHolder) {
            // The bind position is used as a direct index into menuList.
            HashMap secondsection = menuList.get(position);
            String title = (String) secondsection.get("Title");
            // The "ResourceId" value is unboxed to int, so each map must hold an Integer there; a
            // missing entry would throw on unboxing.
            int logo = (int) secondsection.get("ResourceId");
            String keyPreferences = (String) secondsection.get("KeyPreference");
            // A key with no stored value reads as true, so a switch that has never been set starts
            // on.
            boolean isEnable = AppPreferences.defaultPreferences().getBoolean(keyPreferences,true);
            ThemeLanguageViewHolder themeLanguageViewHolder = (ThemeLanguageViewHolder) holder;
            themeLanguageViewHolder.setTitle(title);
            themeLanguageViewHolder.setLogo(logo);
            // A recycled holder still carries the listener bound to its previous row's key, and
            // setChecked fires a listener when the state changes. Clearing it first stops the next
            // line from writing this row's state into that other key, and from inserting or
            // removing rows.
            themeLanguageViewHolder.switchSetting.setOnCheckedChangeListener(null);
            themeLanguageViewHolder.setSwitchEnable(isEnable);
            themeLanguageViewHolder.setSwitchListener(keyPreferences);
            themeLanguageViewHolder.logo.setVisibility(View.GONE);
            // In the Thai locale the single-tap row shows only its plain title, and every other
            // row hides the title and shows the txtFront and txtBack pair instead.
            if (Locale.getDefault().getLanguage().equals("th")) {
                // Rows are told apart by comparing the displayed title with the single-tap string
                // resource, so this branch depends on the "Title" value matching that resource
                // exactly.
                if (themeLanguageViewHolder.title.getText().equals(context.getString(R.string.text_enable_single_tap))) {
                    themeLanguageViewHolder.title.setVisibility(View.VISIBLE);
                    themeLanguageViewHolder.txtFront.setVisibility(View.GONE);
                    themeLanguageViewHolder.txtBack.setVisibility(View.GONE);
                    themeLanguageViewHolder.logo.setVisibility(View.VISIBLE);
                    themeLanguageViewHolder.switchSetting.setVisibility(View.VISIBLE);
                } else {
                    themeLanguageViewHolder.txtFront.setVisibility(View.VISIBLE);
                    themeLanguageViewHolder.txtBack.setVisibility(View.VISIBLE);
                    themeLanguageViewHolder.title.setVisibility(View.GONE);
                    themeLanguageViewHolder.logo.setVisibility(View.VISIBLE);
                    themeLanguageViewHolder.switchSetting.setVisibility(View.VISIBLE);
                }
            } else {
                if (themeLanguageViewHolder.title.getText().equals(context.getString(R.string.text_enable_single_tap))) {
                    themeLanguageViewHolder.title.setVisibility(View.VISIBLE);
                    themeLanguageViewHolder.txt_title_en.setVisibility(View.GONE);
                    themeLanguageViewHolder.logo.setVisibility(View.VISIBLE);
                    themeLanguageViewHolder.switchSetting.setVisibility(View.VISIBLE);
                } else {
                    themeLanguageViewHolder.logo.setVisibility(View.VISIBLE);
                    themeLanguageViewHolder.switchSetting.setVisibility(View.VISIBLE);
                    themeLanguageViewHolder.title.setVisibility(View.GONE);
                    themeLanguageViewHolder.txt_title_en.setVisibility(View.VISIBLE);
                }
            }
        } else if (holder instanceof ThemeFooterViewHolder) {
            ThemeFooterViewHolder keyboardFooterViewHolder = (ThemeFooterViewHolder) holder;
            // The footer text is set from the string resource on every bind.
            keyboardFooterViewHolder.setFooterText(context.getResources().getString(R.string.text_theme_and_language_footer));
        }
    }

    public class ThemeFooterViewHolder extends RecyclerView.ViewHolder {
        private TextView footerText;

        public ThemeFooterViewHolder(View itemView) {
            super(itemView);
            footerText = itemView.findViewById(R.id.footer_text);
        }

        public void setFooterText(String footerText) {
            this.footerText.setText(footerText);
        }
    }


    public class ThemeLanguageViewHolder extends RecyclerView.ViewHolder {
        public TextView title, txtFront, txtBack, txt_title_en;
        public ImageView logo;
        public Switch switchSetting;

        public ThemeLanguageViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.theme_language_setting_text);
            logo = (ImageView) view.findViewById(R.id.theme_language_icon_image);
            switchSetting = (Switch) view.findViewById(R.id.theme_language_setting_switch);
            txtFront = view.findViewById(R.id.txtFront);
            txtBack = view.findViewById(R.id.txtBack);
            txt_title_en = view.findViewById(R.id.txt_title_en);
        }

        public void setTitle(String title) {
            this.title.setText(title);
        }

        public void setLogo(int logo) {
            this.logo.setImageResource(logo);
        }

        /**
         * setChecked fires the attached listener when the state changes, which is why
         * onBindViewHolder clears the listener before calling this.
         */
        public void setSwitchEnable(boolean enable) {
            switchSetting.setChecked(enable);
        }

        /**
         * keyPreference is captured when the row is bound, so each listener writes only to the key
         * of the row it was bound for.
         */
        public void setSwitchListener(final String keyPreference) {
            switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The state is saved first, then the switch is updated, then the list is
                    // changed.
                    AppPreferences.defaultPreferences().setBoolean(keyPreference, isChecked);
                    // The switch already holds isChecked, so setChecked changes nothing and does
                    // not fire the listener again.
                    setSwitchEnable(isChecked);
                    if (isChecked) {
                        // Only the switch at adapter position 0 adds a row. It builds the
                        // single-tap entry with key "SettingKeyboardHoldChangeTheme" and inserts
                        // it at index 1. For example, [A, B] becomes [A, single-tap, B], and this
                        // happens each time that switch is turned on.
                        if (getAdapterPosition() == 0) {
                            menuList.add(1, Utils.prepareHashMapMenu(context.getString(R.string.text_enable_single_tap), R.drawable.logo_setting_pastel, "SettingKeyboardHoldChangeTheme", true));
                            notifyItemInserted(1);
                        }
                    } else {
                        // A row is removed only when the toggled row is not at position 1 or 2 and
                        // the list does not hold exactly 2 entries. For example, turning off
                        // position 0 in a three-entry list removes index 1, while the same action
                        // in a two-entry list removes nothing.
                        if (getAdapterPosition() != 1 && menuList.size() != 2 && getAdapterPosition() != 2) {
                            menuList.remove(1);
                            notifyItemRemoved(1);
                        }
                    }
                }
            });
        }
    }
}
