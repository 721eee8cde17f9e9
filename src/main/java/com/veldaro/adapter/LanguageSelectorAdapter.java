/*
 * Lists the keyboard languages the user has selected, followed by one extra row that opens the
 * language settings screen. The language list is loaded once in the constructor from preferences.
 * On first use it is seeded from a string-array resource and saved back, so later loads find it.
 * Positions below the list size show a language title, and the position equal to the size is the
 * add row, so the count is one larger than the list.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.veldaro.manager.AppPreferences;
import com.veldaro.pastelapp.LanguageSettingsActivity;
import com.veldaro.pastelkeyboard.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class LanguageSelectorAdapter extends BaseAdapter {


    private static final int LANGUAGE_TYPE = 0;
    private static final int ADD_LANGUAGE_TYPE = 1;
    private String KEY_LANGUAGE = "title";
    private String KEY_CODE = "code";

    Context mContext;

    /**
     * Assigned only in the constructor, so the rows reflect the list as it was loaded then.
     */
    List<HashMap> mAvailableLanguageList;

    public LanguageSelectorAdapter(Context context) {
        super();
        mContext = context;
        mAvailableLanguageList = getKeyboardUsableLanguage();
    }

    private ArrayList<HashMap> getKeyboardUsableLanguage(){

        AppPreferences preferences = AppPreferences.defaultPreferences();
        // The type token carries the generic list type, so the preferences object can read and
        // write the value as an ArrayList of maps.
        Type type = new TypeToken<ArrayList<HashMap>>() {
        }.getType();

        ArrayList<HashMap> selectedLanguagesList = (ArrayList<HashMap>) preferences.getObject("SettingSelectedLanguagesList",type);
        if (selectedLanguagesList == null) {

            //default
            String[] availableListLanguages = mContext.getResources().getStringArray(R.array.default_keyboard_language);
            ArrayList<HashMap> selectedLanguagesListNew = new ArrayList<>();

            for (int i = 0; i < availableListLanguages.length; i++) {
                // Each resource entry has the form code|title|subtitle. split takes a regex, and a
                // bare bar would match the empty string and cut the text into single characters,
                // so the bar is quoted. Each entry needs at least three fields for the indexing
                // below.
                String[] selectedLanguageConfig = availableListLanguages[i].split(Pattern.quote("|"));
                HashMap availableLanguageConfig = new HashMap();
                availableLanguageConfig.put(KEY_CODE,selectedLanguageConfig[0]);
                availableLanguageConfig.put(KEY_LANGUAGE,selectedLanguageConfig[1]);
                availableLanguageConfig.put("subtitle",selectedLanguageConfig[2]);
                selectedLanguagesListNew.add(availableLanguageConfig);
            }

            // Saving the seeded list lets later loads take the stored branch instead of reading
            // the resource again.
            preferences.setObject("SettingSelectedLanguagesList",selectedLanguagesListNew,type);
            return selectedLanguagesListNew;
        }

        return selectedLanguagesList;
    }

    @Override
    public int getCount() {
        // There is one row more than there are languages. With three languages the count is 4:
        // positions 0 to 2 are languages and position 3 is the add row.
        return mAvailableLanguageList.size()+1;
    }

    @Override
    public Object getItem(int position) {
        return mAvailableLanguageList.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The add row is the position just past the last language, which matches the extra row
        // counted in getCount.
        if (position == mAvailableLanguageList.size()){
            return ADD_LANGUAGE_TYPE;
        }else {
            return LANGUAGE_TYPE;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddLanguageView addLanguageView;
        LanguageView languageView;

        // With two view types, the list hands back only a convertView inflated for the same type,
        // so the tag cast below matches the row type.
        int rowType = getItemViewType(position);

        switch (rowType) {
            case LANGUAGE_TYPE:

                if (convertView == null) {

                    convertView = LayoutInflater.from(mContext).inflate(R.layout.list_select_language_item, parent, false);

                    languageView = new LanguageView(convertView);
                    convertView.setTag(languageView);
                }
                else {
                    languageView = (LanguageView) convertView.getTag();
                }

                // Only the title is shown; the code and subtitle stored in the entry are not read
                // here.
                String text = mAvailableLanguageList.get(position).get(KEY_LANGUAGE).toString();
                languageView.textViewTitle.setText(text);


                break;
            case ADD_LANGUAGE_TYPE:
                if (convertView == null) {

                    convertView = LayoutInflater.from(mContext).inflate(R.layout.list_add_select_language_item, parent, false);

                    addLanguageView = new AddLanguageView(convertView);
                    convertView.setTag(addLanguageView);
                }
                else {
                    addLanguageView = (AddLanguageView) convertView.getTag();
                }

                // The listener is set on each bind and replaces any earlier one on a reused view.
                addLanguageView.textViewTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        openAppLanguageSettingPage();
                    }
                });

                break;
        }

        return convertView;
    }

    private void openAppLanguageSettingPage() {
        Intent intent = new Intent(mContext, LanguageSettingsActivity.class);

        // Started from a non-activity context, so a new task is required
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );

        // check to know if can open Settings Activity
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivity(intent);
        }

    }

    private class LanguageView{

        TextView textViewTitle;
        ImageView imageViewCheckMark;



        public LanguageView(View view) {

            textViewTitle = (TextView) view.findViewById(R.id.textview_title);
            imageViewCheckMark = (ImageView) view.findViewById(R.id.image_checkmark);


        }
    }

    private class AddLanguageView{

        TextView textViewTitle;

        public AddLanguageView(View view) {
            textViewTitle = (TextView) view.findViewById(R.id.textview_title);
        }
    }
}
