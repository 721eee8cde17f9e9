/*
 * Lets the user rate a keyboard pack from one to five hearts, write a review and, when the saved
 * profile has no display name, enter one before sending it through StoreManager. pointScore is the
 * shared state: it starts from the "rating" extra or 5, the heart listeners update it, and
 * submitReview reads it. The typed name decides when the submit menu item is enabled. The
 * "parrentPage" extra picks productComment or packComment. After a review is accepted, a typed
 * name is also saved to the profile before the activity closes, and "observing_comment_list" is
 * posted through ObservingService.
 */
package com.veldaro.pastelapp;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldaro.component.PopupLoading;
import com.veldaro.helper.Utils;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.UserProfile;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;

public class CommentRatingActivity extends AppCompatActivity {

    /**
     * Rating sent with the review. A value from the intent is not range-checked: for example 0 or
     * 7 matches no case in the switch below, so the hearts keep their layout images, and that
     * number is still submitted unless a heart is tapped.
     */
    int pointScore;
    private ImageView rating_heart1;
    private ImageView rating_heart2;
    private ImageView rating_heart3;
    private ImageView rating_heart4;
    private ImageView rating_heart5;
    /**
     * Prefilled review text. It is read only when the intent also carries "rating".
     */
    String commentIntent;
    private EditText editTextDisplayName;
    private EditText editTextReview;
    private KeyboardPack mSelectedPack;
    /**
     * Stays null until onCreateOptionsMenu runs, so code that touches it before then must check
     * for null, as the name watcher does.
     */
    MenuItem buttonSubmitReview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A "comment" extra sent without "rating" is ignored. If "rating" is present but "comment"
        // is not, getString returns null and the review box is left empty.
        if(getIntent().hasExtra("rating")){
            commentIntent = getIntent().getExtras().getString("comment");
            pointScore = getIntent().getExtras().getInt("rating");
        }else {
            pointScore = 5;

        }
        getResources();
        setContentView(R.layout.activity_comment_rating);

        rating_heart1 = (ImageView) findViewById(R.id.rating_heart1);
        rating_heart2 = (ImageView) findViewById(R.id.rating_heart2);
        rating_heart3 = (ImageView) findViewById(R.id.rating_heart3);
        rating_heart4 = (ImageView) findViewById(R.id.rating_heart4);
        rating_heart5 = (ImageView) findViewById(R.id.rating_heart5);

        editTextDisplayName = (EditText) findViewById(R.id.editTextDisplayName);
        editTextReview = (EditText) findViewById(R.id.editTextReview);

        if(commentIntent!=null){
            editTextReview.setText(commentIntent);
        }


