/*
 * Drives the rating flow with platform AlertDialogs. An enjoy question leads to a rate prompt on
 * yes or a feedback prompt on no, and each prompt's buttons end in RatingListener callbacks.
 * showRatingDialogue sets the showNeverButton flag, which the later prompts read when they are
 * built, so it decides whether a never button appears. The popup fragments in this package call
 * the same public methods, so both paths reach the listener the same way.
 */
package com.veldaro.apputilslibrary.rating;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.veldaro.apputilslibrary.R;
import com.veldaro.apputilslibrary.setting.Setting;

public class RatingManager {


    private RatingListener ratingListener;

    /**
     * Used both to build dialogs and to load strings. Showing an AlertDialog needs a context that
     * can host windows, such as an Activity.
     */
    Context context;

    /**
     * False until showRatingDialogue runs. Calling showAskForRating or showAskForFeedback directly
     * then shows no never button.
     */
    private boolean showNeverButton;

    /**
     * ratingListener stays null with this constructor, so showRatingPage, showFeedBackPage and
     * the never buttons skip the listener call.
     */
    public RatingManager(Context context) {
        this.context = context;
        // Creates a Setting only while Setting.appConfig is still null, so later managers reuse
        // the existing one.
        if (Setting.appConfig == null) {
            new Setting(context);
        }
    }

    public RatingManager(Context context, RatingListener ratingListener) {
        this.context = context;
        this.ratingListener = ratingListener;
        if (Setting.appConfig == null) {
            new Setting(context);
        }
    }

    /**
     * There are three cases. useCustom false shows the enjoy dialog and ignores neverShow.
     * useCustom true with neverShow false shows it with never buttons enabled. useCustom true with
     * neverShow true shows nothing.
     */
    public void showRatingDialogue(boolean useCustom, boolean neverShow) {
        showNeverButton = useCustom;
        if (useCustom) {
            if (!neverShow) {
                showAskForEnjoyDialogue();
            }
        } else {
            showAskForEnjoyDialogue();
        }
    }

    public void showAskForEnjoyDialogue() {

        // Themed through a ContextThemeWrapper, while the other two builders pass the style to the
        // builder directly.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        builder.setMessage(context.getString(R.string.rating_dialogue1));
        builder.setNegativeButton(context.getString(R.string.rating_dialogue1_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The next dialog is shown before this one is dismissed.
                showAskForFeedback();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(context.getString(R.string.rating_dialogue1_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showAskForRating();
                dialog.dismiss();
            }
        });

        AlertDialog mAlertDialog = builder.create();
        // Outside taps are ignored, so the dialog closes only through a button.
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
    }

    public void showAskForRating() {
        Log.v("RatingManager", "ShowAsk");
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        builder.setTitle(context.getString(R.string.rating_dialogue2_1));
        builder.setMessage(context.getString(R.string.rating_dialogue2_2));
        // The negative slot holds "never" only when showNeverButton is set. It notifies the
        // listener but stores nothing itself.
        if (showNeverButton) {
            builder.setNegativeButton(context.getString(R.string.rating_dialogue2_never), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ratingListener != null) {
                        ratingListener.neverShowClicked();
                    }
                    dialog.dismiss();
                }
            });
        }
        // "Maybe later" just closes the dialog; nothing is recorded.
        builder.setNeutralButton(context.getString(R.string.rating_dialogue2_maybe_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(context.getString(R.string.rating_dialogue2_rate_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showRatingPage();
                dialog.dismiss();
            }
        });

        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
    }

    public void showAskForFeedback() {
        Log.v("RatingManager", "ShowFeedback");
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        builder.setTitle(context.getString(R.string.rating_dialogue3_1));
        builder.setMessage(context.getString(R.string.rating_dialogue3_2));
        builder.setPositiveButton(context.getString(R.string.rating_dialogue3_leave_feedback), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showFeedBackPage();
                dialog.dismiss();
            }
        });

        if (showNeverButton) {
            builder.setNegativeButton(context.getString(R.string.rating_dialogue2_never), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ratingListener != null) {
                        ratingListener.neverShowClicked();
                    }
                    dialog.dismiss();
                }
            });
        }


        builder.setNeutralButton(context.getString(R.string.rating_dialogue3_maybe_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
    }

    /**
     * Unlike the never buttons in the dialogs, this writes the choice to Setting and does not call
     * the listener.
     */
    public void setNeverShowRating(boolean never) {
        Setting.setNeverShowRating(never);
    }

    /**
     * Only forwards to the listener; any page opening is left to the listener.
     */
    public void showRatingPage() {
        if (ratingListener != null) {
            ratingListener.ratingClicked();
        }
    }

    public void showFeedBackPage() {
        if (ratingListener != null) {
            ratingListener.feedbackClicked();
        }
    }

    /**
     * Callbacks the host implements. neverShowClicked comes from the AlertDialog never buttons,
     * while RatingPopup's never button goes through setNeverShowRating instead.
     */
    public interface RatingListener {
        void ratingClicked();

        void neverShowClicked();

        void feedbackClicked();
    }
}
