package com.veldaro.pastelapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veldaro.fragment.MyThemesListFragment;
import com.veldaro.helper.Helper;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.pastelkeyboard.R;

import java.util.Iterator;

/**
 * Shows the themes of one downloaded pack, or of every downloaded pack when the "selectedPackId"
 * extra is MyPackActivity.ALL_PACKS_ID. The list, the favourite buttons and the preview on tap
 * all come from MyThemesListFragment, which also reads "selectedPackId" from this intent.
 */
public class ThemePackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_pack);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        int selectedPackId = getIntent().getIntExtra("selectedPackId", MyPackActivity.ALL_PACKS_ID);
        getSupportActionBar().setTitle(getString(selectedPackId == MyPackActivity.ALL_PACKS_ID ? R.string.theme_pack_all_themes : R.string.toolbar_Theme_title));

        // Same filter as MyThemesFragment: only the selected pack is kept, unless all packs are
        // asked for.
        KeyboardPacks keyboardPacks = Helper.getAllDownloadedThemePack(getApplicationContext());
        if (selectedPackId != MyPackActivity.ALL_PACKS_ID) {
            Iterator<KeyboardPack> i = keyboardPacks.getPacks().iterator();
            while (i.hasNext()) {
                KeyboardPack keyboardPack = i.next();
                if (keyboardPack.getPackId() != selectedPackId) {
                    i.remove();
                } else {
                    getSupportActionBar().setTitle(keyboardPack.getPackName());
                }
            }
        }

        // Replaced on every create: a fragment restored by the system would have lost its pack
        // list and fall back to all packs.
        MyThemesListFragment themeListFragment = new MyThemesListFragment();
        themeListFragment.setKeyboardPackList(keyboardPacks);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_fragment_content, themeListFragment)
                .commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
