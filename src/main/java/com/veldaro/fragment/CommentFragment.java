/*
 * Shows a keyboard pack's rating summary and its user comments in one of two modes. "Less" mode is
 * an embedded preview whose last row opens the full review page. "More" mode is the full list,
 * which fetches further pages as the user scrolls. getCommentReview pages through the comments
 * using currentCommentPage and commentFirstDate, either building the adapter on the first response
 * or appending to it after that. An observer registered in onCreateView resets that paging state
 * and reloads the list when reviews change. The score button checks login and review permission
 * before it opens the rating screen.
 */
package com.veldaro.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.adapter.PackCommentAdapter;
import com.veldaro.component.RoundedImageView;
import com.veldaro.helper.Utils;
import com.veldaro.listener.EndlessRecyclerOnScrollListener;
import com.veldaro.manager.BillingProvider;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.CommentDetail;
import com.veldaro.object.KeyboardPack;
import com.veldaro.pastelapp.CommentRatingActivity;
import com.veldaro.pastelapp.MainLoginActivity;
import com.veldaro.pastelapp.ReviewPageActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

public class CommentFragment extends Fragment implements PackCommentAdapter.CommentEventListener {

    /**
     * Compared with equals against mCommentMode, and any value other than "more" takes the
     * less-mode layout branches.
     */
    public static String COMMENT_MODE_MORE  = "more";
    public static String COMMENT_MODE_LESS  = "less";

    String mCommentMode;
    LinearLayoutManager mLayoutManager;
    ImageView imageFiveGraph;
    ImageView imageFourGraph;
    ImageView imageThreeGraph;
    ImageView imageTwoGraph;
    ImageView imageOneGraph;
    private TextView textViewRating;
    FrameLayout frameRatingChart;
    ImageView ratingImage;
    ConstraintLayout layoutCommentBackgroundLess;
    ConstraintLayout layoutCommentBackgroundMore;
    ConstraintLayout layoutParent;
    /**
     * Rows for the adapter. Besides real comments, it can end with a null loading row in more mode
     * or with moreCommentItem in less mode.
     */
    ArrayList<CommentDetail> listCommentDetails;
    ProgressBar progressBarLoading;
    TextView moreComment;
    CommentDetail moreCommentItem;
    PackCommentAdapter packCommentAdapter;
    RecyclerView recyclerViewComments;
    /**
     * Taken from the "totalPages" value of each response and used only to decide whether a
     * trailing extra row is needed after the first page.
     */
    int totalCommentPage;
    /**
     * Modified date of the first listed comment, URL-encoded and sent with every later page
     * request. It is reset to null when the list reloads.
     */
    String commentFirstDate;
    int currentCommentPage;
    private KeyboardPack mSelectedPack;
    double rating;
    int rateCount;
    int fiveStarCount;
    int fourStarCount;
    int threeStarCount;
    int twoStarCount;
    int oneStarCount;
    View separatorBottomComment;
    RoundedImageView btnGiveScoreComment;
    private BillingProvider mBillingProvider;


    /**
     * Paging starts at page 1. The shared "more_item" placeholder is built once here so the same
     * row object can be appended in less mode.
     */
    public CommentFragment(KeyboardPack mSelectedPack, String mCommentMode) {
        this.mSelectedPack = mSelectedPack;
        this.mCommentMode = mCommentMode;
        currentCommentPage = 1;
        moreCommentItem = new CommentDetail();
        moreCommentItem.setCommentId("more_item");
    }

