/*
 * Builds a fixed list of six keyboard input toggles and shows them in a RecyclerView through
 * InputSettingDataAdapter. Each toggle is a map holding a title, a preference key, a default value
 * and sometimes a subtitle. The list is built once in onCreate, before any view exists, and the
 * adapter created in onCreateView is given that list.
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

import com.veldaro.adapter.InputSettingDataAdapter;
import com.veldaro.component.RecyclerDividerItemDecoration;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;
import java.util.HashMap;

public class InputSettingFragment extends Fragment {

    /**
     * Untyped maps with the keys "Title", "Key_Preference" and "Default", plus "Subtitle" on the
     * last two entries only.
     */
    private ArrayList<HashMap> inputListMenu;
    private RecyclerView inputSettingRecycleView;
    private InputSettingDataAdapter inputSettingDataAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputListMenu = new ArrayList<>();
        // The titles are resolved with getString, which needs an attached fragment, so the list is
        // built here and not in a field initializer.
        initialInputList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_input_setting, container, false);

       this.inputSettingRecycleView = view.findViewById(R.id.input_setting_list);
        inputSettingDataAdapter = new InputSettingDataAdapter(getContext(),inputListMenu);
       LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
       this.inputSettingRecycleView.setLayoutManager(layoutManager);
       // Each toggle row takes a fixed slot in the list, so the RecyclerView can skip remeasuring
       // itself when items change.
       this.inputSettingRecycleView.setHasFixedSize(true);

       Drawable drawable = getContext().getDrawable(R.drawable.list_divider);

       // Uses the list_divider drawable to draw the lines between rows.
       this.inputSettingRecycleView.addItemDecoration(new RecyclerDividerItemDecoration(getContext(),1,0,drawable));

       this.inputSettingRecycleView.setAdapter(inputSettingDataAdapter);


       return view;
    }

    private void initialInputList(){

        HashMap autoCapitalize = new HashMap();
        autoCapitalize.put("Title",getString(R.string.text_auto_capitalization));
        // Key_Preference holds the name under which this toggle's value is stored. It is an exact
        // string and must be kept as written.
        autoCapitalize.put("Key_Preference", "SettingAutoCapitalizaion");
        autoCapitalize.put("Default", true);

        HashMap autoSuggest = new HashMap();
        autoSuggest.put("Title",getString(R.string.text_auto_suggestion));
        autoSuggest.put("Key_Preference","SettingAutoSuggestion");
        // Auto suggestion is the only toggle whose default is false; all the others default to
        // true.
        autoSuggest.put("Default", false);

        HashMap enableCapsLock = new HashMap();
        enableCapsLock.put("Title", getString(R.string.text_enable_caps_lock));
        enableCapsLock.put("Key_Preference","SettingEnableCapsLock");
        enableCapsLock.put("Default", true);

        HashMap characterPreview = new HashMap();
        characterPreview.put("Title",getString(R.string.text_character_preview));
        characterPreview.put("Key_Preference","SettingCharacterPreview");
        characterPreview.put("Default", true);

        HashMap dotShortCut = new HashMap();
        dotShortCut.put("Title",getString(R.string.text_dot_shortcut));
        dotShortCut.put("Key_Preference","SettingDotShortcut");
        dotShortCut.put("Default", true);
        // Only this entry and showLowerCase carry a Subtitle, so the adapter must cope with it
        // being missing.
        dotShortCut.put("Subtitle",getString(R.string.text_dot_shortcut_subtitle));

        HashMap showLowerCase = new HashMap();
        showLowerCase.put("Title",getString(R.string.text_show_lower_key));
        showLowerCase.put("Key_Preference","SettingShowLowercase");
        showLowerCase.put("Default", true);
        showLowerCase.put("Subtitle",getString(R.string.text_show_lower_key_subtitle));

        // The order of these adds is the order in which the rows appear on screen.
        inputListMenu.add(autoCapitalize);
        inputListMenu.add(autoSuggest);
        inputListMenu.add(enableCapsLock);
        inputListMenu.add(characterPreview);
        inputListMenu.add(dotShortCut);
        inputListMenu.add(showLowerCase);

    }
}
