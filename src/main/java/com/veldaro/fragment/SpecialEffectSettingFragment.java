/*
 * Shows a list of animation toggles. Each row is a HashMap with a title, a preference key and a
 * default value, handed to SpecialEffectSettingDataAdapter. The in-app event animation row appears
 * only when the active event's name is one of eight listed names, and the keyboard draw-animation
 * row is always added last. The adapter calls back playAnimation and stopAnimation, which forward
 * to the hosting MainActivity.
 */
package com.veldaro.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.veldaro.adapter.SpecialEffectSettingDataAdapter;
import com.veldaro.component.RecyclerDividerItemDecoration;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.Setting;
import com.veldaro.object.EventInfo;
import com.veldaro.pastelapp.MainActivity;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpecialEffectSettingFragment extends Fragment implements SpecialEffectSettingDataAdapter.onInAppSwitchChanged {

    /**
     * Each row has "Title", "Key_Preference" and "Default" keys.
     */
    private List<HashMap> specialEffectListMenu;
    private SpecialEffectSettingDataAdapter adapter;

    public SpecialEffectSettingFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so that the list exists before onCreateView passes it to the adapter.
        setUpSpecialEffectMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView.LayoutManager mLayoutManager;
        Drawable mDivider;

        View root_view = inflater.inflate(R.layout.fragment_specialeffect, container, false);
        RecyclerView list_effect_animation = root_view.findViewById(R.id.list_special_effect_menu);
        mLayoutManager = new LinearLayoutManager(getContext());
        list_effect_animation.setLayoutManager(mLayoutManager);
        list_effect_animation.setHasFixedSize(true);
        mDivider = getContext().getDrawable(R.drawable.list_divider);
        list_effect_animation.addItemDecoration(new RecyclerDividerItemDecoration(getContext(), 1, 0, mDivider));
        adapter = new SpecialEffectSettingDataAdapter(getContext(), specialEffectListMenu, this);
        list_effect_animation.setAdapter(adapter);

        return root_view;
    }

    private void setUpSpecialEffectMenu(){
        specialEffectListMenu = new ArrayList<>();
        AppPreferences appPreferences = AppPreferences.defaultPreferences(FacebookSdk.getApplicationContext());
        Boolean isShowDrawAnimation = appPreferences.getBoolean("ShowEventAnimationKeyBoard",true);

        EventInfo eventInfo = Setting.getActiveEventInfo();
        // With no active event the name is "", which matches none of the names below, leaving only
        // the draw row.
        String eventName = (eventInfo != null)? eventInfo.getEventName() : "";

        HashMap inAppAnimation = new HashMap();
        inAppAnimation.put("Title",getString(R.string.text_app_event_animation));
        inAppAnimation.put("Key_Preference","ShowEventAnimationInApp");
        inAppAnimation.put("Default",true);

        HashMap drawEffectAnimation = new HashMap();
        drawEffectAnimation.put("Title",getString(R.string.text_keyboard_event_animation));
        drawEffectAnimation.put("Key_Preference","ShowDrawButtonAnimation");
        drawEffectAnimation.put("Default",true);

        // For example, "sakura" gives two rows with the in-app row first, while any unlisted name
        // gives one row.
        if(eventName.equals("halloween") || eventName.equals("sakura") || eventName.equals("pre-halloween") ||
                eventName.equals("jasmine") || eventName.equals("leaf") || eventName.equals("newyear") ||
                eventName.equals("snow") || eventName.equals("valentine")){
            specialEffectListMenu.add(inAppAnimation);
        }

        specialEffectListMenu.add(drawEffectAnimation);
    }

    /**
     * Triggered through the adapter. A host that is not MainActivity, or a null activity after
     * detaching, throws inside the try, and the exception is only printed.
     */
    @Override
    public void playAnimation() {
        try{
            MainActivity mainActivity = (MainActivity)getActivity();
            mainActivity.startEffectAnimation();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Forwards in the same way as playAnimation, with the same handling when the host is not
     * MainActivity.
     */
    @Override
    public void stopAnimation() {
        try{
            MainActivity mainActivity = (MainActivity)getActivity();
            mainActivity.stopEffectAnimation();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
