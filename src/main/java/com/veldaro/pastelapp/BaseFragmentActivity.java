package com.veldaro.pastelapp;

/**
 * MainActivity's base: the FragmentSupportActivity that the back-stack navigation casts to when it
 * changes the toolbar title.
 */
public class BaseFragmentActivity extends FragmentSupportActivity {
}
