/*
 * Gives BigImageView a pie-chart progress view inflated from a layout, and passes each progress
 * update to it as both the pie fill and a percentage label.
 */
package com.veldaro.customview;

import android.view.LayoutInflater;
import android.view.View;

import com.filippudak.ProgressPieView.ProgressPieView;
import com.github.piasy.biv.indicator.ProgressIndicator;
import com.github.piasy.biv.view.BigImageView;
import com.veldaro.pastelkeyboard.R;

import java.util.Locale;

public class ProgressPieIndicator implements ProgressIndicator {
    private ProgressPieView mProgressPieView;

    public ProgressPieIndicator() {
    }

    @Override
    public View getView(BigImageView parent) {
        // Stored so onProgress can update it; updates that arrive before this runs are dropped.
        mProgressPieView = (ProgressPieView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ui_progress_pie_indicator, parent, false);
        return mProgressPieView;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(int progress) {
        // Values outside 0..100 are ignored; 42 sets the pie to 42 and the text to "42%".
        if (progress >= 0 && progress <= 100 && mProgressPieView!= null) {
            mProgressPieView.setProgress(progress);
            mProgressPieView.setText(String.format(Locale.getDefault(),
                    "%d%%", progress));
        }
    }

    @Override
    public void onFinish() {

    }
}
