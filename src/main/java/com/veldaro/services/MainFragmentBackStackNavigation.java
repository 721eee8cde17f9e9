package com.veldaro.services;

/**
 * The main app's tab back stacks. FragmentBackStackNavigation already keeps the main tabs' roots
 * (shelf and main settings); this gives them their own singleton, apart from the store's.
 */
public class MainFragmentBackStackNavigation extends FragmentBackStackNavigation {

    private static MainFragmentBackStackNavigation INSTANCE;

    private MainFragmentBackStackNavigation() {}

    public static MainFragmentBackStackNavigation getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MainFragmentBackStackNavigation();
        }
        return INSTANCE;
    }
}
