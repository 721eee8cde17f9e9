/*
 * Manages back-stack navigation inside each store tab. Every tab position has three parallel
 * stacks, taken from the parent class: the tags of fragments pushed on that tab, the history of
 * tags to show again when going back, and the toolbar titles. pushFragmentTagStack records the
 * fragment being left in the history, detaches it, and adds the new fragment under its tag.
 * popFragmentTagStack and webViewBackToRootStack remove the top fragment, re-attach the fragment
 * named at the top of the history (or the tab's root fragment when the history is empty), and then
 * pop the stacks. A single instance is shared through getInstance until destroyInstance clears it.
 */
package com.veldaro.services;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.Stack;

public class StoreFragmentBackStackNavigation extends FragmentBackStackNavigation {

        /**
         * Fragments are looked up with findFragmentByTag, so each root tag must match exactly the
         * tag the tab's root fragment was added with.
         */
        private final String rootFragmentStoreFeatureTab = "TAG_FRAGMENT_SHELF";
        private final String rootFragmentStoreTopChartTab = "TAG_FRAGMENT_TOP_CHART";
        private final String rootFragmentStoreSearchTab = "TAG_FRAGMENT_SEARCH";
        private final String rootFragmentStoreRestorePurchase = "TAG_FRAGMENT_RESTORE_PURCHASE";
        private final String rootFragmentStoreDigitalTab = "TAG_FRAGMENT_STORE_DIGITAL";
        private final String rootFragmentStorePhysicalTab = "TAG_FRAGMENT_STORE_PHYSICAL";
        private final String rootFragmentStoreTodayTab = "TAG_FRAGMENT_STORE_TODAY";
        private final String rootFragmentStoreUniversalSearchTab = "TAG_FRAGMENT_STORE_UNIVERSAL_SEARCH";
        private final String rootFragmentStoreWishListTab = "TAG_FRAGMENT_STORE_WISH_LIST";


        /**
         * Shared instance. destroyInstance sets it to null, so the next getInstance builds a fresh
         * object.
         */
        private static StoreFragmentBackStackNavigation INSTANCE;
    private StoreFragmentBackStackNavigation() {}

