/*
 * Fills a keyboard panel of the given height with an info layout whose single button asks the
 * listener to open an app by a fixed identifier string.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class DisplayInfoApp extends KeyboardApp {

    public DisplayInfoApp(Context context, int viewHeight, KeyboardAppListener listener) {
        super(context);
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,viewHeight));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View infoDisplay = inflater.inflate(R.layout.layout_display_info,this,true);
        ImageButton imageButtonGoToApp = infoDisplay.findViewById(R.id.button_go_to_app);
        imageButtonGoToApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The identifier is a hard-coded string passed unchanged to the listener.
                listener.keyboardAppGoToApp("pastelapp-20");
            }
        });
    }
}
