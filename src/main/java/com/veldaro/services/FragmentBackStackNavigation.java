/*
 * Keeps a separate navigation history for each of five bottom tabs and uses it to swap fragments
 * inside a container through the activity's fragment manager. Three parallel lists of string
 * stacks share one index per tab: the tags pushed on that tab, the tag each push covered, and the
 * toolbar titles. A push detaches the fragment on top, adds the new one and records one entry in
 * each stack. A pop removes the top fragment, re-attaches the covered one, pops all three stacks
 * and restores the title. One shared instance holds this state until it is reset or destroyed.
 */
package com.veldaro.services;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.veldaro.pastelapp.FragmentSupportActivity;

import java.util.ArrayList;
import java.util.Stack;

public class FragmentBackStackNavigation {

    /**
     * Tag of the fragment at the bottom of tab 0; it is only looked up here, so it must already be
     * in the fragment manager under this tag.
     */
    private final String rootFragmentHomeTab = "TAG_FRAGMENT_SHELF";
    /**
     * Tag of the settings root; push uses it for tabs 2 and 3, pop also uses it for tab 4.
     */
    private final String rootFragmentSettingTab = "TAG_FRAGMENT_SETTING_MAIN";

    /**
     * Created on first use; destroyInstance clears it so the next getInstance starts with empty
     * stacks.
     */
    private static FragmentBackStackNavigation INSTANCE;
    /**
     * Indexed by tab; each stack holds the tags pushed on that tab, and the top one is the
     * fragment now shown.
     */
    public ArrayList<Stack> tabBarStackList = new ArrayList<>();
    /**
     * Parallel to tabBarStackList; each entry is the tag that was on screen when the matching push
     * happened, so pop knows what to re-attach.
     */
    public ArrayList<Stack> historyStackList = new ArrayList<>();
    /**
     * Parallel to the others; holds one title per pushed fragment so a pop can restore the title
     * beneath.
     */
    public ArrayList<Stack> toolbarTitleStackList = new ArrayList<>();

    public static FragmentBackStackNavigation getInstance()
    {
        if (INSTANCE == null){
            INSTANCE = new FragmentBackStackNavigation();
        }
        return FragmentBackStackNavigation.INSTANCE;
    }

    public FragmentBackStackNavigation()
    {
        resetBackStack();

    }

    /**
     * Replaces the three lists rather than clearing them, so code holding the old public lists
     * keeps seeing stale stacks. Five stacks are built per list, so tab indices run 0 to 4; a
     * larger index makes the get calls in other methods throw IndexOutOfBoundsException.
     */
    public void resetBackStack() {
        tabBarStackList = new ArrayList<>();
        historyStackList = new ArrayList<>();
        toolbarTitleStackList = new ArrayList<>();
        for (int i=0; i< 5; i++){
            Stack<String> tabBarStack = new Stack<>();
            tabBarStackList.add(tabBarStack);
            Stack<String> historyStack = new Stack<>();
            historyStackList.add(historyStack);
            Stack<String> toolbarTitleStack = new Stack<>();
            toolbarTitleStackList.add(toolbarTitleStack);
        }
    }

    /**
     * Example on tab 0 with empty stacks: pushing A finds the shelf fragment, giving history
     * [SHELF] and tags [A]; pushing B then finds A, giving history [SHELF, A] and tags [A, B].
     */
    public void pushFragmentTagStack (FragmentActivity activity, int tabIndex, String fragmentTag, Fragment currentFragment, int layoutContainerId, String title){
        Stack<String> tabBarStack = tabBarStackList.get(tabIndex);
        Stack<String> toolbarTitleStack = toolbarTitleStackList.get(tabIndex);
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();

        Fragment fragment = null;
        Stack<String> historyStack = historyStackList.get(tabIndex);
        // An empty history marks the first push on the tab, so the covered fragment is the tab's
        // root; for tabs 1 and 4 no root is looked up and fragment stays null.
        if (historyStack.isEmpty()){
            // tab 0 starts from the shelf, tabs 2 and 3 from the main settings screen
            if (tabIndex == 0){
                fragment = activity.getSupportFragmentManager().findFragmentByTag(rootFragmentHomeTab);
                historyStack.push(rootFragmentHomeTab);
            } else if (tabIndex == 2 || tabIndex == 3){
                fragment = activity.getSupportFragmentManager().findFragmentByTag(rootFragmentSettingTab);
                historyStack.push(rootFragmentSettingTab);
            }
        } else {
            String previousTag = tabBarStack.lastElement().toString();
            fragment = activity.getSupportFragmentManager().findFragmentByTag(previousTag);
            historyStack.push(tabBarStack.lastElement());
        }

        // If the covered fragment is not found, the new fragment is not added and the tag and
        // title stacks stay unchanged.
        if (fragment != null)
        {
            tabBarStack.push(fragmentTag);
            toolbarTitleStack.push(title);
            setToolbarTitle(activity, tabIndex, title);
            // Detaching keeps the covered fragment and its state in the manager, so pop can
            // re-attach it by tag instead of recreating it.
            fragmentTransaction.detach(fragment);
            fragmentTransaction.add(layoutContainerId, currentFragment, fragmentTag);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();
        }
    }

