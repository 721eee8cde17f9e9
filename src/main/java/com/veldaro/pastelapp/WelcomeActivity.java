/*
 * Shows a two-page tutorial pager with a dot indicator and a close button, with the toolbar and
 * app bar hidden so the pager fills the screen. A receiver registered in onCreate listens for
 * input method changes and asks the first tutorial page to refresh its keyboard status, and
 * onDestroy unregisters it. Any activity result returned here launches the store screen and sets
 * two store flags in the app preferences.
 */
package com.veldaro.pastelapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.veldaro.adapter.TutorialPageAdapter;
import com.veldaro.fragment.TutorialPageFragment;
import com.veldaro.manager.AppPreferences;
import com.veldaro.pastelkeyboard.LottoViewpagerIndicator;
import com.veldaro.pastelkeyboard.R;

/**
 * Welcome screen showing the keyboard setup page (a TutorialPageFragment). It refreshes the
 * tutorial page's keyboard status whenever the active input method changes.
 */
public class WelcomeActivity extends AppCompatActivity {
    public static final int REQUEST_CODE_WELCOME_PAGE = 6010;
    private static final String TAG = "WelcomeActivity";

    private ViewPager mViewPager;
    private static final int NUM_PAGES = 2;
    private TutorialPageAdapter mWelcomePageAdapter;
    private Button mButtonSetDefaultKeyboard;
    private Button mButtonEnableKeyboard;
    private Button buttonCloseWelcomePage;

    private BroadcastReceiver mReceiver;
    /**
     * Not assigned anywhere in this class, so the adapter is always built with the int default of
     * zero.
     */
    private int mTutorialMode;


    LottoViewpagerIndicator viewPagerIndicator;

    private int mOpenedPage;
    private int mLastOpenPageIndex;
    private Toolbar mToolbar;
    private AppBarLayout appbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // The action bar is set and then hidden. The toolbar and app bar views are also set to
        // GONE so they take no space in the layout.
        getSupportActionBar().hide();
        mToolbar.setVisibility(View.GONE);
        appbar = (AppBarLayout) findViewById(R.id.appbar);
        appbar.setVisibility(View.GONE);

        mViewPager = (ViewPager) findViewById(R.id.view_pager_welcome);
        buttonCloseWelcomePage = (Button) findViewById(R.id.button_close_welcome_page);
        buttonCloseWelcomePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WelcomeActivity.this.finish();
            }
        });

        viewPagerIndicator = (LottoViewpagerIndicator) findViewById(R.id.view_pager_indicator);
        viewPagerIndicator.setItemColor(Color.LTGRAY);
        viewPagerIndicator.setItemSelectedColor(Color.BLACK);
        viewPagerIndicator.setAlpha(0.5f);
        // The page count of two is passed directly. Page zero must be the TutorialPageFragment
        // that updateKeyboardStatusButton casts to.
        mWelcomePageAdapter = new TutorialPageAdapter(getSupportFragmentManager(), getApplicationContext(), 2, mTutorialMode);
        mViewPager.setAdapter(mWelcomePageAdapter);

        // Both trackers start on the first page, and the change listener below only logs, so they
        // stay at zero.
        mOpenedPage = 0;
        mLastOpenPageIndex = 0;
        viewPagerIndicator.setupWithViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(TAG, "onPageScrolled " + position);
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected " + position);
            }

        });


        // Refresh the tutorial page when the active input method changes
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                updateKeyboardStatusButton();
            }
        };
        // The system broadcasts ACTION_INPUT_METHOD_CHANGED when the selected keyboard changes, so
        // the status on the setup page follows the current input method.
        IntentFilter filter = new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED);
        // Registered for the whole life of the activity, not just while it is resumed. The
        // matching unregister is in onDestroy.
        registerReceiver(mReceiver, filter);


    }


    private void openInappPreview() {
        boolean isOpenStore = AppPreferences.defaultPreferences().getBoolean("KeyStatusOpenStore", false);
        InAppPreviewDialog appPreviewDialog = new InAppPreviewDialog();
        appPreviewDialog.show(getSupportFragmentManager(), "InappPreview");
    }


    private void updateKeyboardStatusButton() {
        // Takes page zero as registered by the adapter and casts it. This expects the pager to
        // have created that fragment before an input method change arrives.
        TutorialPageFragment tutorialPageFragment = (TutorialPageFragment) mWelcomePageAdapter.getRegisteredFragment(0);
        tutorialPageFragment.updateKeyboardStatus(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is created and registered together in onCreate, so it is registered
        // whenever this field is set.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are not checked, so any returned result opens StoreActivity.
        Intent i = new Intent(getApplicationContext(), StoreActivity.class);
        startActivity(i);
        AppPreferences prefs = AppPreferences.defaultPreferences(getApplicationContext());
        // Both flags are set to true after the store is launched. KeyStatusOpenStore is the same
        // key that openInappPreview reads.
        prefs.setBoolean("KeyStatusOpenStoreFirstTime", true);
        prefs.setBoolean("KeyStatusOpenStore", true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
