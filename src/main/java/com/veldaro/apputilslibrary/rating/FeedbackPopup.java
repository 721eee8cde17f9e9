/*
 * Full-width dialog offering to leave feedback or decide later. Unlike EnjoyPopup, it binds and
 * wires its buttons inside onCreateView, right after inflating. "Leave feedback" asks the
 * RatingManager to fire its feedback callback, and "maybe later" only dismisses.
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

public class FeedbackPopup extends DialogFragment {


    private Button leaveFeedBackBtn;
    private Button maybeLaterBtn;
    /**
     * Null until setRatingManager is called. With null, "leave feedback" only dismisses.
     */
    private RatingManager ratingManager;

    public FeedbackPopup() {
    }

    public void setRatingManager(RatingManager ratingManager) {
        this.ratingManager = ratingManager;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the dialog exists, so the no-title theme applies to it.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v =  inflater.inflate(R.layout.layout_feedback_dialogue, container);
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
        // Outside taps are ignored. The window is full width and its height wraps the content.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void bindView(View view) {
        leaveFeedBackBtn = (Button)view.findViewById(R.id.feedback_leave_btn);
        maybeLaterBtn = (Button)view.findViewById(R.id.feedback_maybe_btn);
    }

    private void setButtonClicked() {
        leaveFeedBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ratingManager != null) {
                    // Ends in RatingListener.feedbackClicked when the manager holds a listener.
                    // Otherwise only the dismiss happens.
                    ratingManager.showFeedBackPage();
                }
                dismiss();
            }
        });

        // Records nothing, so nothing in this class keeps the popup from appearing again.
        maybeLaterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