    /**
     * Returns false and does nothing when the tab has no pushed fragment. Continuing the push
     * example, popping with tags [A, B] removes B, re-attaches A and leaves tags [A] and history
     * [SHELF]; a second pop removes A and re-attaches the shelf.
     */
    public Boolean popFragmentTagStack(FragmentActivity activity, int tabIndex)
    {
        Stack<String> tabBarStack = tabBarStackList.get(tabIndex);
        Stack<String> historyStack = historyStackList.get(tabIndex);
        Stack<String> toolbarTitleStack = toolbarTitleStackList.get(tabIndex);

        Boolean result = false;
        if (!tabBarStack.isEmpty()){
            result = true;
            String previousTag = tabBarStack.lastElement().toString();
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            Fragment currentFragment = activity.getSupportFragmentManager().findFragmentByTag(previousTag);

            Fragment fragment = null;
            if (historyStack.isEmpty()){
                if (tabIndex == 0){
                    fragment = activity.getSupportFragmentManager().findFragmentByTag(rootFragmentHomeTab);
                } else if (tabIndex == 2 || tabIndex == 3 || tabIndex == 4) {
                    fragment = activity.getSupportFragmentManager().findFragmentByTag(rootFragmentSettingTab);
                }
            } else {
                // The history top is read before the pops below, so it is the fragment that was
                // detached when the current top was pushed.
                String historyTag = historyStack.lastElement().toString();
                fragment = activity.getSupportFragmentManager().findFragmentByTag(historyTag);
            }

            fragmentTransaction.remove(currentFragment);
            fragmentTransaction.attach(fragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // Unlike commit, this does not throw IllegalStateException when the activity has
            // already saved its state.
            fragmentTransaction.commitAllowingStateLoss();
            // All three stacks are popped together, so they stay the same depth as a push leaves
            // them.
            tabBarStack.pop();
            historyStack.pop();
            toolbarTitleStack.pop();
            // Passing null makes setToolbarTitle use the new top title, or null once the tab is
            // back at its root.
            setToolbarTitle(activity, tabIndex, null);
        }

        return result;
    }

    public String getLastFragmentTagStack(int tabIndex){
        Stack<String> tabBarStack = tabBarStackList.get(tabIndex);
        return tabBarStack.isEmpty() ? null : tabBarStack.lastElement().toString();
    }

    public Fragment getLastFragment(FragmentActivity activity, int tabIndex){
        Stack<String> tabBarStack = tabBarStackList.get(tabIndex);
        Fragment fragment = null;
        if (!tabBarStack.isEmpty())
        {
            String tag = tabBarStack.lastElement().toString();
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        }
        return fragment;
    }

    public String getLastHistoryFragmentTagStack(int tabIndex){
        Stack<String> historyStack = historyStackList.get(tabIndex);
        return historyStack.isEmpty() ? null : historyStack.lastElement().toString();
    }

    /**
     * True once at least one fragment has been pushed on the tab, which is exactly when
     * popFragmentTagStack acts.
     */
    public Boolean haveChild(int tabIndex){
        Stack<String> tabBarStack = tabBarStackList.get(tabIndex);
        Boolean haveChild = false;
        if (!tabBarStack.isEmpty())
        {
            haveChild = true;
        }
        return haveChild;
    }

    public void setToolbarTitle(Context context, int tabIndex, String toolbarTitle)
    {
        setToolbarTitle(context, tabIndex, toolbarTitle,true);
    }

    /**
     * A null title is replaced by the top of the tab's title stack and stays null if that stack is
     * empty. When isApply is true the context is cast to FragmentSupportActivity, so any other
     * context throws ClassCastException.
     */
    public void setToolbarTitle(Context context, int tabIndex, String toolbarTitle, boolean isApply)
    {
        if (toolbarTitle == null)
        {
            Stack<String> toolbarTitleStack = toolbarTitleStackList.get(tabIndex);
            if (!toolbarTitleStack.isEmpty()){
                toolbarTitle = toolbarTitleStack.lastElement().toString();
            }
        }

        if (isApply)
            ((FragmentSupportActivity) context).changeToolbarTitle(tabIndex, toolbarTitle);
    }

    public String getToolbarTitleText(int tabIndex, String defaultValue)
    {
        String title = getToolbarTitleText(tabIndex);
        return title != null ? title : defaultValue;
    }

    /**
     * Unlike the other lookups, this checks the index against the list size and returns null for
     * an out-of-range tab, as it does for an empty stack.
     */
    public String getToolbarTitleText(int tabIndex)
    {
        String title = null;
        if (toolbarTitleStackList != null && tabIndex < toolbarTitleStackList.size()){
            Stack<String> toolbarTitleStack = toolbarTitleStackList.get(tabIndex);
            title = toolbarTitleStack != null && !toolbarTitleStack.isEmpty() ? toolbarTitleStack.lastElement().toString() : null;
        }
        return title;
    }

    /**
     * Only drops the shared reference; the next getInstance builds a new object, and its
     * constructor resets all stacks.
     */
    public void destroyInstance(){
        INSTANCE = null;
    }

}
