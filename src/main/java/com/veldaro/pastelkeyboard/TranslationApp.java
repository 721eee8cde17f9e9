/*
 * Shows a translation subscription page in the keyboard area; its free-trial button opens
 * MainActivity with extras asking for the in-app preview for translation.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelapp.MainActivity;

public class TranslationApp extends KeyboardApp{

    public TranslationApp(final Context context, int mInputViewHeight,KeyboardThemeColor keyboardTheme , final KeyboardAppListener listener) {
        super(context);

        // The height comes from the caller so the page fills the input view area.
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mInputViewHeight));
        View mTranslationSubScriptionPageView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.translation_subscription_page, this, true);

        Button mButtonFreeTrial = mTranslationSubScriptionPageView.findViewById(R.id.button_free_trial);
        mButtonFreeTrial.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("NeedOpenInAppPreview", true);
                intent.putExtra("toTranslate", true);
                // NEW_TASK is required to start an activity from a non-Activity context; CLEAR_TOP
                // finishes any activities above an existing MainActivity in its task so that it
                // receives this intent.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
            }
        });
    }
}
