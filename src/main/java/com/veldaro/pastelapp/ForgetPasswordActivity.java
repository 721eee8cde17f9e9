/*
 * Asks the server to send a password-change email for the address the user enters. Clicking the
 * button rejects input that is empty or only spaces. Otherwise it checks connectivity, shows a
 * loading popup and calls StoreManager.forgetPassword. On success it shows a toast and finishes.
 * On error it shows a dialog built from the APIError's title, description and button text, and the
 * screen stays open so the user can try again.
 */
package com.veldaro.pastelapp;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veldaro.component.PopupDialog;
import com.veldaro.component.PopupLoading;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.pastelkeyboard.R;

public class ForgetPasswordActivity extends AppCompatActivity {

    /**
     * Kept so the anonymous listeners can reach the activity, since inside them `this` refers to
     * the listener.
     */
    private ForgetPasswordActivity currentActivity;

    private EditText singin_email_et;
    private Button singin_singin_bt;
    private PopupLoading loadingIndicator;

    private PopupDialog popupDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.toolbar_forget_password));
        // The portrait lock depends on a boolean resource, so it can vary between device
        // configurations.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        currentActivity = this;

        loadingIndicator = new PopupLoading(this);
        setLayout();
        setEvent();
    }

    private void setLayout(){
        singin_email_et = (EditText) findViewById(R.id.singin_email_et);
        singin_singin_bt = (Button) findViewById(R.id.singin_singin_bt);
    }

    private void setEvent(){
        singin_singin_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spaces are removed only for this emptiness test, so "  " is rejected while " a@b
                // " passes and is sent with its spaces intact.
                if(singin_email_et.getText().toString().replaceAll(" ","").length() != 0){
                    String email = singin_email_et.getText().toString();
                    callForgetPasswordAPI(email);
                } else {
                    Toast.makeText(getApplicationContext(),"กรุณากรอกข้อมูลให้ครบถ้วน",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void callForgetPasswordAPI(String email) {
        // Connectivity is checked before the loading popup appears, so when offline only a toast
        // is shown and no request is made.
        if (Setting.isNetworkConnected(this)){
            loadingIndicator.showPopup();
            StoreManager.getInstance(getApplicationContext()).forgetPassword(email, new StoreManager.APIManagerListener() {
                @Override
                public void onResult(Object result) {
                    loadingIndicator.dismiss();
                    Toast.makeText(currentActivity,R.string.text_sent_change_password_email,Toast.LENGTH_LONG).show();
                    finish();
                }
                @Override
                public void onError(APIError error) {
                    loadingIndicator.dismiss();
                    showDialog(error.getErrorTitle(),error.getErrorDescription(),error.getErrorButtonTitle());
                }
            });
        } else {
            Toast.makeText(this,"ไม่สามารถเชื่อมต่อกับเซิร์ฟเวอร์ได้",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The button handler is empty, so pressing it only closes the dialog; each call replaces the
     * previous popupDialog field.
     */
    public void showDialog(String title, String content, String buttonTitle){
        popupDialog = new PopupDialog(currentActivity,content);
        popupDialog.alertDialogBuilder.setTitle(title);
        popupDialog.alertDialogBuilder.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        popupDialog.DialogShow();
    }
}
