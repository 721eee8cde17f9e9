/*
 * Full-width rating dialog with three choices: never, maybe later and rate now. "Never" stores the
 * choice through RatingManager.setNeverShowRating, "rate now" triggers the manager's rating
 * callback, and "maybe later" only closes. Every choice dismisses the dialog. The buttons are
 * bound and wired in onCreateView, right after inflation.
 */
package com.veldaro.apputilslibrary.rating;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.veldaro.apputilslibrary.R;

public class RatingPopup extends DialogFragment {


    /**
     * Null unless setRatingManager was called. In that case, "never" and "rate now" dismiss
     * without recording anything or calling back.
     */
    private RatingManager ratingManager;

    private Button neverBtn;
    private Button maybeBtn;
    private Button nowBtn;

    public void setRatingManager(RatingManager ratingManager) {
        this.ratingManager = ratingManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the dialog is created, so the no-title theme applies.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.layout_rating_dialogue, container);
        bindView(v);
        setButtonClicked();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Outside taps are ignored. The window is full width with content height.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void bindView(View view) {
        neverBtn = (Button) view.findViewById(R.id.never_btn);
        maybeBtn = (Button) view.findViewById(R.id.maybe_btn);
        nowBtn = (Button) view.findViewById(R.id.now_btn);
    }

    private void setButtonClicked() {
        neverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ratingManager != null) {
                    // Goes to Setting.setNeverShowRating(true), with no listener call, unlike the
                    // AlertDialog never button.
                    ratingManager.setNeverShowRating(true);
                }
                dismiss();
            }
        });

        maybeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        nowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ratingManager != null) {
                    // Reaches RatingListener.ratingClicked when the manager holds a listener.
                    ratingManager.showRatingPage();
                }
                dismiss();
            }
        });
    }


}
