/*
 * Binds a list of pack review comments to a RecyclerView and chooses per entry between a comment
 * row and a loading-spinner row. A comment whose id is "more_item" becomes a "more comments"
 * button that calls back through CommentEventListener. Other comments show name, text, a
 * reformatted date, a five-heart rating and a profile picture, styled gold with a crown when the
 * commenter's subscription is active. Long-pressing a comment starts a report flow: signed-in
 * users pick a reason that StoreManager sends, and signed-out users are offered the login screen.
 * The adapter keeps the caller's list and Context by reference, and the sign-in path casts that
 * Context to Activity.
 */
package com.veldaro.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.veldaro.helper.Utils;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.CommentDetail;
import com.veldaro.pastelapp.MainLoginActivity;
import com.veldaro.pastelkeyboard.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Uses the generic RecyclerView.ViewHolder type because two unrelated holder classes are returned,
 * so onBindViewHolder casts the holder after checking the view type.
 */
public class PackCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * View-type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder; they only need to differ from each other.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    /**
     * The caller's own list, not a copy; adding or removing entries there changes what
     * getItemCount and onBindViewHolder see, so the caller must notify the adapter after such
     * changes.
     */
    public ArrayList<CommentDetail> commentDetails;
    public Context context;

    /**
     * Holds every view of one comment row, including both the normal and the VIP avatar and the
     * hidden "more comments" layout, so one row layout serves all comment kinds.
     */
    public static class PackCommentViewHolder extends RecyclerView.ViewHolder {

        private ImageView displayImage,displayImageVip;
        private TextView displayName;
        private ImageView heart1,heart2,heart3,heart4,heart5;

        private TextView dateComment,commentDetail;
        private ImageView displayImageCrown,imageBubbleTail;
        private ConstraintLayout layoutMoreComment, layoutCommentContent;
        private TextView textViewMoreComment;

        /**
         * Looks up each child view once at creation, so binding a recycled row does no further
         * lookups.
         */
        public PackCommentViewHolder(View itemView) {

            super(itemView);
            displayImage = (ImageView)itemView.findViewById(R.id.diaplayImage);
            displayName = (TextView)itemView.findViewById(R.id.displayName);
            heart1 = (ImageView)itemView.findViewById(R.id.heart1);
            heart2 = (ImageView)itemView.findViewById(R.id.heart2);
            heart3 = (ImageView)itemView.findViewById(R.id.heart3);
            heart4 = (ImageView)itemView.findViewById(R.id.heart4);
            heart5 = (ImageView)itemView.findViewById(R.id.heart5);
            dateComment = (TextView)itemView.findViewById(R.id.dateComment);
            commentDetail = (TextView)itemView.findViewById(R.id.commentDetail);
            displayImageCrown = (ImageView)itemView.findViewById(R.id.displayImageCrown);
            displayImageVip = (ImageView)itemView.findViewById(R.id.diaplayImageVip);
            imageBubbleTail = (ImageView)itemView.findViewById(R.id.image_bubble_tail);
            layoutMoreComment = (ConstraintLayout)itemView.findViewById(R.id.layout_more_comment);
            layoutCommentContent = (ConstraintLayout)itemView.findViewById(R.id.layout_comment_content);
            textViewMoreComment = (TextView)itemView.findViewById(R.id.textview_more_comment);

        }
    }

    /**
     * Holder for the placeholder row shown for a null list entry.
     */
    public static class PackCommentProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public PackCommentProgressViewHolder(View view) {
            super(view);
            // The spinner id is taken from the Facebook SDK's resource class, so
            // list_progress_item must contain a view with that id.
            progressBar = (ProgressBar) view.findViewById(com.facebook.R.id.progress_bar);

        }
    }

    /**
     * Stores the listener that receives clicks on the "more comments" row; it is used without a
     * null check.
     */
    public PackCommentAdapter(Context context, ArrayList<CommentDetail> packComment,CommentEventListener commentListener){
        this.commentDetails = packComment;
        this.context = context;
        this.commentListener = commentListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the marker for a loading row; any non-null entry, including the
        // "more_item" marker, gets the comment layout.
        return commentDetails.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, as RecyclerView attaches the row itself; any view type
        // other than VIEW_ITEM gets the progress layout.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_ITEM){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_review_pack, parent, false);
            viewHolder = new PackCommentViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_progress_item, parent, false);
            viewHolder = new PackCommentProgressViewHolder(v);
        }
        return viewHolder;
    }

    /**
     * Every branch sets visibility, backgrounds and images for both states, because a recycled
     * holder still carries whatever the previous comment set.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The view type is recomputed here from the same null test, so the cast below matches the
        // holder onCreateViewHolder built for this position.
        if (getItemViewType(position) == VIEW_ITEM){

            final CommentDetail commentDetail = commentDetails.get(position);
            // The id is checked for null first so equals is never called on a missing id; only the
            // exact text "more_item" turns the row into the "more comments" button.
            if (commentDetail.getCommentId() != null && commentDetail.getCommentId().equals("more_item")){
                ((PackCommentViewHolder)holder).layoutMoreComment.setVisibility(View.VISIBLE);
                ((PackCommentViewHolder)holder).layoutMoreComment.setBackgroundColor(Color.TRANSPARENT);
                ((PackCommentViewHolder)holder).layoutCommentContent.setVisibility(View.GONE);

                ((PackCommentViewHolder)holder).textViewMoreComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Loading more comments is left to the listener; the adapter does not
                        // change its list here.
                        commentListener.onMoreCommentClicked();
                    }
                });
            } else {
                ((PackCommentViewHolder)holder).layoutMoreComment.setVisibility(View.GONE);
                ((PackCommentViewHolder)holder).layoutCommentContent.setVisibility(View.VISIBLE);

                // Read before the styling branches and used only by the heart block near the end.
                int rating = commentDetail.getRating();
                ((PackCommentViewHolder)holder).displayName.setText(commentDetail.getDisplayName());
                ((PackCommentViewHolder)holder).commentDetail.setText(commentDetail.getComment());

                // Active subscribers get the VIP avatar view, a crown, a gold bubble and a yellow
                // bubble tail; others get the plain avatar with those backgrounds cleared.
                if (commentDetail.getSubscriptionActive()){
                    // A null value, an empty string or the literal text "null" all fall back to
                    // the default profile image.
                    if (commentDetail.getProfileImageUrl() != null && !commentDetail.getProfileImageUrl().isEmpty() && !commentDetail.getProfileImageUrl().equals("null")){

                        // A value containing an http or https scheme is loaded by Glide as a URL,
                        // and any other value is treated as Base64 image data.
                        if (commentDetail.getProfileImageUrl().contains("http://") || commentDetail.getProfileImageUrl().contains("https://")){
                            // Glide is bound to the application context, so this load is not tied
                            // to the hosting activity's lifecycle.
                            Glide.with(FacebookSdk.getApplicationContext()).load(commentDetail.getProfileImageUrl()).into(((PackCommentViewHolder)holder).displayImageVip);
                        } else {
                            // Profile image is sent as Base64 data instead of a URL
                            byte[] decodedString = Base64.decode(commentDetail.getProfileImageUrl(), Base64.DEFAULT);
                            // Decodes the whole byte array into a Bitmap, which Glide then places
                            // into the VIP avatar.
                            Bitmap decodedImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            Glide.with(FacebookSdk.getApplicationContext()).load(decodedImage).into(((PackCommentViewHolder)holder).displayImageVip);
                        }
                    } else {
                        ((PackCommentViewHolder)holder).displayImageVip.setImageResource(R.drawable.settings_profile_image_default);
                    }
                    ((PackCommentViewHolder)holder).displayImage.setVisibility(View.GONE);
                    ((PackCommentViewHolder)holder).displayImageVip.setVisibility(View.VISIBLE);
                    ((PackCommentViewHolder)holder).displayImageCrown.setVisibility(View.VISIBLE);
                    ((PackCommentViewHolder)holder).commentDetail.setBackgroundResource(R.drawable.rounded_corner_comment_text_gold);
                    ((PackCommentViewHolder)holder).displayImage.setBackgroundResource(R.drawable.reviews_circle_stoke_gold);
                    ((PackCommentViewHolder)holder).imageBubbleTail.setImageDrawable(context.getDrawable(R.drawable.bubble_tail_yellow));
                } else {
                    // Same URL-or-Base64 choice as the VIP branch, but the image goes into the
                    // plain avatar view.
                    if (commentDetail.getProfileImageUrl() != null && !commentDetail.getProfileImageUrl().isEmpty() && !commentDetail.getProfileImageUrl().equals("null")){
                        if (commentDetail.getProfileImageUrl().contains("http://") || commentDetail.getProfileImageUrl().contains("https://")){
                             Glide.with(FacebookSdk.getApplicationContext()).load(commentDetail.getProfileImageUrl()).into(((PackCommentViewHolder)holder).displayImage);
                        } else {
                            byte[] decodedString = Base64.decode(commentDetail.getProfileImageUrl(), Base64.DEFAULT);
                            Bitmap decodedImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            Glide.with(FacebookSdk.getApplicationContext()).load(decodedImage).into(((PackCommentViewHolder)holder).displayImage);
                        }
                    } else {
                        ((PackCommentViewHolder)holder).displayImage.setImageResource(R.drawable.settings_profile_image_default);
                    }
                    ((PackCommentViewHolder)holder).displayImage.setVisibility(View.VISIBLE);
                    ((PackCommentViewHolder)holder).displayImageVip.setVisibility(View.GONE);
                    ((PackCommentViewHolder)holder).displayImageCrown.setVisibility(View.GONE);
                    ((PackCommentViewHolder)holder).commentDetail.setBackgroundResource(0);
                    ((PackCommentViewHolder)holder).displayImage.setBackgroundResource(0);
                    ((PackCommentViewHolder)holder).imageBubbleTail.setImageDrawable(context.getDrawable(R.drawable.bubble_tail));
                }

                ((PackCommentViewHolder)holder).layoutCommentContent.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // Only signed-in users reach the reason dialog; others get the sign-in
                        // prompt instead.
                        if (Setting.isUserLoggedIn() == true){
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(context.getString(R.string.report_problem));
                            builder.setPositiveButton(context.getString(R.string.report), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Passes the comment id captured when this row was bound, so
                                    // the report targets the comment shown at that time.
                                    showReportDialog(commentDetail.getCommentId());
                                }
                            });
                            builder.setNegativeButton(context.getString(R.string.dialog_cancel_button_title), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Close dialog
                                }
                            });

                            // The cancel button has an empty handler; the builder dismisses the
                            // dialog on any button click.
                            builder.show();
                        } else {
                            // Shows a dialog whose sign-in button opens the login activity.
                            reportNeedSignIn();
                        }

                        // Returning true consumes the long press, so no regular click fires
                        // afterwards.
                        return true;
                    }
                });


                // The stored date is expected as year-month-day; Locale.US keeps that parse
                // independent of the device language.
                DateFormat formater = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String strDate = commentDetail.getModifiedDate();
                // Starts as the raw stored string, so if parsing fails the unformatted value is
                // shown instead.
                String newDate= commentDetail.getModifiedDate();
                try {
                    Date date = formater.parse(strDate);
                    // Reformats to day, abbreviated month, year; this formatter uses the device's
                    // default locale, so the month abbreviation follows the device language.
                    newDate = new SimpleDateFormat("dd MMM yyyy").format(date);
                } catch (ParseException e) {
                    // Parse failure is only logged; newDate keeps the raw text from above.
                    e.printStackTrace();
                }

                ((PackCommentViewHolder)holder).dateComment.setText(newDate);
                // Lights the first rating hearts and dims the rest, e.g. rating 3 gives hearts 1
                // to 3 on and 4 to 5 off; any value outside 1 to 5, including 0, lights all five.
                if (rating == 1){
                    ((PackCommentViewHolder)holder).heart1.setImageResource(R.drawable.review_hart_on);
                    ((PackCommentViewHolder)holder).heart2.setImageResource(R.drawable.review_hart_off);
                    ((PackCommentViewHolder)holder).heart3.setImageResource(R.drawable.review_hart_off);
                    ((PackCommentViewHolder)holder).heart4.setImageResource(R.drawable.review_hart_off);
                    ((PackCommentViewHolder)holder).heart5.setImageResource(R.drawable.review_hart_off);
                } else if (rating == 2){
                    ((PackCommentViewHolder)holder).heart1.setImageResource(R.drawable.review_hart_on);
                    ((PackCommentViewHolder)holder).heart2.setImageResource(R.drawable.review_hart_on);
                    ((PackCommentViewHolder)holder).heart3.setImageResource(R.drawable.review_hart_off);
                    ((PackCommentViewHolder)holder).heart4.setImageResource(R.drawable.review_hart_off);
                    ((PackCommentViewHolder)holder).heart5.setImageResource(R.drawable.review_hart_off);
                } else if (rating == 3){
                    ((PackCommentViewHolder)holder).heart1.setImageResource(R.drawable.review_hart_on);
                    ((PackCommentViewHolder)holder).heart2.setImageResource(R.drawable.review_hart_on);
                    ((PackCommentViewHolder)holder).heart3.setImageResource(R.drawable.review_hart_on);
                    ((PackCommentViewHolder)holder).heart4.setImageResource(R.drawable.review_hart_off);
                    ((PackCommentViewHolder)holder).heart5.setImageResource(R.drawable.review_hart_off);
                } else if (rating == 4){
                    ((PackCommentViewHolder)holder).heart1.setImageResource(R.drawable.review_hart_on);
                    ((PackCommentViewHolder)holder).heart2.setImageResource(R.drawable.review_hart_on);
                    ((PackCommentViewHolder)holder).heart3.setImageResource(R.drawable.review_hart_on);
                    ((PackCommentViewHolder)holder).heart4.setImageResource(R.drawable.review_hart_on);
                    ((PackCommentViewHolder)holder).heart5.setImageResource(R.drawable.review_hart_off);
                } else if (rating == 5){
                    ((PackCommentViewHolder)holder).heart1.setImageResource(R.drawable.review_hart_on);
                    ((PackCommentViewHolder)holder).heart2.setImageResource(R.drawable.review_hart_on);
                    ((PackCommentViewHolder)holder).heart3.setImageResource(R.drawable.review_hart_on);
                    ((PackCommentViewHolder)holder).heart4.setImageResource(R.drawable.review_hart_on);
                    ((PackCommentViewHolder)holder).heart5.setImageResource(R.drawable.review_hart_on);
                } else {
                    ((PackCommentViewHolder)holder).heart1.setImageResource(R.drawable.review_hart_on);
                    ((PackCommentViewHolder)holder).heart2.setImageResource(R.drawable.review_hart_on);
                    ((PackCommentViewHolder)holder).heart3.setImageResource(R.drawable.review_hart_on);
                    ((PackCommentViewHolder)holder).heart4.setImageResource(R.drawable.review_hart_on);
                    ((PackCommentViewHolder)holder).heart5.setImageResource(R.drawable.review_hart_on);
                }

            }

        } else {
            ((PackCommentProgressViewHolder)holder).progressBar.setIndeterminate(true);
        }



    }

    /**
     * Counts null loading entries and the "more_item" marker as rows.
     */
    @Override
    public int getItemCount() {
        return commentDetails.size();
    }

    //Interface to set listener for comment event
    public CommentEventListener commentListener;
    /**
     * Implemented by the owner of the list to load further comments when the "more comments" row
     * is tapped.
     */
    public interface CommentEventListener {
         void onMoreCommentClicked();
    }

    //Display dialog to show report options
    public void showReportDialog(final String commentId){
        // The position of each option decides the report reason below; the third entry, Cancel,
        // has no action.
        CharSequence reportOptions[] = new CharSequence[] {context.getString(R.string.spam_or_scam), context.getString(R.string.abusive_content), context.getString(R.string.dialog_cancel_button_title)};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.why_reporting_comment));
        builder.setItems(reportOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Option 0 sends reason code 1 and option 1 sends reason code 2; any other
                // position, here Cancel, sends nothing and only closes the list.
                if (item == 0){
                    // StoreManager performs the report and answers through onResult or onError.
                    StoreManager.getInstance(context).reportPackComment(commentId, 1, context, new StoreManager.APIManagerListener() {
                        @Override
                        public void onResult(Object result) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(context.getString(R.string.report_successfully));
                            builder.setNegativeButton(context.getString(R.string.button_title_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Close dialog
                                }
                            });
                            builder.show();
                        }

                        @Override
                        public void onError(APIError error) {
                            // Shows the title, description and button text carried by the
                            // APIError.
                            Utils.showDialog(context, error.getErrorTitle(), error.getErrorDescription(), error.getErrorButtonTitle());
                        }
                    });
                } else if (item == 1){
                    // Same as the first option apart from the reason code, with the same success
                    // and error dialogs.
                    StoreManager.getInstance(context).reportPackComment(commentId, 2, context, new StoreManager.APIManagerListener() {
                        @Override
                        public void onResult(Object result) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(context.getString(R.string.report_successfully));
                            builder.setNegativeButton(context.getString(R.string.button_title_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Close dialog
                                }
                            });
                            builder.show();

                        }

                        @Override
                        public void onError(APIError error) {
                            Utils.showDialog(context, error.getErrorTitle(), error.getErrorDescription(), error.getErrorButtonTitle());
                        }
                    });
                }
            }
        });
        // A list dialog set with setItems closes itself once an option is chosen.
        builder.show();
    }

    //If user not sign in
    public void reportNeedSignIn(){

        // Offered only to signed-out users who long-press a comment.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.cannot_report));
        builder.setMessage(context.getString(R.string.you_must_sign_in_to_report_a_comment));
        builder.setPositiveButton(context.getString(R.string.text_sign_in), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The extra marks the login as started from a comment report, and request code 24
                // lets the hosting activity recognise the result in its own onActivityResult.
                Intent intent = new Intent(context, MainLoginActivity.class);
                intent.putExtra("commentReport", "CommentReport");
                ((Activity)context).startActivityForResult(intent, 24);
            }
        });
        builder.setNegativeButton(context.getString(R.string.dialog_cancel_button_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Close dialog
            }
        });
        builder.show();
    }

    /**
     * Declared on the adapter with an empty body; the result of startActivityForResult goes to the
     * hosting Activity's own onActivityResult, not here.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
    }

}
