/*
 * Collects free-text feedback and submits it through StoreManager.sentFeedBack, showing a loading
 * popup while the request runs. Both the success and the error callback dismiss that popup and
 * then show a dialog whose only button finishes the activity. A success also writes a preference
 * flag first. The send button is enabled or disabled by a text watcher according to whether the
 * field holds any text.
 */
package com.veldaro.pastelapp;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veldaro.component.PopupDialog;
import com.veldaro.component.PopupLoading;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.pastelkeyboard.R;

public class FeedbackActivity extends AppCompatActivity{


    public interface FeedbackListener {
        void sentFeedBack();
    }
    private EditText        feedbackText;
    private Button          sentFeedbackBtn;
    private Toolbar         toolbar;
    private PopupLoading loading;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        bindView();
        // SOFT_INPUT_STATE_VISIBLE asks the window to show the keyboard when the screen appears,
        // so the user can type at once.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    private void bindView() {
        feedbackText = (EditText) findViewById(R.id.feedback_edittext);
        sentFeedbackBtn = (Button) findViewById(R.id.sent_feedback_btn);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A single PopupLoading is created here and reused by every submission, which shows and
        // dismisses it.
        loading = new PopupLoading(this);
        setSupportActionBar(toolbar);
        sentFeedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sentFeedBack();
            }
        });
        feedbackText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Only a completely empty field disables the button, so text made only of spaces
                // still counts as content and can be sent.
                if(s.toString().isEmpty())
                    sentFeedbackBtn.setEnabled(false);
                else
                    sentFeedbackBtn.setEnabled(true);
            }
        });
    }


    private void sentFeedBack() {
        // The text is read at the moment of the click, and is sent exactly as typed.
        String feedback = feedbackText.getText().toString();
        StoreManager storeManager = StoreManager.getInstance(getApplicationContext());
        loading.showPopup();
        storeManager.sentFeedBack(feedback, new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object result) {
                Log.d("ResponseFeedback", result.toString());
                loading.dismiss();
                // Only the success path sets the flag, and it is written before the thank-you
                // dialog appears.
                updateAlreadySentFeedback();
                createPopupDialog(getString(R.string.feedback_thankyou),
                        getString(R.string.feedback_thankyou_long),
                        getString(R.string.default_error_dialog_button));
            }
            @Override
            public void onError(APIError error) {
                Log.e("ResponseFeedback", error.getErrorDescription());
                loading.dismiss();
                createPopupDialog(getString(R.string.default_error_dialog_title),
                        error.getErrorDescription(),
                        getString(R.string.default_error_dialog_button));
            }
        });
    }

    private void updateAlreadySentFeedback() {
        // Stores true under "NeverShowRating"; nothing in this class sets it back to false.
        AppPreferences.defaultPreferences().setBoolean("NeverShowRating", true);
    }
    /**
     * Shared by both outcomes: because the positive button calls finish(), an error dialog also
     * closes the screen and discards the typed feedback.
     */
    private void createPopupDialog(String title, String message, String buttonTitle) {
        PopupDialog popupDialog = new PopupDialog(this,message);
        popupDialog.alertDialogBuilder.setTitle(title);
        popupDialog.alertDialogBuilder.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        popupDialog.DialogShow();
    }
}