        editTextDisplayName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This toggles the submit item, which onCreateOptionsMenu assigns. Changes before
                // that menu exists are skipped, and onCreateOptionsMenu sets the state from the
                // field. Whitespace alone counts as a name and enables submit.
                if(buttonSubmitReview == null){
                    return;
                }
                if(s.toString().equals("")){
                    buttonSubmitReview.setEnabled(false);
                }else {
                    buttonSubmitReview.setEnabled(true);
                }
            }
        });


        // Draws the starting hearts, for example pointScore 3 calls setup3Star and lights hearts
        // one to three. No case runs for values outside 1..5.
        switch (pointScore){
            case 5:
                setup5Star();
                break;
            case 4:
                setup4Star();
                break;
            case 3:
                setup3Star();
                break;
            case 2:
                setup2Star();
                break;
            case 1:
                setup1Star();
        }

        // Each heart listener redraws the row first and then stores its score, so a later tap on
        // submit sends the last heart tapped.
        rating_heart1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setup1Star();
                pointScore = 1;
            }
        });

        rating_heart2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setup2Star();
                pointScore = 2;
            }
        });

        rating_heart3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setup3Star();
                pointScore = 3;
            }
        });

        rating_heart4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setup4Star();
                pointScore = 4;
            }
        });

        rating_heart5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setup5Star();
                pointScore = 5;
            }
        });

        Log.d("pointScore",String.valueOf(pointScore));

        // The name field is shown only when shouldSetDisplayName finds no usable saved name.
        // Otherwise it stays hidden and empty, and submitReview falls back to the saved name.
        if(!shouldSetDisplayName()){
            editTextDisplayName.setVisibility(View.GONE);
        }else {
            editTextDisplayName.setVisibility(View.VISIBLE);
        }
        this.getSupportActionBar().setTitle(R.string.write_review);

    }

    /**
     * Lights all five hearts. Each setupNStar method shows the "on" image on the first N hearts
     * and the "off" image on the rest.
     */
    public void setup5Star(){
        rating_heart1.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_on));
        rating_heart2.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_on));
        rating_heart3.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_on));
        rating_heart4.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_on));
        rating_heart5.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_on));

    }

    /**
     * Four on, the fifth off.
     */
    public void setup4Star(){

        rating_heart1.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_on));
        rating_heart2.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_on));
        rating_heart3.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_on));
        rating_heart4.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_on));
        rating_heart5.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_off));

    }

    /**
     * Three on, hearts four and five off.
     */
    public void setup3Star(){
        rating_heart1.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_on));
        rating_heart2.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_on));
        rating_heart3.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_on));
        rating_heart4.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_off));
        rating_heart5.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_off));
    }

    /**
     * Two on, hearts three to five off.
     */
    public void setup2Star(){
        rating_heart1.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_on));
        rating_heart2.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_on));
        rating_heart3.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_off));
        rating_heart4.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_off));
        rating_heart5.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_off));
    }

    /**
     * One on, hearts two to five off.
     */
    public void setup1Star(){
        rating_heart1.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_on));
        rating_heart2.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_off));
        rating_heart3.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_off));
        rating_heart4.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_off));
        rating_heart5.setImageDrawable(this.getResources().getDrawable(R.drawable.review_hart_off));
    }

    /**
     * Returns true when there is no saved profile, its display name is null, or the name is
     * exactly "". A name made only of spaces counts as set, so the field stays hidden.
     */
    private boolean shouldSetDisplayName() {
        UserProfile savedProfile = Setting.getUserProfile();
        if (savedProfile == null || savedProfile.getDisplayName() == null || savedProfile.getDisplayName().equals("")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_write_review, menu);


        // The submit item is looked up by id, and its title is recoloured with a span that covers
        // the whole label.
        buttonSubmitReview = menu.findItem(R.id.menu_sent_review);
        SpannableString s = new SpannableString(getString(R.string.label_send_review));
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.store_default_color)), 0, s.length(), 0);
        buttonSubmitReview.setTitle(s);

        // When a name is required and none is typed yet, submit starts disabled. Only typing a
        // non-empty name re-enables it.
        if(shouldSetDisplayName() && editTextDisplayName.getText().toString().equals("")){
            buttonSubmitReview.setEnabled(false);
        }

        // The menu is shown because the superclass result is returned after the item is set up.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if(item.getItemId() == R.id.menu_sent_review){

            // Sends the current review text with pointScore as it is at this tap. The item is then
            // still passed to the superclass.
            submitReview(editTextReview.getText().toString(),pointScore);

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the loading popup, reads the pack version, pack id and "parrentPage" from the
     * launching intent, and then calls one of two store endpoints. Every callback path dismisses
     * the popup. On success the activity finishes, or it goes on to update the profile. On failure
     * an error dialog appears and the activity stays open.
     */
    private void submitReview(String comment, int point) {

        final PopupLoading popupLoading = new PopupLoading(this);
        popupLoading.showPopup();

        final StoreManager storeManager = StoreManager.getInstance(this);
        String pasteboVersion = this.getIntent().getExtras().getString("packVersion");
        // Bundle.getInt returns 0 when "packId" is absent.
        int packID = this.getIntent().getExtras().getInt("packId");

        String parrentpage = this.getIntent().getExtras().getString("parrentPage");
        // A non-null "parrentPage" selects productComment, which also sends a display name.
        // Otherwise packComment is used, which sends none.
        if(parrentpage != null){

            // A non-empty typed name wins. Otherwise the saved profile's name is used, which is
            // the case whenever the field was hidden.
            final String displayName = (editTextDisplayName.getText().toString().equals(""))? Setting.getUserProfile().getDisplayName() : editTextDisplayName.getText().toString();

            storeManager.productComment(displayName,point,pasteboVersion,comment,packID,getApplicationContext(), new StoreManager.APIManagerListener(){
                @Override
                public void onResult(Object data) {
                    // Runs only after the review call succeeds. A non-empty typed name is also
                    // sent to changeProfileData. The local profile is updated and the activity
                    // finishes only when that second call succeeds.
                    if (!editTextDisplayName.getText().toString().equals("")) {

                        final String displayName = editTextDisplayName.getText().toString();
                        String newDisplayName = editTextDisplayName.getText().toString();
                        storeManager.changeProfileData(newDisplayName, "2", new StoreManager.APIManagerListener() {
                            @Override
                            public void onResult(Object data) {
                                popupLoading.dismiss();
                                UserProfile savedProfile = Setting.getUserProfile();
                                if (savedProfile != null) {
                                    savedProfile.setDisplayName(displayName);
                                    Setting.setUserProfile(savedProfile);
                                }
                                finish();
                            }

                            @Override
                            public void onError(APIError apiError) {
                                // Here the review has already been accepted, but the profile
                                // update failed, so the activity stays open with the error dialog.
                                popupLoading.dismiss();
                                Utils.showDialog( CommentRatingActivity.this, apiError.getErrorTitle(), apiError.getErrorDescription(), apiError.getErrorButtonTitle());
                            }
                        });
                    }else {
                        popupLoading.dismiss();
                        finish();
                    }
                    // Posted on every successful review, right after the profile update is started
                    // or the activity is finished, so it does not wait for changeProfileData.
                    ObservingService.defaultService().postNotification("observing_comment_list", false);
                }

                @Override
                public void onError(APIError apiError) {
                    popupLoading.dismiss();
                    Utils.showDialog( CommentRatingActivity.this, apiError.getErrorTitle(), apiError.getErrorDescription(), apiError.getErrorButtonTitle());
                }

            });

        }else {
            // Same flow as the productComment branch, but the display name is not part of the
            // review request. It is saved only through changeProfileData when typed.
            storeManager.packComment(point,pasteboVersion,comment,packID,getApplicationContext(), new StoreManager.APIManagerListener(){
                @Override
                public void onResult(Object data) {

                    if (!editTextDisplayName.getText().toString().equals("")) {
                        final String displayName = editTextDisplayName.getText().toString();
                        String newDisplayName = editTextDisplayName.getText().toString();
                        storeManager.changeProfileData(newDisplayName, "2", new StoreManager.APIManagerListener() {
                            @Override
                            public void onResult(Object data) {
                                popupLoading.dismiss();
                                UserProfile savedProfile = Setting.getUserProfile();
                                if (savedProfile != null) {
                                    savedProfile.setDisplayName(displayName);
                                    Setting.setUserProfile(savedProfile);
                                }
                                finish();
                            }

                            @Override
                            public void onError(APIError apiError) {
                                popupLoading.dismiss();
                                Utils.showDialog( CommentRatingActivity.this, apiError.getErrorTitle(), apiError.getErrorDescription(), apiError.getErrorButtonTitle());
                            }
                        });
                    }else {
                        popupLoading.dismiss();
                        finish();
                    }
                    ObservingService.defaultService().postNotification("observing_comment_list", false);
                }

                @Override
                public void onError(APIError apiError) {
                    popupLoading.dismiss();
                    Utils.showDialog( CommentRatingActivity.this, apiError.getErrorTitle(), apiError.getErrorDescription(), apiError.getErrorButtonTitle());
                }

            });
        }
    }

    private void updateDisplayName(){
        final StoreManager storeManager = StoreManager.getInstance(this);
        PopupLoading popupLoading = new PopupLoading(this);
        popupLoading.showPopup();

    }
}
