/*
 * Builds a keyboard panel of the given height that contains one ad button. A click first clears a
 * stored badge flag and then checks whether a subscription is active. With a subscription it
 * launches a VIEW intent for a custom URI and calls MenuBuddyBarHelper.manageSingleWidget for
 * adWeather with false; without one it opens the in-app preview instead.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.veldaro.helper.MenuBuddyBarHelper;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;

public class AdWeatherApp extends KeyboardApp {

    public AdWeatherApp(final Context context, int h, final KeyboardApp.KeyboardAppListener listener) {
        super(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
        setLayoutParams(params);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this view with attach set to true adds the inflated layout as a child of the
        // panel, so the findViewById call below searches inside it.
        View view = inflater.inflate(R.layout.layout_ad, this, true);

        Button btnAd = (Button) view.findViewById(R.id.ad_button);
        btnAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                AppPreferences appPreferences = AppPreferences.defaultPreferences();

                String key =  "KeyBuddyBarAdWeatherBadgeShow";
                // The default is true, so the first click writes false and later clicks skip the
                // write.
                if (appPreferences.getBoolean(key, true)) {
                    appPreferences.setBoolean(key, false);
                }

                String inappPreviewId =  "iappkeyboardpastelfree";

              if (Utils.checkSubscriptionActive()) {


                    String myData = inappPreviewId + "://?pack=1629";
                    Intent i = new Intent("android.intent.action.VIEW");
                    // The context may not be an activity, and starting an activity from a
                    // non-activity context requires FLAG_ACTIVITY_NEW_TASK.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse(myData));
                    context.startActivity(i);

                    MenuBuddyBarHelper.manageSingleWidget(context,"adWeather",false);

               } else {
                    Utils.openInappPreviewFromKeyboard(context, false);

                }

            }
        });
    }
}
