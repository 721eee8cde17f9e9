package com.veldaro.pastelapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.veldaro.pastelkeyboard.R;

/**
 * Congratulation shown once a subscription purchase has been validated. OK closes it and tells the
 * listener, which closes the subscription page.
 */
public class InAppCongratDialog extends DialogFragment {

    public static final String TAG = "InAppCongratDialog";

    private CongratDialogListener mListener;
    private Button buttonOK;

    public interface CongratDialogListener {
        void congratDialogButtonOKClicked();
    }

    public void setListener(CongratDialogListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_inapp_congrat_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        buttonOK = (Button) view.findViewById(R.id.button_ok);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener is lost when the dialog is recreated; OK then only closes it.
                if (mListener != null) {
                    mListener.congratDialogButtonOKClicked();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only OK or the back key close it.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