    private Observer observer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement BillingProvider, otherwise this cast throws.
        mBillingProvider = (BillingProvider) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_comment, container, false);

        //bind control
        textViewRating = (TextView) view.findViewById(R.id.textViewRating);
        imageFiveGraph = (ImageView) view.findViewById(R.id.imageFiveGraph);
        imageFourGraph = (ImageView) view.findViewById(R.id.imageFourGraph);
        imageThreeGraph = (ImageView) view.findViewById(R.id.imageThreeGraph);
        imageTwoGraph = (ImageView) view.findViewById(R.id.imageTwoGraph);
        imageOneGraph = (ImageView) view.findViewById(R.id.imageOneGraph);
        frameRatingChart = (FrameLayout) view.findViewById(R.id.ratingChart);
        ratingImage = (ImageView) view.findViewById(R.id.ratingImage);
        progressBarLoading = (ProgressBar) view.findViewById(R.id.progress_comment_less);
        btnGiveScoreComment = (RoundedImageView) view.findViewById(R.id.btnGiveScoreComment);
        // Only less mode binds the bottom separator, so separatorBottomComment stays null in more
        // mode and is null-checked wherever it is used.
        if (mCommentMode.equals(COMMENT_MODE_MORE))
            recyclerViewComments = (RecyclerView) view.findViewById(R.id.recycler_comments_more);
        else {
            separatorBottomComment = (View) view.findViewById(R.id.separator_bottom_comment);
            recyclerViewComments = (RecyclerView) view.findViewById(R.id.recycler_comments);
        }
        layoutParent = (ConstraintLayout) view.findViewById(R.id.layoutPackRating);
        layoutCommentBackgroundLess = (ConstraintLayout) view.findViewById(R.id.comment_content_less);
        layoutCommentBackgroundMore = (ConstraintLayout) view.findViewById(R.id.comment_content_more);


        if (mCommentMode.equals(COMMENT_MODE_MORE)) {
            layoutCommentBackgroundMore.setVisibility(View.VISIBLE);
            layoutCommentBackgroundLess.setVisibility(View.GONE);
        } else {
            layoutCommentBackgroundMore.setVisibility(View.GONE);
            layoutCommentBackgroundLess.setVisibility(View.VISIBLE);
        }

        progressBarLoading.setVisibility(View.VISIBLE);

        // The rating summary is drawn from the pack first, and then the first comment page is
        // requested.
        setupCommentPage();
        getCommentReview(mSelectedPack);

        mLayoutManager = new LinearLayoutManager(getContext());

        if (mCommentMode.equals(COMMENT_MODE_MORE)) {
            // Endless scrolling is only wired in more mode. Each load first appends a null row and
            // notifies it, so the adapter can show it as loading. The next response or error then
            // removes that row.
            recyclerViewComments.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int current_page) {

                    listCommentDetails.add(null);
                    packCommentAdapter.notifyItemInserted(listCommentDetails.size() - 1);

                    onMoreCommentClicked();
                }
            });
        }

        // listen for review event change and refresh content
        observer = new Observer() {
            @Override
            public void update(Observable observable, Object arg) {
                // Clears the existing rows with a removal notice so the visible list empties
                // before the refetch.
                if (listCommentDetails != null && packCommentAdapter != null) {
                    int oldSize = listCommentDetails.size();
                    //clear and refresh adapater
                    listCommentDetails.clear();
                    packCommentAdapter.notifyItemRangeRemoved(0, oldSize);
                }
                // Setting the adapter to null sends the next response down the first-page branch,
                // which builds a fresh adapter from page 1 with no date anchor.
                packCommentAdapter = null;
                currentCommentPage = 1;
                commentFirstDate = null;
                getCommentReview(mSelectedPack);
                if (separatorBottomComment != null) {
                    separatorBottomComment.setVisibility(View.VISIBLE);
                }
            }
        };

        // Registered under the same key that onDestroyView removes, so the observer lives as long
        // as this view does.
        ObservingService.defaultService().addObserver("observing_comment_list", observer);


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ObservingService.defaultService().removeObserver("observing_comment_list", observer);
    }

    /**
     * One request per call, using the current page and date anchor. The first response (adapter
     * still null) creates the list. Each later response replaces the trailing row with the new
     * comments.
     */
    public void getCommentReview(KeyboardPack importedPack) {

        if (mCommentMode.equals(COMMENT_MODE_LESS))
            progressBarLoading.setVisibility(View.VISIBLE);
        // Asynchronous, so currentCommentPage must already hold the page wanted when this is
        // called; onMoreCommentClicked increments it beforehand.
        StoreManager.getInstance(getContext()).getCommentReview(importedPack.getPackId(), currentCommentPage, commentFirstDate, new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object result) {
                HashMap data = (HashMap) result;
                progressBarLoading.setVisibility(View.GONE);
                // Cast to Integer, so the response map must carry totalPages as an Integer.
                totalCommentPage = (Integer) data.get("totalPages");

                Log.d("responseGetReview", result.toString());

                // For example, in more mode with totalPages 3, page 1 arrives here and gets a null
                // row, and page 2 is requested at once. That reply goes to the else branch, which
                // removes the null and appends its comments. Page 3 then comes from the scroll
                // listener.
                if (packCommentAdapter == null) {

                    listCommentDetails = (ArrayList<CommentDetail>) data.get("comments");
                    // An empty first page hides the separator below the less-mode preview.
                    if (listCommentDetails.size() < 1 && separatorBottomComment != null) {
                        separatorBottomComment.setVisibility(View.GONE);
                    }
                    // With more than one page, more mode appends a loading row and requests page 2
                    // immediately, while less mode appends the "more" placeholder.
                    if (totalCommentPage > 1) {
                        if (mCommentMode.equals(COMMENT_MODE_MORE)) {
                            listCommentDetails.add(null);
                            onMoreCommentClicked();
                        } else
                            listCommentDetails.add(moreCommentItem);
                    }
                    packCommentAdapter = new PackCommentAdapter(getContext(), listCommentDetails, CommentFragment.this);
                    recyclerViewComments.setLayoutManager(mLayoutManager);
                    recyclerViewComments.setHasFixedSize(true);
                    recyclerViewComments.setAdapter(packCommentAdapter);
                } else {
                    // The last row is always an extra row at this point, either the loading null
                    // or the more placeholder, so it is removed before the new comments are added.
                    ArrayList<CommentDetail> moreItems = (ArrayList<CommentDetail>) data.get("comments");

                    //delete the current more button
                    listCommentDetails.remove(listCommentDetails.size() - 1);
                    packCommentAdapter.notifyItemRemoved(listCommentDetails.size());

                    //append list data
                    int indexNewItem = listCommentDetails.size();
                    // New items go after the last real comment, and notifyItemRangeInserted uses
                    // that same start index.
                    listCommentDetails.addAll(indexNewItem, moreItems);
                    packCommentAdapter.notifyItemRangeInserted(indexNewItem, moreItems.size());
                }

                // The anchor is refreshed from row 0 after every response. Row 0 only changes on a
                // reload, so later pages keep the first page's date.
                if (listCommentDetails.size() > 0) {
                    try {
                        //first date - format utf 8
                        commentFirstDate = listCommentDetails.get(0).getModifiedDate();
                        // Encoded because it is sent as part of the request; an encoding failure
                        // is only logged and leaves the raw date in place.
                        commentFirstDate = URLEncoder.encode(commentFirstDate, StandardCharsets.UTF_8.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(APIError APIErrorError) {
                progressBarLoading.setVisibility(View.GONE);
                // Drops a trailing loading row left by a failed page load, but only when one is
                // actually there.
                if (packCommentAdapter != null && !listCommentDetails.isEmpty()
                        && listCommentDetails.get(listCommentDetails.size() - 1) == null) {
                    listCommentDetails.remove(listCommentDetails.size() - 1);
                    packCommentAdapter.notifyItemRemoved(listCommentDetails.size());
                }
                // Steps the page back so the next attempt asks for the same page again, and it
                // never goes below 1.
                if (currentCommentPage > 1)
                    currentCommentPage -= 1;
            }
        });
    }

    /**
     * Swaps in a new pack and redraws the rating summary. It does not reload the comment list.
     */
    public void setupCommentPage(KeyboardPack pack) {
        mSelectedPack = pack;
        setupCommentPage();
    }

    /**
     * Redraws the rating image, the score text and the five star-count bars from mSelectedPack. It
     * also rebinds the score button's click handler.
     */
    public void setupCommentPage() {
        Resources res = getResources();
        fiveStarCount = mSelectedPack.getFiveStarCount();
        fourStarCount = mSelectedPack.getFourStarCount();
        threeStarCount = mSelectedPack.getThreeStarCount();
        twoStarCount = mSelectedPack.getTwoStartCount();
        oneStarCount = mSelectedPack.getOneStarCount();
        rating = mSelectedPack.getRating();
        rateCount = mSelectedPack.getRateCount();

        // The comparisons are exact, so only half-steps from 0 to 5 get an image. A value such as
        // 3.7 hides ratingImage until a later call with a half-step value shows it again.
        ratingImage.setVisibility(View.VISIBLE);
        // The match is exact against 0 to 5 in half steps. Any other value, such as 3.7, hides the
        // image.
        if (rating == 1) {
            ratingImage.setImageDrawable(res.getDrawable(R.drawable.comment_rate1));
        } else if (rating == 1.5) {
            ratingImage.setImageDrawable(res.getDrawable(R.drawable.comment_rate1_5));
        } else if (rating == 2) {
            ratingImage.setImageDrawable(res.getDrawable(R.drawable.comment_rate2));
        } else if (rating == 2.5) {
            ratingImage.setImageDrawable(res.getDrawable(R.drawable.comment_rate2_5));
        } else if (rating == 3) {
            ratingImage.setImageDrawable(res.getDrawable(R.drawable.comment_rate3));
        } else if (rating == 3.5) {
            ratingImage.setImageDrawable(res.getDrawable(R.drawable.comment_rate3_5));
        } else if (rating == 4) {
            ratingImage.setImageDrawable(res.getDrawable(R.drawable.comment_rate4));
        } else if (rating == 4.5) {
            ratingImage.setImageDrawable(res.getDrawable(R.drawable.comment_rate4_5));
        } else if (rating == 5) {
            ratingImage.setImageDrawable(res.getDrawable(R.drawable.comment_rate5));
        }else if (rating == 0) {
            ratingImage.setImageDrawable(res.getDrawable(R.drawable.comment_rate0));
        }else if (rating == 0.5) {
            ratingImage.setImageDrawable(res.getDrawable(R.drawable.comment_rate0_5));
        }
        else {
            ratingImage.setVisibility(View.GONE);
        }

        // Produces, for example, "4.5 <love_from text> 12".
        textViewRating.setText(String.valueOf(rating + " " + getString(R.string.love_from) + " " + rateCount));
        textViewRating.setTextSize(10);

        // The five-star percent is not divided by rateCount here; that division happens in the
        // five-star margin calculation below, so all five bars end up on the same scale.
        float temp = (float) fiveStarCount;
        double fiveStarNumberPercent = (temp * 100.0);
        temp = (float) fourStarCount;
        // Each count becomes a share of rateCount. For example, 4 of 10 ratings gives 40.0.
        double fourStarNumberPercent = (temp * 100.0 / (float) rateCount);
        temp = (float) threeStarCount;
        double threeStarNumberPercent = (temp * 100.0 / (float) rateCount);
        temp = (float) twoStarCount;
        double twoStarNumberPercent = (temp * 100.0 / (float) rateCount);
        temp = (float) oneStarCount;
        double oneStarNumberPercent = (temp * 100.0 / (float) rateCount);

        // Usable bar height in pixels, which is 62.5dp less 16dp.
        double rateContentHeight = (float) Utils.dpToPixel(getContext(), 62.5f) - Utils.dpToPixel(getContext(), 16);
        double percentPixel = rateContentHeight / 100;


        // A bar is shifted down by the part of the height its share does not fill. If the height
        // is 93 px and the share is 40%, then 93 - 40 * 0.93 = 55.8, which truncates to 55.
        int fiveStarMarginTop = (int) (rateContentHeight - (fiveStarNumberPercent / (float) rateCount * percentPixel));
        int fourStarMarginTop = (int) (rateContentHeight - fourStarNumberPercent * percentPixel);
        int threeStarMarginTop = (int) (rateContentHeight - threeStarNumberPercent * percentPixel);
        int twoStarMarginTop = (int) (rateContentHeight - twoStarNumberPercent * percentPixel);
        int oneStarMarginTop = (int) (rateContentHeight - oneStarNumberPercent * percentPixel);

        // Bars with a zero count are hidden instead of being positioned. Nothing in this method
        // sets them visible again.
        if (fiveStarCount > 0) {
            imageFiveGraph.setTranslationY((float) fiveStarMarginTop);
        } else {
            imageFiveGraph.setVisibility(View.GONE);
        }

        if (fourStarCount > 0) {
            imageFourGraph.setTranslationY((float) fourStarMarginTop);
        } else {
            imageFourGraph.setVisibility(View.GONE);
        }

        if (threeStarCount > 0) {
            imageThreeGraph.setTranslationY((float) threeStarMarginTop);
        } else {
            imageThreeGraph.setVisibility(View.GONE);
        }

        if (twoStarCount > 0) {
            imageTwoGraph.setTranslationY((float) twoStarMarginTop);
        } else {
            imageTwoGraph.setVisibility(View.GONE);
        }

        if (oneStarCount > 0) {
            imageOneGraph.setTranslationY((float) oneStarMarginTop);
        } else {
            imageOneGraph.setVisibility(View.GONE);
        }

        btnGiveScoreComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users get a confirm dialog whose sign-in button starts the login
                // flow. Logged-in users go straight to the server check.
                if (!Setting.isUserLoggedIn()) {

                    //show confirm alert
                    DialogInterface.OnClickListener onConfirmClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startLoginActivityToCommentPack(mSelectedPack);
                        }
                    };

                    DialogInterface.OnClickListener onDismissClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //do nothing
                        }
                    };

                    Utils.showConfirmDialog(getContext(), getString(R.string.review_not_login_alert_title), getString(R.string.review_not_login_alert_message), getString(R.string.dialog_download_sign_in_button), onConfirmClickListener, getString(R.string.dialog_cancel_button_title), onDismissClickListener);

                } else {
                    checkCanCommentPack();
                }

            }
        });
    }

    private void checkCanCommentPack() {
        // Asks the server whether this user may review the pack, keyed by the pack's in-app id.
        StoreManager.getInstance(getContext()).canCommentPack(mSelectedPack.getPackInappId(), getContext(), new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object result) {
                HashMap data = (HashMap) result;
                // Both values are cast directly, so the response must include "can_review" as a
                // Boolean and "comment_detail".
                boolean canComment = (boolean) data.get("can_review");
                CommentDetail commentDetail = (CommentDetail) data.get("comment_detail");
                if (canComment) {
                    // When the user already has a comment, its text and rating are passed on so
                    // the rating screen opens pre-filled. With no comment, it opens empty.
                    if (commentDetail.getComment() != null) {
                        HashMap commentData = new HashMap(0);
                        commentData.put("comment", commentDetail.getComment());
                        commentData.put("rating", commentDetail.getRating());

                        startCommentRatingActivity(commentData);
                    } else {
                        startCommentRatingActivity(null);
                    }

                } else {
                    // When the server refuses, the local billing records are checked, and a
                    // purchase or a download still lets the user rate.
                    boolean purchased = mBillingProvider.getBillingManager().isPackPurchased(mSelectedPack.getPackInappId());
                    boolean downloaded = mBillingProvider.getBillingManager().isUserDownloadedPack(mSelectedPack.getPackInappId());
                    if (purchased || downloaded) {
                        startCommentRatingActivity(null);
                    } else {
                        Utils.showDialog(getContext(), getString(R.string.review_not_purcahsed_alert_title), getString(R.string.review_not_purcahsed_alert_message), getString(R.string.button_title_ok));
                    }

                }
            }

            @Override
            public void onError(APIError APIErrorError) {
                // A failed check shows the same not-purchased dialog as a refused review.
                Utils.showDialog(getContext(), getString(R.string.review_not_purcahsed_alert_title), getString(R.string.review_not_purcahsed_alert_message), getString(R.string.button_title_ok));
            }
        });
    }

    /**
     * Always sends the pack version and id. Entries in data are copied into extras, with String
     * values kept as text and any other value sent as an Integer parsed from its text form, so
     * such values must be whole numbers.
     */
    private void startCommentRatingActivity(HashMap data) {
        //start comment and rating activity
        Intent intent = new Intent(getContext(), CommentRatingActivity.class);
        intent.putExtra("packVersion", mSelectedPack.getPackVersion());
        intent.putExtra("packId", mSelectedPack.getPackId());
        if (data != null) {
            // Each entry is removed after it is copied, so the map passed in is left empty.
            for (Iterator it = data.entrySet().iterator(); it.hasNext(); ) {
                HashMap.Entry pair = (HashMap.Entry) it.next();
                if (pair.getValue() instanceof String)
                    intent.putExtra(pair.getKey().toString(), pair.getValue().toString());
                else
                    intent.putExtra(pair.getKey().toString(), Integer.valueOf(pair.getValue().toString()));
                it.remove();
            }
        }
        getContext().startActivity(intent);
    }

    private void startLoginActivityToCommentPack(KeyboardPack pack) {
        Intent intent = new Intent(getContext(), MainLoginActivity.class);
        intent.putExtra("commentPack", pack);
        // Request code 23 is matched in onActivityResult to resume the review check after login.
        startActivityForResult(intent, 23);
    }

    // get result from login process
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful login with code 23 reruns the permission check. A cancelled login does
        // nothing.
        if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            KeyboardPack receivedPack = (KeyboardPack) data.getSerializableExtra("commentPack");

            checkCanCommentPack();

        }
    }


    @Override
    public void onMoreCommentClicked() {
        // In less mode the placeholder row opens the full review page. In more mode it moves to
        // the next page and fetches it.
        if (mCommentMode.equals(COMMENT_MODE_LESS)){
            //goto review page activity
            Intent intent = new Intent(getContext(), ReviewPageActivity.class);
            intent.putExtra("packId", mSelectedPack.getPackId());
            getContext().startActivity(intent);
        }
        else {
            // The page is incremented before the request. If the request fails, onError steps it
            // back.
            currentCommentPage += 1;
            getCommentReview(mSelectedPack);
        }
    }
}
