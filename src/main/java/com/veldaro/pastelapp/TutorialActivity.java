package com.veldaro.pastelapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.veldaro.adapter.TutorialPageAdapter;
import com.veldaro.fragment.TutorialPageFragment;
import com.veldaro.pastelkeyboard.R;

/**
 * Keyboard setup tutorial: enable the keyboard in the system input settings, then pick it as the
 * current input method. The page's step buttons follow the keyboard state whenever the user comes
 * back from the settings screen or the active input method changes. The "tutorial_mode" extra
 * selects a TutorialPageFragment mode (MODE_FIRST_TUTORIAL when absent).
 */
public class TutorialActivity extends AppCompatActivity {

    private TutorialPageAdapter mTutorialPageAdapter;
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        ViewPager viewPager = findViewById(R.id.view_pager_tutorial);
        mTutorialPageAdapter = new TutorialPageAdapter(getSupportFragmentManager(), getApplicationContext(), 1, getTutorialMode());
        viewPager.setAdapter(mTutorialPageAdapter);

        // The picker is a dialog over this screen, so a change made there arrives only as this
        // broadcast.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateKeyboardStatus();
            }
        };
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED));
    }

    protected int getTutorialMode() {
        return getIntent().getIntExtra("tutorial_mode", TutorialPageFragment.MODE_FIRST_TUTORIAL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the system input settings, where the keyboard may have been enabled.
        updateKeyboardStatus();
    }

    /**
     * Does nothing until the pager has created the page's view.
     */
    private void updateKeyboardStatus() {
        TutorialPageFragment tutorialPageFragment = (TutorialPageFragment) mTutorialPageAdapter.getRegisteredFragment(0);
        if (tutorialPageFragment != null && tutorialPageFragment.getView() != null) {
            tutorialPageFragment.updateKeyboardStatus(getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }
}
