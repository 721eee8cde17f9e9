/*
 * Sets up a toolbar screen and adds a RedeemCodeFragment, passing it the code from the intent's
 * extra.
 */
package com.veldaro.pastelapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veldaro.fragment.RedeemCodeFragment;
import com.veldaro.pastelkeyboard.R;

/**
 * Hosts RedeemCodeFragment. A code from a "redeem" deep link arrives in the "extraRedeemCode"
 * extra and is filled into the code field.
 */
public class RedeemCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_code);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.profile_redeem_code));

        // Added only on first creation; after a recreate the FragmentManager restores the
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            // getStringExtra returns null when the screen was not opened with a code.
            RedeemCodeFragment redeemCodeFragment = new RedeemCodeFragment(getIntent().getStringExtra("extraRedeemCode"));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_fragment_content, redeemCodeFragment)
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
