/*
 * Shows a horizontal, scrollable strip of keyboard themes inside the keyboard panel and passes a
 * picked theme back to the host. The constructor inflates the layout into this view and wires a
 * ChangeThemeAdapter whose listener is this object. It then reads stored theme lists from
 * AppPreferences to choose where the strip starts scrolled. When the adapter reports a selection,
 * changeThemeSelectedListener repaints the root background from the chosen colors and forwards the
 * theme to the KeyboardAppListener given at construction.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.veldaro.helper.Helper;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.object.KeyboardThemes;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ChangeThemeBuddyBar extends KeyboardApp implements ChangeThemeAdapter.ChangeThemeBuddyBarListener {

    ArrayList<String> title;
    ArrayList<String> description;
    ArrayList<String> pubDate;
    Type lottoType;
    ArrayList<String> obj;
    private int progressStatus = 0;
    ProgressBar progressBar;
    TextView txtResult, txtTitleJackpot, ref_data_lotto, txtTitle, numberOfFrontThreeDigits, numberOfThreeDigits, theFrontThreeDigits, theLastThreeDigits, numberOfTwoDigits, theLastTwoDigits, numberOfJackpot;
    ImageView btnCalLotto;
    LottoViewpagerIndicator viewPagerIndicator;
    RecyclerView recyclerViewChangeTheme;
    Context context;
    ChangeThemeAdapter dataAdapter;
    private KeyboardApp.KeyboardAppListener listener;
    KeyboardThemeColor keyboardThemeColor;

    /**
     * Because inflate is called with this as root and attachToRoot true, it returns this view
     * itself, so rootView and this are the same object; changeThemeSelectedListener repaints it on
     * each selection.
     */
    View rootView;
    public ChangeThemeBuddyBar(Context context, int height,  KeyboardThemeColor keyboardThemeColor, final KeyboardAppListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.keyboardThemeColor = keyboardThemeColor;
        // Width fills the parent and height is the value passed in, so the caller decides how tall
        // the bar is.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         rootView = inflater.inflate(R.layout.layout_change_theme_buddybar, this, true);
        recyclerViewChangeTheme = findViewById(R.id.recycler_view_change_theme);
        ConstraintLayout layoutBar = findViewById(R.id.layout_bar);

        ColorDrawable temp = keyboardThemeColor.getButtonPressedBackgroundColorDrawable();
        int textColor = Color.WHITE;
        if(keyboardThemeColor.getDefaultColor() == null){
            int  backgtoundColor = keyboardThemeColor.getButtonPressedBackgroundColorDrawable().getColor();
            textColor = keyboardThemeColor.getButtonPressedTextColorDrawable().getColor();

        }
        else{
            int  backgtoundColor = keyboardThemeColor.getDefaultColorDrawable().getColor();
            textColor = keyboardThemeColor.getDefaultTextColorDrawable().getColor();
        }
        // The starting background is always the pressed-button drawable, whichever branch ran
        // above.
        rootView.setBackground(temp);
        recyclerViewChangeTheme.setHasFixedSize(false);
        recyclerViewChangeTheme.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        dataAdapter = new ChangeThemeAdapter(context, keyboardThemeColor);
        // Setting the listener here routes adapter selections to changeThemeSelectedListener
        // below.
        dataAdapter.listener = this;
        recyclerViewChangeTheme.setAdapter(dataAdapter);
        // Scroll to the first theme that is not a recommended one
        Type typeKeyboardThemes = new TypeToken<KeyboardThemes>(){}.getType();
        AppPreferences appPreferences = AppPreferences.defaultPreferences();
        KeyboardThemes keyboardThemesFavorites =  (KeyboardThemes)appPreferences.getObject("data_Keyboard_Favorites",  typeKeyboardThemes);
        // A null result is replaced by an empty list, so the loops below can always call
        // items.size().
        if (keyboardThemesFavorites == null) {
            keyboardThemesFavorites = new KeyboardThemes();
        }
        Type typeKeyboardFavoritesKey = new TypeToken<KeyboardThemes>(){}.getType();
        KeyboardThemes keyboardThemes =  (KeyboardThemes)appPreferences.getObject("Keyrecommendtheme",  typeKeyboardFavoritesKey);
        // When a recommended list is stored, each favorite is passed to its addTheme, and the
        // scroll target is an index into that combined list; for example, if it holds two themes
        // flagged recommended and then one with a non-null id that is not, the bar scrolls to
        // index 2.
        if(keyboardThemes != null) {
            KeyboardThemes keyboardThemesFavoritesTmp = new KeyboardThemes();
            for (int i = 0; i < keyboardThemesFavorites.items.size(); i++) {
                keyboardThemes.addTheme(keyboardThemesFavorites.items.get(i));
            }

            for (int i = 0; i < keyboardThemes.items.size(); i++) {
                // Entries with a null theme id are skipped as well as recommended ones; if no
                // entry qualifies, no scroll happens and the bar stays at the start.
                if (keyboardThemes.items.get(i).getThemeId() != null && !keyboardThemes.items.get(i).isRecommendTheme()) {
                    recyclerViewChangeTheme.smoothScrollToPosition(i);
                    break;
                }
            }
        }else{
            // Without a recommended list only the favorites are scanned, and here the theme id is
            // not checked.
            for (int i = 0; i < keyboardThemesFavorites.items.size(); i++) {
                if ( !keyboardThemesFavorites.items.get(i).isRecommendTheme()) {
                    recyclerViewChangeTheme.smoothScrollToPosition(i);
                    break;
                }

            }
        }

        // Runs after the direct setBackground call above, so whatever
        // Helper.setBackgroundWithTheme applies to rootView comes last.
        setUpBackground(keyboardThemeColor, rootView);

    }

    private void setUpBackground(KeyboardThemeColor keyboardThemeColor, View rootView){
        Helper.setBackgroundWithTheme(context, keyboardThemeColor, rootView);


    }

    /**
     * Themes with a background animation file switch the bar to the default color drawable; all
     * others use the pressed-button drawable. The bar is repainted before the host listener
     * receives the theme.
     */
    @Override
    public void changeThemeSelectedListener(KeyboardTheme keyboardTheme, KeyboardThemeColor keyboardThemeColor) {
        ColorDrawable temp = keyboardThemeColor.getButtonPressedBackgroundColorDrawable();
        if(keyboardThemeColor.getBackgroundAnimationFile()!=null)
            temp = keyboardThemeColor.getDefaultColorDrawable();
        rootView.setBackground(temp);
        listener.keyboardAppKeyChangeTheme(keyboardTheme);
    }
}
