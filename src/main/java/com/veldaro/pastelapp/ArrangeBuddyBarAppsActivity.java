package com.veldaro.pastelapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import com.veldaro.adapter.ArrangeBuddyBarAppDataAdapter;
import com.veldaro.fragment.ArrangeBuddyBarAppsFragment;
import com.veldaro.pastelkeyboard.R;

/**
 * Reorders the Buddy Bar apps ("isArrangeBuddyBar" true) or the selection tools (false). The list
 * is ArrangeBuddyBarAppsFragment, which picks the bar from the tag it is added with. Apps locked
 * behind the subscription open the subscription page.
 */
public class ArrangeBuddyBarAppsActivity extends AppCompatActivity implements ArrangeBuddyBarAppDataAdapter.ArrangeSettingListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fragment has no empty constructor, so a fragment restored after recreation is built
        // here with this activity as its listener.
        getSupportFragmentManager().setFragmentFactory(new FragmentFactory() {
            @Override
            public Fragment instantiate(ClassLoader classLoader, String className) {
                if (className.equals(ArrangeBuddyBarAppsFragment.class.getName())) {
                    return new ArrangeBuddyBarAppsFragment(ArrangeBuddyBarAppsActivity.this);
                }
                return super.instantiate(classLoader, className);
            }
        });
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrange_buddy_bar_apps);

        boolean isArrangeBuddyBar = getIntent().getBooleanExtra("isArrangeBuddyBar", true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(isArrangeBuddyBar ? R.string.text_buddybar_apps : R.string.text_selection_tool_apps));

        if (savedInstanceState == null) {
            String tag = isArrangeBuddyBar ? ArrangeBuddyBarAppsFragment.TAG_FRAGMENT_BUDDY_BAR : ArrangeBuddyBarAppsFragment.TAG_FRAGMENT_SELECTION_BAR;
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_fragment_content, new ArrangeBuddyBarAppsFragment(this), tag)
                    .commit();
        }
    }

    @Override
    public void toInAppPage() {
        InAppPreviewDialog inAppPreviewDialog = new InAppPreviewDialog();
        inAppPreviewDialog.show(getSupportFragmentManager(), "InappPreview");
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
