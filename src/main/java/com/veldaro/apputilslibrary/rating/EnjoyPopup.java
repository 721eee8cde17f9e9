/*
 * Full-width dialog asking whether the user enjoys the app. "Yes" goes to the manager's rating
 * question and "no" to its feedback question. The layout is inflated in onCreateView, and the
 * buttons are bound and wired in onViewCreated after inflation. Both buttons dismiss this dialog
 * whether or not a RatingManager was set.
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

public class EnjoyPopup extends DialogFragment {


    /**
     * Set only through setRatingManager and not kept in saved state. While it is null, both
     * buttons only dismiss.
     */
    private RatingManager manager;
    private Button yesBtn;
    private Button noBtn;

    public void setRatingManager(RatingManager manager) {
        this.manager = manager;
    }

    public static EnjoyPopup newInstance() {
        return new EnjoyPopup();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate, before the dialog is created, so the style applies to it.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.layout_enjoy_dialogue, container);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindView(view);
        setButtonClickedListener();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Outside taps no longer close it, so the user must pick a button. Width fills the screen
        // and height wraps the layout.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void bindView(View view) {
        yesBtn = (Button) view.findViewById(R.id.yes_btn);
        noBtn = (Button) view.findViewById(R.id.no_btn);
    }

    private void setButtonClickedListener() {
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manager != null) {
                    // The manager's AlertDialog is shown before this popup is dismissed.
                    manager.showAskForRating();
                }
                dismiss();
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (manager != null) {
                    manager.showAskForFeedback();
                }
                dismiss();
            }
        });
    }
}
