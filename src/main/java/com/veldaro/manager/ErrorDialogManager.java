/*
 * Shows a short-lived error banner inside a caller-supplied FrameLayout and removes it three
 * seconds later. One shared instance holds one flag: createDialog sets it and builds the banner,
 * and the delayed removeDialog clears it. So only one banner shows at a time, and requests made
 * meanwhile are dropped, not queued.
 */
package com.veldaro.manager;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldaro.pastelkeyboard.R;

public class ErrorDialogManager {

    /**
     * True from the moment createDialog starts building a banner until removeDialog runs, and
     * checked at the top of createDialog.
     */
    private boolean isErrorDialogOn;
    private static ErrorDialogManager mInstance;

    protected ErrorDialogManager() {
    }

    public static ErrorDialogManager getInstance() {
        if (mInstance == null) {
            mInstance = new ErrorDialogManager();
        }
        return mInstance;
    }

    /**
     * width and height size both the banner and its text view. marginTop and marginStart place the
     * banner's top-left corner, with the other two margins fixed at 0. maxTextSize goes to
     * setTextSize, which reads it as scaled pixels, and maxlines fixes the text's line count.
     */
    public void createDialog(final Context context, final String errorDescription, int width, int height, int marginTop, int marginStart, final FrameLayout viewParent, int bgColor, int tintColor, int maxlines, int maxTextSize){
        if(!isErrorDialogOn){
            isErrorDialogOn = true;
            final View mErrorDialog = View.inflate(context, R.layout.layout_error_dialog, null);

            final View mErrorBorderView = mErrorDialog.findViewById(R.id.layout_error_border_view);
            final RelativeLayout mErrorContentView = (RelativeLayout) mErrorDialog.findViewById(R.id.layout_error_content_view);

            RelativeLayout.LayoutParams mErrorDialogCardViewParams = new RelativeLayout.LayoutParams(width, height);
            mErrorDialogCardViewParams.setMargins(marginStart, marginTop, 0, 0);

            mErrorDialog.setLayoutParams(mErrorDialogCardViewParams);

            final TextView textView = new TextView(context);
            textView.setText(errorDescription);
            textView.setTextSize(maxTextSize);
            textView.setLines(maxlines);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            textView.setTextColor(tintColor);
            textView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams fp = new RelativeLayout.LayoutParams(width, height);
            textView.setLayoutParams(fp);

            mErrorContentView.addView(textView);

            // SRC_ATOP keeps each background's shape but paints it in one colour: the border in
            // tintColor, the same colour as the text, and the content area in bgColor.
            mErrorBorderView.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            mErrorContentView.getBackground().setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);

            viewParent.addView(mErrorDialog);

            // Posted on the banner's own view, so the removal runs on the UI thread 3000 ms after
            // the banner is added.
            mErrorDialog.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeDialog(context, mErrorDialog, mErrorContentView, viewParent);
                }
            }, 3000);
        }

    }

    /**
     * The content view is emptied before the banner is detached, and the flag is cleared last so
     * the next createDialog call can show a new banner.
     */
    private void removeDialog(Context context, View mErrorDialog, RelativeLayout mErrorContentView, FrameLayout overlay) {
        mErrorContentView.removeAllViews();
        overlay.removeView(mErrorDialog);
        isErrorDialogOn = false;
    }

}
