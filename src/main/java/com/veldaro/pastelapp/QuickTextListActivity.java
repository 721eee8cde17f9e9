/*
 * Shows the quick-text list in a TitleListFragment and opens QuickTextDetailActivity in add mode
 * from the floating button. The fragment toggles that button through hiddenFloatingButton and
 * showFloatingButton, and onRestart reloads the fragment's list.
 */
package com.veldaro.pastelapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.veldaro.fragment.TitleListFragment;
import com.veldaro.pastelkeyboard.R;

/**
 * Hosts the quick-text list. The floating button adds a quick text; TitleListFragment hides it
 * while the list is in edit mode.
 */
public class QuickTextListActivity extends AppCompatActivity {

    private TitleListFragment mTitleListFragment;
    private FloatingActionButton mFloatingButtonAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_text_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.text_quicktext));

        mFloatingButtonAdd = findViewById(R.id.button_add_quick_text);
        mFloatingButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without asking for a result, so the detail screen's RESULT_OK is not
                // read here; the list is refreshed by onRestart instead.
                Intent intent = new Intent(QuickTextListActivity.this, QuickTextDetailActivity.class);
                intent.putExtra(QuickTextDetailActivity.ARG_MODE, QuickTextDetailActivity.MODE_ADD);
                startActivity(intent);
            }
        });

        // A new fragment is put in with replace on every create, so a fragment restored by the
        // system is swapped out and mTitleListFragment always refers to the one that is shown.
        mTitleListFragment = new TitleListFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_fragment_content, mTitleListFragment)
                .commit();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the detail screen, which may have added or changed an item.
        mTitleListFragment.reloadRecyclerView();
    }

    public void hiddenFloatingButton() {
        mFloatingButtonAdd.hide();
    }

    public void showFloatingButton() {
        mFloatingButtonAdd.show();
    }

    /**
     * The toolbar's up arrow behaves like the back key and returns to the previous screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