    public static StoreFragmentBackStackNavigation getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new StoreFragmentBackStackNavigation();
        }
        return INSTANCE;
    }

    /**
     * On the first push for a tab, the tab's root tag goes into the history; on later pushes, the
     * current top of the tab stack goes in. This keeps history and tab stack the same size.
     * Example on tab 1: pushing "A" gives history [TAG_FRAGMENT_STORE_DIGITAL] and tab ["A"];
     * pushing "B" then gives history [TAG_FRAGMENT_STORE_DIGITAL, "A"] and tab ["A", "B"].
     */
    @Override
    public void pushFragmentTagStack(FragmentActivity fragmentActivity, int navigationPosition, String backStackEntry, Fragment fragment, int layoutId, String toolbarTitle) {

        // All three stacks are fetched by the same navigationPosition, so they must already exist
        // for that position.
        Stack<String> tabStack = (Stack<String>) tabBarStackList.get(navigationPosition);
        Stack<String> rootHistoryStack = (Stack<String>) historyStackList.get(navigationPosition);
        Stack<String> toolbarStack = (Stack<String>) toolbarTitleStackList.get(navigationPosition);

        FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        Fragment oldFragment = null;

        // An empty history means the root fragment is the one on screen. For a position other than
        // 0 to 3, oldFragment stays null and nothing is pushed to the history.
        if(rootHistoryStack.isEmpty()){
            switch (navigationPosition){
                case 0:
                    oldFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(rootFragmentStoreTodayTab);
                    rootHistoryStack.push(rootFragmentStoreTodayTab);
                    break;
                case 1:
                    oldFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(rootFragmentStoreDigitalTab);
                    rootHistoryStack.push(rootFragmentStoreDigitalTab);
                    break;
                case 2:
                    oldFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(rootFragmentStoreWishListTab);
                    rootHistoryStack.push(rootFragmentStoreWishListTab);
                    break;
                case 3:
                    oldFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(rootFragmentStoreUniversalSearchTab);
                    rootHistoryStack.push(rootFragmentStoreUniversalSearchTab);
                    break;
            }
        }else {
            // The top of the tab stack is the fragment currently visible on this tab.
            String oldFragmentTag = tabStack.lastElement().toString();
            oldFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(oldFragmentTag);
            rootHistoryStack.push(tabStack.lastElement());
        }

        tabStack.push(backStackEntry);
        toolbarStack.push(toolbarTitle);

        setToolbarTitle(fragmentActivity, navigationPosition, toolbarTitle);
        // findFragmentByTag returns null when no fragment has that tag. In that case nothing is
        // detached, and the new fragment is simply added.
        if (oldFragment != null) {
            // The physical "you may like" detail stays attached underneath the new fragment
            if (!oldFragment.getTag().equals("tag_pack_you_may_like_detail_physical")) {
                transaction.detach(oldFragment);
            }
        }

        // The new fragment is added with backStackEntry as its tag, which is how later pops find
        // it again. A tag used twice on one tab would make the lookup return the wrong fragment.
        transaction.add(layoutId, fragment, backStackEntry);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        // A plain commit() throws IllegalStateException if it runs after the activity has saved
        // its state. The pop paths use commitAllowingStateLoss instead.
        transaction.commit();
    }

    /**
     * Works like popFragmentTagStack, but when the history holds exactly two entries, the newer
     * one is dropped first so that the root entry is shown. Example: with history [DIGITAL, "A"]
     * and tab ["A", "B"], the history becomes [DIGITAL], "B" is removed, DIGITAL is attached, and
     * both stacks are popped, leaving tab ["A"] and an empty history. For positions 2 and 3, the
     * fallback roots are the physical and search tags, not the ones push uses.
     */
    public Boolean webViewBackToRootStack(FragmentActivity fragmentActivity, int navigationPosition) {
        Stack<String> tabStack = tabBarStackList.get(navigationPosition);
        Stack<String> rootHistoryStack = historyStackList.get(navigationPosition);
        Stack<String> toolbarStack = toolbarTitleStackList.get(navigationPosition);

        // Stack inherits remove(int) from Vector, so this removes the element at index 1, the
        // newer of the two entries, rather than looking for a matching object.
        if (rootHistoryStack.size() == 2) rootHistoryStack.remove(1);

        Boolean hasTab = false;

        if (!tabStack.isEmpty()) {
            hasTab = true;
            String oldFragmentTag = tabStack.lastElement().toString();
            FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();

            Fragment oldFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(oldFragmentTag);
            Fragment newFragment = null;

            if(rootHistoryStack.isEmpty()){
                switch (navigationPosition){
                    case 0:
                        newFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(rootFragmentStoreTodayTab);
                        break;
                    case 1:
                        newFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(rootFragmentStoreDigitalTab);
                        break;
                    case 2:
                        newFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(rootFragmentStorePhysicalTab);
                        break;
                    case 3:
                        newFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(rootFragmentStoreSearchTab);
                        break;
                }
            }else {
                String oldTag = rootHistoryStack.lastElement().toString();
                newFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(oldTag);
            }

            transaction.remove(oldFragment);
            transaction.attach(newFragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            // Allows the commit even after the activity has saved its state, at the cost of the
            // change being lost if that state is restored.
            transaction.commitAllowingStateLoss();

            tabStack.pop();
            if (!rootHistoryStack.isEmpty()) rootHistoryStack.pop();

            // Here the title is set before toolbarStack.pop(), which is the opposite of the order
            // in popFragmentTagStack.
            setToolbarTitle(fragmentActivity, navigationPosition, null);
            toolbarStack.pop();
        }

        return hasTab;
    }

    /**
     * Returns false only when nothing has been pushed on this tab, with the stacks left unchanged.
     * Example: with tab ["A", "B"] and history [DIGITAL, "A"], the first call removes "B" and
     * re-attaches "A". The second call removes "A" and re-attaches the DIGITAL root, emptying both
     * stacks. A third call returns false.
     */
    @Override
    public Boolean popFragmentTagStack(FragmentActivity fragmentActivity, int navigationPosition) {
        Stack<String> tabStack = tabBarStackList.get(navigationPosition);
        Stack<String> rootHistoryStack = historyStackList.get(navigationPosition);
        Stack<String> toolbarStack = toolbarTitleStackList.get(navigationPosition);

        Boolean hasTab = false;

        if (!tabStack.isEmpty()) {
            hasTab = true;
            String oldFragmentTag = tabStack.lastElement().toString();
            FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();

            Fragment oldFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(oldFragmentTag);

            Fragment newFragment = null;

            // Without history, fall back to the tab's root fragment
            if(rootHistoryStack.isEmpty()){
                switch (navigationPosition){
                    case 0:
                        newFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(rootFragmentStoreTodayTab);
                        break;
                    case 1:
                        newFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(rootFragmentStoreDigitalTab);
                        break;
                    case 2:
                        newFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(rootFragmentStoreWishListTab);
                        break;
                    case 3:
                        newFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(rootFragmentStoreUniversalSearchTab);
                        break;
                }
            }else {
                String oldTag = rootHistoryStack.lastElement().toString();
                newFragment = fragmentActivity.getSupportFragmentManager().findFragmentByTag(oldTag);
            }

            // If the top tag matches no fragment, no transaction is committed and no stack is
            // popped, yet the method still returns true.
            if(oldFragment != null){
                transaction.remove(oldFragment);
                transaction.attach(newFragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

                transaction.commitAllowingStateLoss();

                tabStack.pop();
                if (!rootHistoryStack.isEmpty()) rootHistoryStack.pop();

                // Called after toolbarStack.pop(), so the title of the screen shown again is on top.
                toolbarStack.pop();
                setToolbarTitle(fragmentActivity, navigationPosition, null);
            }
        }

        return hasTab;
    }

    /**
     * Nulls the shared instance and empties the three inherited stack lists, so navigation state
     * from before the call is not carried over.
     */
    @Override
    public void destroyInstance() {
        INSTANCE = null;
        tabBarStackList.clear();
        toolbarTitleStackList.clear();
        historyStackList.clear();
    }
}
