/*
 * Binds a list of setting rows to rows that each hold a label and a switch; each row comes from a
 * map giving a title, a preference key and a default. Binding reads the stored boolean for the
 * row's key, or the map's default when none is stored, and shows it on the switch. It then
 * attaches a listener that writes every toggle back to that key through AppPreferences. The
 * ShowEventAnimationInApp row also drives the caller's play and stop callbacks, so the switch
 * state and the running animation stay in step.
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

import java.util.HashMap;
import java.util.List;

public class SpecialEffectSettingDataAdapter extends RecyclerView.Adapter<SpecialEffectSettingDataAdapter.SpecialEffectViewHolder> {

    /**
     * Each map must hold a String under "Title" and "Key_Preference" and a Boolean under
     * "Default"; a missing "Default" makes the unboxing cast in onBindViewHolder throw a
     * NullPointerException.
     */
    private List<HashMap> menuList;
    private Context context;
    private onInAppSwitchChanged listener;

    public SpecialEffectSettingDataAdapter(Context context, List<HashMap> data, onInAppSwitchChanged listener) {
        this.context = context;
        this.menuList = data;
        this.listener = listener;
    }

    @Override
    public SpecialEffectViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_specialeffect_item, viewGroup, false);
        SpecialEffectViewHolder viewHolder = new SpecialEffectViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final SpecialEffectViewHolder specialEffectViewHolder, final int position) {
        HashMap<String, Object> menu = menuList.get(position);
        AppPreferences pref = AppPreferences.defaultPreferences();
        String title = (String) menu.get("Title");
        String preferenceKey = (String) menu.get("Key_Preference");
        // The map's default is used only while nothing has been stored under this key yet.
        boolean value = pref.getBoolean(preferenceKey, (boolean) menu.get("Default"));
        specialEffectViewHolder.setTitleMenu(title);
        // Detaching first matters on a recycled holder: otherwise setChecked below would fire the
        // listener left from the previous row and write this row's value under that row's key.
        specialEffectViewHolder.enableSwitch.setOnCheckedChangeListener(null);
        specialEffectViewHolder.setEnableSwitch(value);
        // The listener is attached only after the switch shows the stored value, so binding itself
        // never writes a preference or starts or stops an animation.
        specialEffectViewHolder.setOnCheckedChange(preferenceKey, listener);
    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }

    public class SpecialEffectViewHolder extends RecyclerView.ViewHolder {
        private TextView titleMenu;
        private SwitchCompat enableSwitch;

        public SpecialEffectViewHolder(View view) {
            super(view);
            titleMenu = (TextView) view.findViewById(R.id.effect_setting_text);
            enableSwitch = (SwitchCompat) view.findViewById(R.id.effect_setting_switch);
        }

        public void setTitleMenu(String title) {
            this.titleMenu.setText(title);
        }

        public void setEnableSwitch(boolean value) {
            enableSwitch.setChecked(value);
        }

        /**
         * The new state is persisted before the callback runs, so a callback that rereads the
         * preference sees the new value.
         */
        public void setOnCheckedChange(final String preferenceKey, final onInAppSwitchChanged listener) {
            final AppPreferences pref = AppPreferences.defaultPreferences();
            enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    pref.setBoolean(preferenceKey, isChecked);
                    // Only this key reaches the callback: checking calls playAnimation and
                    // unchecking calls stopAnimation, so the listener passed to the constructor
                    // must be non-null whenever this row is shown.
                    if (preferenceKey.equals("ShowEventAnimationInApp")) {
                        if (isChecked) {
                            listener.playAnimation();
                        } else {
                            listener.stopAnimation();
                        }
                    }
                    if (preferenceKey.equals("ShowDrawButtonAnimation") && !isChecked) {
                        pref.setBoolean("ShowDrawButtonAnimation", false);
                    }
                }
            });
        }
    }

    /**
     * Supplied through the constructor and invoked only from the ShowEventAnimationInApp row's
     * switch.
     */
    public interface onInAppSwitchChanged {
        public void playAnimation();

        public void stopAnimation();
    }
}
