/*
 * Builds two or three settings rows as HashMaps and shows them in a RecyclerView through
 * ThemeLanguageDataAdapter, with a divider decoration. The hold-to-change-theme row is added only
 * while the "SettingKeyboardShowButtonChangeTheme" preference is true, and it defaults to true.
 * bindView must run before setRecycleView, because the adapter is built from menuList.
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

import com.veldaro.adapter.ThemeLanguageDataAdapter;
import com.veldaro.component.RecyclerDividerItemDecoration;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeLanguageSettingFragment  extends Fragment {

    private RecyclerView menuRecycleList;

    private ThemeLanguageDataAdapter adapter;
    /**
     * Raw HashMap rows. Rows from prepareMenu use the keys "Title", "ResourceId" and
     * "KeyPreference"; the first row comes from Utils.prepareHashMapMenuEnableTheme.
     */
    private List<HashMap> menuList;

    public ThemeLanguageSettingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_theme_language_change, container, false);
        bindView(rootView);
        setRecycleView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void bindView(View rootView){
        menuRecycleList = rootView.findViewById(R.id.theme_language_list_setting);

        menuList = new ArrayList<>();
        // The preference is read once, when the view is created, so changing it while the list is
        // shown does not add or remove the row in this code.
        boolean displayEnableTheme =
                AppPreferences.defaultPreferences().getBoolean("SettingKeyboardShowButtonChangeTheme",true);
        menuList.add(Utils.prepareHashMapMenuEnableTheme(R.drawable.logo_setting_pastel,"button on Keyboard","SettingKeyboardShowButtonChangeTheme",false));
        if (displayEnableTheme==true) {
            menuList.add(prepareMenu(getString(R.string.text_enable_single_tap),R.drawable.logo_setting_pastel,"SettingKeyboardHoldChangeTheme"));
        }

       // Always added last. It reuses the same title string as the theme row but has a different
       // icon and preference key.
       menuList.add(prepareMenu(getString(R.string.text_enable_single_tap),R.drawable.logo_setting_lang_pastel, "SettingKeyboardHoldSwitchLanguage"));
    }

    private void setRecycleView(View rootView){
        adapter = new ThemeLanguageDataAdapter(rootView.getContext(),menuList);
        Drawable divider = getContext().getDrawable(R.drawable.list_divider);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        menuRecycleList.setLayoutManager(layoutManager);
        // Fixed size suits this list, since its rows are set once in bindView and not changed
        // here.
        menuRecycleList.setHasFixedSize(true);
        RecyclerDividerItemDecoration dividerItemDecoration = new RecyclerDividerItemDecoration(getContext(), 1, 0, divider,true);
        menuRecycleList.addItemDecoration(dividerItemDecoration);
        menuRecycleList.setAdapter(adapter);
    }

    /**
     * Returns a raw HashMap holding the title, the drawable id and the preference key the row
     * stands for.
     */
    private HashMap prepareMenu(String title, int resourceId,String keyPreference){
        HashMap menu_item = new HashMap();
        menu_item.put("Title",title);
        menu_item.put("ResourceId",resourceId);
        menu_item.put("KeyPreference", keyPreference);
        return menu_item;
    }
}
