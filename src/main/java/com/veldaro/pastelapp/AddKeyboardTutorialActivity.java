package com.veldaro.pastelapp;

import com.veldaro.fragment.TutorialPageFragment;

/**
 * The setup tutorial in MODE_ADD_KEYBOARD: the page closes this screen by itself as soon as the
 * keyboard is both enabled and the current input method.
 */
public class AddKeyboardTutorialActivity extends TutorialActivity {

    @Override
    protected int getTutorialMode() {
        return TutorialPageFragment.MODE_ADD_KEYBOARD;
    }
}
