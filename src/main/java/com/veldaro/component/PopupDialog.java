/*
 * Wraps an AlertDialog.Builder themed with AlertDialogCustom and preset with the message text.
 * crateDialog adds a Cancel button whose handler dismisses alertDialog, which exists only once
 * DialogShow has created it. The builder is public, so callers can add more settings before
 * DialogShow. Each DialogShow builds a new dialog from the builder and replaces the field.
 */
package com.veldaro.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.veldaro.pastelkeyboard.R;

public class PopupDialog {
    private final Context currentActivity;
    private final String textpopup;
    private AlertDialog alertDialog;
    public AlertDialog.Builder alertDialogBuilder;

    public PopupDialog(Context context, String text) {
        currentActivity = context;
        textpopup = text;
        alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        alertDialogBuilder
                .setMessage(text);
    }

    public void crateDialog() {
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                alertDialog.dismiss();
            }
        });
    }

    public void DialogShow(){
        alertDialog = alertDialogBuilder.create();
        // Touching outside does not close it, but Back still cancels, because cancelable is left
        // at its default.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


}
