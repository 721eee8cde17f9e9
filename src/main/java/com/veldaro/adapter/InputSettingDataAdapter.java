/*
 * Shows a list of on/off settings, one row per map in the supplied list, each row backed by a
 * boolean preference. Each map gives the row's "Title", its preference key under "Key_Preference",
 * a Boolean "Default" used when the key is unset, and an optional "Subtitle". Binding reads the
 * stored value into the switch and then attaches a listener that writes each toggle back under the
 * same key. The switch state therefore lives in the preference store, not in the list.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.manager.AppPreferences;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;
import java.util.HashMap;

public class InputSettingDataAdapter extends RecyclerView.Adapter<InputSettingDataAdapter.InputSettingViewHolder>{

    /**
     * Read on every bind and by getItemCount. The field holds the caller's list by reference, so
     * changes to it show only after the caller notifies the adapter.
     */
    public ArrayList<HashMap> inputSettingMenuList ;
    public Context context;

    public static class InputSettingViewHolder extends RecyclerView.ViewHolder {

        private TextView inputSettingText;
        private SwitchCompat inputSettingSwitch;
        private TextView inputSettingSubtitle;

        public InputSettingViewHolder(View v) {
            super(v);
            inputSettingText = (TextView) v.findViewById(R.id.input_setting_text);
            inputSettingSwitch = (SwitchCompat) v.findViewById(R.id.input_setting_switch);
            inputSettingSubtitle = (TextView) v.findViewById(R.id.textview_subtitle);
        }

        public void setSwitchText(String text) {
            inputSettingText.setText(text);
        }

        /**
         * The old listener is detached first. A recycled holder still carries the previous row's
         * listener, and setChecked would otherwise fire it and write this row's state under the
         * other row's key.
         */
        public void setSwitchChecked(boolean check){
            inputSettingSwitch.setOnCheckedChangeListener(null);
            inputSettingSwitch.setChecked(check);
        }

        public void setSubtitleText(String subtitleText){
            inputSettingSubtitle.setVisibility(View.VISIBLE);
            inputSettingSubtitle.setText(subtitleText);
        }

        /**
         * Must run after setSwitchChecked on each bind, so that only user toggles reach the
         * preference store.
         */
        public void setOnCheckedChange(final String preferenceKey){
            final AppPreferences preferences = AppPreferences.defaultPreferences();
            inputSettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    preferences.setBoolean(preferenceKey, isChecked);
                }
            });
        }

    }

    public InputSettingDataAdapter(Context context, ArrayList<HashMap> inputSettingMenu) {
        this.inputSettingMenuList = inputSettingMenu;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public InputSettingViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                   .inflate(R.layout.list_input_setting_item, viewGroup, false);

        return new InputSettingViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(InputSettingViewHolder holder, final int position) {

        final AppPreferences preferences = AppPreferences.defaultPreferences();

        final InputSettingViewHolder inputSettingViewHolder = holder;
        inputSettingViewHolder.setSwitchText((String) inputSettingMenuList.get(position).get("Title"));
        final String preferenceKey = (String) inputSettingMenuList.get(position).get("Key_Preference");
        // The stored value wins, and the row's Boolean "Default" is used only when nothing is
        // saved under the key. For example, an unset key with Default true shows the switch on.
        inputSettingViewHolder.setSwitchChecked(preferences.getBoolean(preferenceKey, (Boolean) inputSettingMenuList.get(position).get("Default")));

        inputSettingViewHolder.setOnCheckedChange(preferenceKey);


        // The subtitle is made visible only when the key is present; rows without it hide the
        // subtitle view.
        if (inputSettingMenuList.get(position).containsKey("Subtitle")){
            inputSettingViewHolder.setSubtitleText((String) inputSettingMenuList.get(position).get("Subtitle"));
        } else {
            // Needed because a recycled holder may still have the subtitle visible from a row that
            // had one.
            inputSettingViewHolder.inputSettingSubtitle.setVisibility(View.GONE);
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return inputSettingMenuList.size();
    }
}
