/*
 * A variant of MiniAppManager for apps that live in the buddy-bar menu strip instead of the
 * keyboard body. Activation builds a TranslationBar or GiphySearchBar, adds it to the menu's
 * ConstraintLayout and pins it in place with a ConstraintSet. Deactivation removes it again,
 * together with the translation language button in the keyboard layout. The inherited keyboardApp
 * and mCurrentActiveApp track which bar app is showing, and callbacks from that app still run
 * through the inherited relay methods.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.veldaro.customview.TranslationBar;
import com.veldaro.object.KeyboardThemeColor;

import java.util.HashMap;

public class MiniBuddyBarAppManager extends MiniAppManager {
    /**
     * Menu strip that hosts the bar apps. The split lines and the constraint layout are looked up
     * inside it by resource id.
     */
    private ViewGroup mMenuBuddyBarView;

    public MiniBuddyBarAppManager(Context context, ViewGroup layoutKeyboard, ViewGroup menuBuddyBarView, KeyboardThemeColor currentTheme, TextProcessingItem textProcessingItem, MiniAppListener miniAppListener){
        super(context, layoutKeyboard, currentTheme, textProcessingItem, miniAppListener);
        mMenuBuddyBarView = menuBuddyBarView;
    }

    /**
     * Returns the bar app view currently held in keyboardApp, or null.
     */
    public View getCurrentViewApp(){
        return keyboardApp;
    }

    @Override
    public void deactivateApp()
    {
        // Only the translation and Giphy search bar apps are torn down. For any other active code,
        // this override leaves keyboardApp and mCurrentActiveApp untouched.
        if((null != keyboardApp) && (this.mCurrentActiveApp == KeyboardApp.MINI_APP_ID_TRANSLATION || this.mCurrentActiveApp == KeyboardApp.MINI_APP_GIPHY_SEARCH_BAR)) {
            // The language selection button sits in the keyboard layout, not the menu strip. So it
            // is searched for there and detached from whatever parent holds it.
            View editButton = mMainKeyboardView.findViewById(KeyboardApp.MINI_APP_ID_TRANSLATION_LANGUAGE_SELECTION);
            if(editButton != null){
                ((ViewGroup)editButton.getParent()).removeView(editButton);
            }

            // Only a TranslationBar has a tutorial to hide before its view goes away.
            if(keyboardApp instanceof TranslationBar){
                ((TranslationBar)keyboardApp).hideTranslationTutorial();
            }
            //remove app
            View oldView = mMenuBuddyBarView.findViewById(keyboardApp.getId());
            ((ViewGroup)oldView.getParent()).removeView(oldView);
            // The old view was found by keyboardApp's id, which activation set to the app code. It
            // must still be inside mMenuBuddyBarView, otherwise getParent is called on null.
            keyboardApp = null;
            mCurrentActiveApp = -1;
        }
    }

    @Override
    public void activateKeyboardApp(int appCode, String languageCode, HashMap optData){
        // These lookups run before the same-app check, so they happen on every call.
        FrameLayout frameSplitLineLeft = mMenuBuddyBarView.findViewById(R.id.bar_split_line_left);
        FrameLayout frameSplitLineRight = mMenuBuddyBarView.findViewById(R.id.bar_split_line_right);
        ConstraintLayout viewBarMenuConstraint = mMenuBuddyBarView.findViewById(R.id.view_bar_menu_constraint);
        if(mCurrentActiveApp == appCode)
            return;
            // For any code other than the two cases below, nothing is built. mCurrentActiveApp
            // still takes appCode, though, so a repeat call with that code returns at the check
            // above.
            deactivateApp();
            mCurrentActiveApp = appCode;

            switch (appCode){
                case KeyboardApp.MINI_APP_ID_TRANSLATION:{
                    keyboardApp = new TranslationBar(mContext, mMainKeyboardView, mCurrentTheme, languageCode, this);
                    // Width 0 means match-constraint, so the width comes from the left and right
                    // connections below. Height -1 is MATCH_PARENT.
                    keyboardApp.setLayoutParams(new ConstraintLayout.LayoutParams(0, -1));
                    keyboardApp.setId(KeyboardApp.MINI_APP_ID_TRANSLATION);
                    // The id is set and the view added before the ConstraintSet is applied.
                    // applyTo only affects children already in the layout, and every connection is
                    // keyed by that id.
                    viewBarMenuConstraint.addView(keyboardApp);

                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(viewBarMenuConstraint);
                    constraintSet.centerVertically(keyboardApp.getId(), ConstraintSet.PARENT_ID);
                    constraintSet.connect(keyboardApp.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                    // The translation bar starts at the right edge of the left split line, which
                    // leaves the menu area to the left of that line visible.
                    constraintSet.connect(keyboardApp.getId(), ConstraintSet.LEFT, frameSplitLineLeft.getId(), ConstraintSet.RIGHT, 0);
                    constraintSet.connect(keyboardApp.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                    constraintSet.connect(keyboardApp.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                    constraintSet.applyTo(viewBarMenuConstraint);
                    break;
                }
                case KeyboardApp.MINI_APP_GIPHY_SEARCH_BAR:{
                    keyboardApp = new GiphySearchBar(mContext, mMainKeyboardView, mCurrentTheme, languageCode, this);
                    keyboardApp.setLayoutParams(new ConstraintLayout.LayoutParams(0, -1));
                    keyboardApp.setId(KeyboardApp.MINI_APP_GIPHY_SEARCH_BAR);
                    viewBarMenuConstraint.addView(keyboardApp);

                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(viewBarMenuConstraint);
                    constraintSet.centerVertically(keyboardApp.getId(), ConstraintSet.PARENT_ID);
                    constraintSet.connect(keyboardApp.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                    // Unlike the translation bar, the search bar spans the full width, from parent
                    // left to parent right.
                    constraintSet.connect(keyboardApp.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                    constraintSet.connect(keyboardApp.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                    constraintSet.connect(keyboardApp.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
                    constraintSet.applyTo(viewBarMenuConstraint);
                    break;
                }

            }

    }
}
