/*
 * Modal loading spinner built on one Dialog that the constructor creates. The dialog has a
 * transparent, centred, wrap-content window and a progress bar tinted with store_default_color.
 * Neither touching outside nor Back closes it. showPopup and dismiss keep isShowing in step, so a
 * second showPopup while it is visible does nothing.
 */
package com.veldaro.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.veldaro.pastelkeyboard.R;

public class PopupLoading {
    static final String TAG = "PopupLoading";
    public Dialog popUp;
    public boolean isShowing = false;
    Context currentActivity;

    public PopupLoading(Context context) {
        currentActivity = context;
        popUp = new Dialog(currentActivity);
        createDialog();
    }

    public void createDialog() {
        popUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popUp.setContentView(R.layout.view_popup);

        ProgressBar progressBar = popUp.findViewById(R.id.avi);
        Drawable drawable = progressBar.getIndeterminateDrawable();
        // SRC_IN keeps the drawable's shape and alpha and replaces its colour with the tint.
        drawable.setColorFilter(ContextCompat.getColor(currentActivity, R.color.store_default_color), PorterDuff.Mode.SRC_IN);

        popUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popUp.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popUp.getWindow().setGravity(Gravity.CENTER);
        popUp.setCanceledOnTouchOutside(false);
        // With cancelable set to false, only dismiss closes it.
        popUp.setCancelable(false);

        popUp.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Returning false leaves every key event to the dialog's default handling.
                return false;
            }
        });
    }

    public void showPopup() {
        try {
            // isShowing is set only after show succeeds. A BadTokenException, thrown when the
            // window token is no longer valid, leaves it false, so a later call tries again.
            if (isShowing == false) {
                popUp.show();
                isShowing = true;
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        // Cleared even if the dialog was never shown, so the next showPopup calls show.
        isShowing = false;
        popUp.dismiss();
    }

}
