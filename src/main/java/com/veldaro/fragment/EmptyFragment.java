package com.veldaro.fragment;

import androidx.fragment.app.Fragment;

/**
 * Blank page for the main pager's tabs that open another screen instead of showing a page.
 */
public class EmptyFragment extends Fragment {

    public EmptyFragment() {
    }
}
