/*
 * Base AppCompat activity that offers subclasses a changeToolbarTitle(index, title) method they
 * can override.
 */
package com.veldaro.pastelapp;

import androidx.appcompat.app.AppCompatActivity;

public class FragmentSupportActivity extends AppCompatActivity {

    public void changeToolbarTitle(int index, String title) {

    }
}
