/*
 * Edits the ordered list of keyboard languages stored in AppPreferences under
 * "SettingSelectedLanguagesList". The stored list holds maps with the keys code, title, subtitle
 * and dict. On first use the list is seeded from a resource array whose entries are pipe-separated
 * "code|title|subtitle|dict". The RecyclerView shows a flattened list: a selected-section header
 * with its languages, a footer, then an other-section header with the available languages that are
 * not selected. Adapter callbacks for add, swipe-remove and drag-swap each update the stored list
 * first and then update the in-memory lists and the adapter notifications to match.
 */
package com.veldaro.pastelapp;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.veldaro.adapter.LanguageSettingsDataAdapter;
import com.veldaro.component.OnStartDragListener;
import com.veldaro.component.SwipeToDeleteCallback;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.LanguageSettingDetailItem;
import com.veldaro.pastelkeyboard.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class LanguageSettingsActivity extends AppCompatActivity implements LanguageSettingsDataAdapter.onItemClickedListener, OnStartDragListener {

    private RecyclerView languageSettingRecycleView;
    private LanguageSettingsDataAdapter adapter;
    /**
     * The flattened list handed to the adapter; its positions are the ones used in the notifyItem
     * calls.
     */
    private List<LanguageSettingDetailItem> dataList;
    /**
     * Both this list and otherLanguage begin with their section header, so their sizes count the
     * header: size 1 means no languages.
     */
    private List<LanguageSettingDetailItem> selectedLanguage;
    private List<LanguageSettingDetailItem> otherLanguage;
    private ItemTouchHelper itemTouchHelper;
    private Switch enableSwipeSpaceBarSwitch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.text_language_setting));

        bindView();
        // setupDefaultSelectedLanguage must run before setRecycleView, because createSection reads
        // the stored list and languageType is assigned there.
        setupDefaultSelectedLanguage();
        setRecycleView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_language_edit,menu);
        // Assumes the menu resource has at least two items: index 0 is shown in viewing mode (0)
        // and index 1 in editing mode.
        if (menu != null && menu.size() > 0) {
            int currentMode = adapter.getCurrentMode();
            // mode 0: viewing, mode 1: editing
            if (currentMode == 0) {
                menu.getItem(0).setVisible(true);
                menu.getItem(1).setVisible(false);
            } else {
                menu.getItem(0).setVisible(false);
                menu.getItem(1).setVisible(true);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit:
                // invalidateOptionsMenu makes onCreateOptionsMenu run again, so the visible item
                // swaps to match the new adapter mode.
                adapter.setCurrentMode(1);
                invalidateOptionsMenu();
                return true;
            case R.id.menu_done:
                adapter.setCurrentMode(0);
                invalidateOptionsMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void bindView() {
        languageSettingRecycleView = (RecyclerView) findViewById(R.id.layout_language_settings);
    }

    /**
     * Assigned in setupDefaultSelectedLanguage and used for every later write of the selected
     * list.
     */
    private Type languageType;

    private void setupDefaultSelectedLanguage() {
        AppPreferences appPreferences = AppPreferences.defaultPreferences();
        languageType = new TypeToken<ArrayList<HashMap>>(){}.getType();
        // Seeding happens only when getObject returns null, so a list that is already stored is
        // never overwritten here.
        if (appPreferences.getObject("SettingSelectedLanguagesList", languageType) == null) {
            String languageCodes[] = getResources().getStringArray(R.array.default_keyboard_language);
            ArrayList<HashMap> arrayList = new ArrayList<>();
            for (int i = 0; i < languageCodes.length; i++) {
                // split takes a regex, and a bare "|" is an empty alternation that would split
                // between every character, so it is quoted. Each entry must have at least four
                // fields, or items[3] throws.
                String items[] = languageCodes[i].split(Pattern.quote("|"));
                HashMap<String, String> map = new HashMap<>();
                map.put("code" ,items[0]);
                map.put("title", items[1]);
                map.put("subtitle", items[2]);
                map.put("dict", items[3]);
                arrayList.add(map);
            }
            appPreferences.setObject("SettingSelectedLanguagesList", arrayList, languageType);
        }
    }

    private void setRecycleView() {
        languageSettingRecycleView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        languageSettingRecycleView.setLayoutManager(layoutManager);
        adapter = new LanguageSettingsDataAdapter(this,this);
        languageSettingRecycleView.setAdapter(adapter);
        dataList = createSection();
        adapter.setLanguagesList(dataList);
        SwipeToDeleteCallback swipeCallback = new SwipeToDeleteCallback(adapter,adapter);
        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(languageSettingRecycleView);
    }

    /**
     * With two selected languages and one unselected, the result is [selected header, sel1, sel2,
     * footer, other header, other1]. The other section is left out when it would hold only its
     * header.
     */
    public List<LanguageSettingDetailItem> createSection() {
        List<LanguageSettingDetailItem> list = new ArrayList<>();
        selectedLanguage = getSelectedLanguageList();
        otherLanguage = getOtherLanguageList();

        list.addAll(selectedLanguage);
        list.add(getFooter());
        if (otherLanguage.size() > 1) {
            list.addAll(otherLanguage);
        }
        return list;
    }

    public LanguageSettingDetailItem getFooter() {
        LanguageSettingDetailItem.FooterItem footer = new LanguageSettingDetailItem.FooterItem();
        footer.setFooter(getString(R.string.text_selected_language_fotter));
        return footer;
    }

    /**
     * Builds a footer with the same text as getFooter.
     */
    public LanguageSettingDetailItem getEnableSwipeSpaceBar() {
        LanguageSettingDetailItem.FooterItem footer = new LanguageSettingDetailItem.FooterItem();
        footer.setFooter(getString(R.string.text_selected_language_fotter));
        return footer;
    }

    public List<LanguageSettingDetailItem> getSelectedLanguageList() {
        List<LanguageSettingDetailItem> list = new ArrayList<>();
        LanguageSettingDetailItem.Section section = new LanguageSettingDetailItem.Section();
        section.setSectionName(getString(R.string.text_selected_language));
        list.add(section);
        // Items appear in stored order, which onSwapSelectedLanguage rewrites after each drag.
        ArrayList<HashMap> languageCodes = getSelectedLanguageAppPreference();
        for (int i = 0; i < languageCodes.size(); i++) {
            String code = (String) languageCodes.get(i).get("code");
            String title = (String) languageCodes.get(i).get("title");
            String subtitle = (String) languageCodes.get(i).get("subtitle");
            String dict = (String) languageCodes.get(i).get("dict");
            LanguageSettingDetailItem.SelectedLanguagesItem selectedLanguagesItem = new LanguageSettingDetailItem.SelectedLanguagesItem();
            selectedLanguagesItem.setLanguageCode(code);
            selectedLanguagesItem.setLanguageTitle(title);
            selectedLanguagesItem.setLanguageSubtitle(subtitle);
            selectedLanguagesItem.setLanguageDict(dict);
            list.add(selectedLanguagesItem);
        }
        return list;
    }

    public List<LanguageSettingDetailItem> getOtherLanguageList() {
        List<LanguageSettingDetailItem> list = new ArrayList<>();
        LanguageSettingDetailItem.Section section = new LanguageSettingDetailItem.Section();
        section.setSectionName(getString(R.string.text_other_language));
        list.add(section);
        List<LanguageSettingDetailItem> otherLanguages = getAvailableLanguage();
        list.addAll(otherLanguages);
        return list;
    }

    /**
     * Returns the resource languages whose code matches no stored selected code, keeping resource
     * order; isAva means the language is already selected.
     */
    public List<LanguageSettingDetailItem> getAvailableLanguage() {
        List<LanguageSettingDetailItem> list = new ArrayList<>();
        String languageCodes[] = getResources().getStringArray(R.array.available_keyboard_language);
        ArrayList<HashMap> selectedLang = getSelectedLanguageAppPreference();
        boolean isAva = false;
        for (int i = 0; i < languageCodes.length; i++) {
            String items[] = languageCodes[i].split(Pattern.quote("|"));
            isAva = false;
            for (int k = 0; k < selectedLang.size(); k++) {
                if (selectedLang.get(k).get("code").equals(items[0])) {
                    isAva = true;
                    break;
                }
            }
            if (!isAva) {
                LanguageSettingDetailItem.OtherLanguagesItem otherLanguages = new LanguageSettingDetailItem.OtherLanguagesItem();
                otherLanguages.setLanguageCode(items[0]);
                otherLanguages.setLanguageTitle(items[1]);
                otherLanguages.setLanguageSubtitle(items[2]);
                otherLanguages.setLanguageDict(items[3]);
                list.add(otherLanguages);
            }
        }
        return list;
    }

    @Override
    public void onAddSelectedLanguage(LanguageSettingDetailItem.LanguagesItem languageItem) {
        HashMap languagePreferenceObject = new HashMap();
        languagePreferenceObject.put("code", languageItem.getLanguageCode());
        languagePreferenceObject.put("title", languageItem.getLanguageTitle());
        languagePreferenceObject.put("subtitle", languageItem.getLanguageSubtitle());
        languagePreferenceObject.put("dict", languageItem.getLanguageDict());
        boolean isAdded = addSelectedLanguagePreference(languagePreferenceObject);
        if (isAdded) {
            // The index is taken before removal so the adapter is told the position the row
            // occupied.
            int indexPath = dataList.indexOf(languageItem);
            dataList.remove(languageItem);
            otherLanguage.remove(languageItem);
            adapter.notifyItemRemoved(indexPath);
            // If only the other header remains, it is removed as well. Because it was the last
            // element, its former index equals the new dataList size.
            if (otherLanguage.size() == 1) {
                dataList.removeAll(otherLanguage);
                adapter.notifyItemRemoved(dataList.size());
            }

            LanguageSettingDetailItem.SelectedLanguagesItem selectedLang = new LanguageSettingDetailItem.SelectedLanguagesItem();
            selectedLang.setLanguageCode(languageItem.getLanguageCode());
            selectedLang.setLanguageTitle(languageItem.getLanguageTitle());
            selectedLang.setLanguageSubtitle(languageItem.getLanguageSubtitle());
            selectedLang.setLanguageDict(languageItem.getLanguageDict());

            selectedLanguage.add(selectedLang);
            // selectedLanguage and dataList both start with the selected header, so this index is
            // the slot just before the footer. Example: with a header and two languages, the size
            // becomes 4 and the item goes to position 3, pushing the footer to 4.
            int insertPosition = selectedLanguage.size() - 1;
            dataList.add(insertPosition, selectedLang);
            adapter.setLanguagesList(dataList);
            adapter.notifyItemInserted(insertPosition);
        }
    }

    @Override
    public void onDownloadSelectedLanguage(LanguageSettingDetailItem.LanguagesItem languageItem) {
    }

    @Override
    public void onRemoveSelectedLanguage(LanguageSettingDetailItem.LanguagesItem languageItem, int position) {
        // Size above 2 means the header plus at least two languages, so at least one language
        // always stays selected. Otherwise the full refresh redraws the swiped row back into
        // place.
        if (selectedLanguage.size() > 2) {
            HashMap languagePreferenceObject = new HashMap();
            languagePreferenceObject.put("code", languageItem.getLanguageCode());
            languagePreferenceObject.put("title", languageItem.getLanguageTitle());
            languagePreferenceObject.put("subtitle", languageItem.getLanguageSubtitle());
            languagePreferenceObject.put("dict", languageItem.getLanguageDict());
            boolean isRemove = removeSelectedLanguagePreference(languagePreferenceObject);
            if (isRemove) {
                dataList.remove(languageItem);
                selectedLanguage.remove(languageItem);
                adapter.notifyItemRemoved(position);
                // otherLanguage keeps its header even while it is hidden from dataList, so an
                // empty other section is re-added (header only) before the language is appended.
                if (otherLanguage.size() == 1) {
                    dataList.addAll(dataList.size(), otherLanguage);
                    adapter.notifyItemInserted(dataList.size() - 1);
                }
                // The language is appended to the end of the other section, not placed back in its
                // resource order.
                LanguageSettingDetailItem.OtherLanguagesItem itemss = new LanguageSettingDetailItem.OtherLanguagesItem();
                itemss.setLanguageCode(languageItem.getLanguageCode());
                itemss.setLanguageTitle(languageItem.getLanguageTitle());
                itemss.setLanguageSubtitle(languageItem.getLanguageSubtitle());
                itemss.setLanguageDict(languageItem.getLanguageDict());
                dataList.add(itemss);
                otherLanguage.add(itemss);
                adapter.setLanguagesList(dataList);
                adapter.notifyItemInserted(dataList.size() - 1);
            }
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSwapSelectedLanguage(int from, int to) {
        // from and to index the stored list directly, and Collections.swap throws if either is out
        // of range; the in-memory selectedLanguage list is not reordered here.
        ArrayList<HashMap> selectedLang = getSelectedLanguageAppPreference();
        Collections.swap(selectedLang, from, to);
        AppPreferences.defaultPreferences().setObject("SettingSelectedLanguagesList", selectedLang, languageType);
    }

    private ArrayList<HashMap> getSelectedLanguageAppPreference() {
        ArrayList<HashMap> defaultArray = new ArrayList<HashMap>();
        // Falls back to an empty list, so callers can iterate without null checks; changes reach
        // storage only through setObject.
        Object selectedLanguages = AppPreferences.defaultPreferences().getObject("SettingSelectedLanguagesList", new TypeToken<ArrayList<HashMap>>() {}.getType());
        return selectedLanguages != null ? (ArrayList<HashMap>) selectedLanguages : defaultArray;
    }

    private boolean removeSelectedLanguagePreference(HashMap languageObj) {
        ArrayList<HashMap> selectedLang = getSelectedLanguageAppPreference();
        AppPreferences appPreferences = AppPreferences.defaultPreferences();
        boolean isFound = false;
        if (languageObj != null) {
            for (int i = 0; i < selectedLang.size(); i++) {
                // Entries are matched by code alone; title, subtitle and dict are not compared.
                if (selectedLang.get(i).get("code").equals(languageObj.get("code"))) {
                    isFound = true;
                    selectedLang.remove(i);
                    appPreferences.setObject("SettingSelectedLanguagesList", selectedLang, languageType);
                    break;
                }
            }
            // If the removed language was the user's current one, the current language falls back
            // to the first remaining entry. This runs even when no match was found, and it relies
            // on the list being non-empty, which the size check in onRemoveSelectedLanguage keeps.
            String currentLanguage = appPreferences.getString("SettingUserSelectedLanguage");
            if (languageObj.get("code").equals(currentLanguage)) {
                appPreferences.setString("SettingUserSelectedLanguage", (String) selectedLang.get(0).get("code"));
            }
            return isFound;
        } else return isFound;
    }

    private boolean addSelectedLanguagePreference(HashMap languageObj) {
        ArrayList<HashMap> selectedLang = getSelectedLanguageAppPreference();
        AppPreferences appPreferences = AppPreferences.defaultPreferences();
        boolean isAdd = true;
        boolean isFound = false;
        if (languageObj != null) {
            for (int i = 0; i < selectedLang.size(); i++) {
                // A duplicate code makes the method return false, which tells
                // onAddSelectedLanguage to skip every list update.
                if (selectedLang.get(i).get("code").equals(languageObj.get("code"))) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                selectedLang.add(languageObj);
                appPreferences.setObject("SettingSelectedLanguagesList", selectedLang, languageType);
            } else {
                return false;
            }
        } else {
            return false;
        }
        return isAdd;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Dragging goes through the same ItemTouchHelper that setRecycleView attached for swipes.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves the same as the back button.
        onBackPressed();
        return true;
    }
}
