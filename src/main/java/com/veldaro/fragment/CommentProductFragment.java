/*
 * Shows a physical product's rating summary and its comment list in one of two modes, both read
 * from the fragment arguments. The header is drawn by setupCommentPage, which picks a star image
 * for the average rating and moves five bar images to show each star level's share of the votes.
 * getCommentReview fetches one page of comments at a time from StoreManager: the first result
 * builds the list and adapter, and later results replace the list's trailing row with the new
 * page. In "less" mode a marker row leads to a separate review page, while "more" mode pages in
 * place as the list scrolls. The review button checks login and then whether the user may comment
 * before opening the rating screen, and an observer reloads the list from page one when notified.
 */
package com.veldaro.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import com.veldaro.object.PhysicalProductItem;
import com.veldaro.pastelapp.CommentRatingActivity;
import com.veldaro.pastelapp.MainLoginActivity;
import com.veldaro.pastelapp.ReviewPagePhysicalActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Also acts as the adapter's event listener, so the adapter's more-comments callback arrives in
 * onMoreCommentClicked.
 */
public class CommentProductFragment extends Fragment
    implements PackCommentAdapter.CommentEventListener {

    /**
     * Product whose ratings and comments are shown. onCreate reads it from the arguments, and
     * setupCommentPage(PhysicalProductItem) can replace it.
     */
    private PhysicalProductItem mSelectedPack;

    LinearLayoutManager mLayoutManager;
    PackCommentAdapter packCommentAdapter;
    /**
     * Backing list for the adapter. Besides comments, it may end in a null loading row (more mode)
     * or in moreCommentItem (less mode). Each change to it here is followed by the matching
     * adapter notify call.
     */
    ArrayList<CommentDetail> listCommentDetails;
    RecyclerView recyclerViewComments;
    ConstraintLayout layoutParent;

    TextView moreComment;
    /**
     * Bound only in less mode, so it stays null in more mode and every use checks for null.
     */
    View separatorBottomComment;
    ProgressBar progressBarLoading;

    private TextView textViewRating;
    ImageView ratingImage;
    ImageView imageFiveGraph;
    ImageView imageFourGraph;
    ImageView imageThreeGraph;
    ImageView imageTwoGraph;
    ImageView imageOneGraph;

    FrameLayout frameRatingChart;
    RoundedImageView btnGiveScoreComment;

    ConstraintLayout layoutCommentBackgroundLess;
    ConstraintLayout layoutCommentBackgroundMore;

    private BillingProvider mBillingProvider;

    /**
     * Copied from the product by setupCommentPage for the chart. rating is the average, and
     * rateCount is the total that each star count's percentage is divided by.
     */
    int fiveStarCount;
    int fourStarCount;
    int threeStarCount;
    int twoStarCount;
    int oneStarCount;
    double rating;
    int rateCount;
    String mCommentMode; // mode = more or less
    public static String COMMENT_MODE_MORE = "more";
    public static String COMMENT_MODE_LESS = "less";
    /**
     * Page count reported by the latest response. It is compared with 1 to decide whether a
     * trailing row is appended on the first load.
     */
    int totalCommentPage;
    /**
     * One-based page number that getCommentReview requests next. onMoreCommentClicked advances it
     * and onError steps it back.
     */
    int currentCommentPage;
    /**
     * URL-encoded modified date of the list's first entry. It is set after each result and reset
     * to null when the observer reloads.
     */
    String commentFirstDate;

    /**
     * Marker row appended in less mode when more than one page exists. It carries the id
     * "more_item" and no comment content.
     */
    CommentDetail moreCommentItem;
    /**
     * Kept in a field so onDestroyView can unregister the same instance that onCreateView
     * registered.
     */
    private Observer commentObserver;

    /**
     * No-argument constructor, used when the system recreates the fragment. The page counter and
     * marker row must be set up here, and the two-argument constructor chains to it.
     */
    public CommentProductFragment() {
        currentCommentPage = 1;
        moreCommentItem = new CommentDetail();
        moreCommentItem.setCommentId("more_item");
    }

    /**
     * Stores the product and mode as arguments, which onCreate reads back. The mode should be one
     * of the two mode constants, because each method tests for only one of them.
     */
    public CommentProductFragment(PhysicalProductItem packDetail, String commentMode) {
        this();
        Bundle args = new Bundle();
        args.putSerializable("packDetail", packDetail);
        args.putString("commentMode", commentMode);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pack and mode travel in the arguments, so a fragment the system recreates has them.
        mSelectedPack = (PhysicalProductItem) getArguments().getSerializable("packDetail");
        mCommentMode = getArguments().getString("commentMode");
        // Casts the host activity. The fragment must be attached to an activity that implements
        // BillingProvider, or this throws ClassCastException.
        mBillingProvider = (BillingProvider) getActivity();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_comment, container, false);

        textViewRating = (TextView) v.findViewById(R.id.textViewRating);
        imageFiveGraph = (ImageView) v.findViewById(R.id.imageFiveGraph);
        imageFourGraph = (ImageView) v.findViewById(R.id.imageFourGraph);
        imageThreeGraph = (ImageView) v.findViewById(R.id.imageThreeGraph);
        imageTwoGraph = (ImageView) v.findViewById(R.id.imageTwoGraph);
        imageOneGraph = (ImageView) v.findViewById(R.id.imageOneGraph);

        frameRatingChart = (FrameLayout) v.findViewById(R.id.ratingChart);
        ratingImage = (ImageView) v.findViewById(R.id.ratingImage);

        progressBarLoading = v.findViewById(R.id.progress_comment_less);
        btnGiveScoreComment = (RoundedImageView) v.findViewById(R.id.btnGiveScoreComment);
        // More mode uses its own recycler. Less mode also binds the bottom separator, which more
        // mode leaves null.
        if (mCommentMode.equals(COMMENT_MODE_MORE)) {
            recyclerViewComments = (RecyclerView) v.findViewById(R.id.recycler_comments_more);
        } else {
            separatorBottomComment = v.findViewById(R.id.separator_bottom_comment);
            recyclerViewComments = v.findViewById(R.id.recycler_comments);
        }

        layoutParent = (ConstraintLayout) v.findViewById(R.id.layoutPackRating);
        layoutCommentBackgroundLess = v.findViewById(R.id.comment_content_less);
        layoutCommentBackgroundMore = v.findViewById(R.id.comment_content_more);

        // Only the container for the current mode is shown; the other is taken out of layout with
        // GONE.
        if (mCommentMode.equals(COMMENT_MODE_MORE)) {
            layoutCommentBackgroundMore.setVisibility(View.VISIBLE);
            layoutCommentBackgroundLess.setVisibility(View.GONE);
        } else {
            layoutCommentBackgroundMore.setVisibility(View.GONE);
            layoutCommentBackgroundLess.setVisibility(View.VISIBLE);
        }
        // The spinner stays visible until the first response or error hides it.
        progressBarLoading.setVisibility(View.VISIBLE);

        // Draws the header from the product's stored counts before any comments arrive. It needs
        // the views bound above.
        setupCommentPage();

        if (mSelectedPack != null) {
            getCommentReview(mSelectedPack);
        }

        // Assigned here and attached only when the first page arrives and the adapter is built.
        mLayoutManager = new LinearLayoutManager(getContext());

        // Only more mode loads further pages on scroll.
        if (mCommentMode.equals(COMMENT_MODE_MORE)) {
            recyclerViewComments.setOnScrollListener(
                    new EndlessRecyclerOnScrollListener(mLayoutManager) {
                        @Override
                        public void onLoadMore(int current_page) {
                            // Appends a null row as a loading placeholder and tells the adapter.
                            // The next successful page removes it as the list's last element; a
                            // failure removes it in onError.
                            listCommentDetails.add(null);
                            packCommentAdapter.notifyItemInserted(listCommentDetails.size() - 1);
                            // In more mode this advances the page counter and requests that page.
                            onMoreCommentClicked();
                        }
                    });
        }

        commentObserver =
                new Observer() {
                    @Override
                    public void update(Observable o, Object arg) {
                        // Reload the comment list from the first page
                        if (listCommentDetails != null && packCommentAdapter != null) {
                            int size = listCommentDetails.size();
                            listCommentDetails.clear();
                            packCommentAdapter.notifyItemRangeRemoved(0, size);
                        }
                        // Resetting the page and dropping the adapter sends the next result into
                        // getCommentReview's first-load branch, which takes a new list and builds
                        // a new adapter.
                        currentCommentPage = 1;
                        commentFirstDate = null;
                        packCommentAdapter = null;
                        getCommentReview(mSelectedPack);
                        // Restores the separator that an empty first page may have hidden.
                        if (separatorBottomComment != null) separatorBottomComment.setVisibility(View.VISIBLE);
                        listCommentDetails.size();
                    }
                };
        // Registered once per view. onDestroyView removes it with the same key and instance, so
        // notifications stop once the views are gone.
        ObservingService.defaultService().addObserver("observing_comment_list", commentObserver);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ObservingService.defaultService().removeObserver("observing_comment_list", commentObserver);
    }

    /**
     * Requests page currentCommentPage of the product's comments, so callers set the page first.
     * The result either builds the list and adapter (when packCommentAdapter is null) or appends
     * the page to the existing list.
     */
    public void getCommentReview(PhysicalProductItem packDetail) {
        // Only less mode shows the spinner on each request; more mode signals loading with the
        // null row instead.
        if (mCommentMode.equals(COMMENT_MODE_LESS)) {
            progressBarLoading.setVisibility(View.VISIBLE);
        }

        StoreManager.getInstance(getContext())
                .getCommentPhysicalProductReviews(
                        packDetail.getProductId(),
                        currentCommentPage,
                        new StoreManager.APIManagerListener() {

                            @Override
                            public void onResult(Object response) {
                                // The response is a map holding "totalPages" as an Integer and
                                // "comments" as a list of CommentDetail.
                                HashMap responseMap = (HashMap) response;
                                progressBarLoading.setVisibility(View.GONE);
                                totalCommentPage = (Integer) responseMap.get("totalPages");
                                Log.d("responseGetReview", response.toString());
                                // A null adapter marks a first load, either the initial one or one
                                // after the observer's reset.
                                if (packCommentAdapter == null) {
                                    listCommentDetails =
                                            (ArrayList<CommentDetail>)
                                                    responseMap.get("comments");
                                    // An empty first page hides the separator. In more mode the
                                    // separator is null and nothing happens.
                                    if (listCommentDetails.size() < 1 && separatorBottomComment != null) {
                                        separatorBottomComment.setVisibility(View.GONE);
                                    }
                                    // With several pages, "more" mode appends a loading row and
                                    // fetches the next page at once. "Less" mode appends the marker row instead.
                                    if (totalCommentPage > 1) {
                                        if (mCommentMode.equals(COMMENT_MODE_MORE)) {
                                            listCommentDetails.add(null);
                                            onMoreCommentClicked();
                                        } else {
                                            listCommentDetails.add(moreCommentItem);
                                        }
                                    }
                                    // Builds the adapter over listCommentDetails with this
                                    // fragment as its event listener. It is attached using the
                                    // layout manager created in onCreateView.
                                    packCommentAdapter =
                                            new PackCommentAdapter(
                                                    getContext(),
                                                    listCommentDetails,
                                                    CommentProductFragment.this);
                                    recyclerViewComments.setLayoutManager(mLayoutManager);
                                    recyclerViewComments.setHasFixedSize(true);
                                    recyclerViewComments.setAdapter(packCommentAdapter);
                                } else {
                                    List<CommentDetail> listMore =
                                            (List<CommentDetail>) responseMap.get("comments");

                                    // Append branch: the last row is the placeholder or marker
                                    // left by the previous round. It is removed and the new page
                                    // is inserted where it stood. For example, 10 comments plus a
                                    // null row become 10 comments, and the next 10 are inserted at
                                    // positions 10 to 19.
                                    if (listCommentDetails.size() > 0) {
                                        listCommentDetails.remove(listCommentDetails.size() - 1);
                                        packCommentAdapter.notifyItemRemoved(
                                                listCommentDetails.size());
                                        int lastIndex = listCommentDetails.size();

                                        listCommentDetails.addAll(lastIndex, listMore);
                                        packCommentAdapter.notifyItemRangeInserted(
                                                lastIndex, listMore.size());
                                    }
                                }
                                // Records the first entry's modified date, URL-encoded as UTF-8.
                                // Any exception, such as from a missing date, is printed, and the
                                // field keeps whatever was assigned before the failing step.
                                if (listCommentDetails.size() > 0) {
                                    // get first comment date
                                    try {
                                        commentFirstDate =
                                                listCommentDetails.get(0).getModifiedDate();
                                        // encode
                                        commentFirstDate =
                                                URLEncoder.encode(
                                                        commentFirstDate,
                                                        StandardCharsets.UTF_8.toString());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(APIError error) {
                                Log.d("error", error.getErrorDescription());
                                progressBarLoading.setVisibility(View.GONE);
                                // Removes a trailing null loading row, if there is one, so a
                                // failed page leaves no placeholder. The less-mode marker row is
                                // not null, so it stays.
                                if (packCommentAdapter != null && !listCommentDetails.isEmpty()
                                        && listCommentDetails.get(listCommentDetails.size() - 1) == null) {
                                    listCommentDetails.remove(listCommentDetails.size() - 1);
                                    packCommentAdapter.notifyItemRemoved(listCommentDetails.size());
                                }
                                // Steps the page back so the next onMoreCommentClicked asks for
                                // the same page again. For example, a failed page 3 returns the
                                // counter to 2, and the retry increments it back to 3. Page 1 is
                                // never lowered.
                                if (currentCommentPage > 1)
                                    currentCommentPage -= 1;
                            }
                        });
    }

    /**
     * Replaces the product and redraws the header. The views must be bound, so call this only
     * after onCreateView.
     */
    public void setupCommentPage(PhysicalProductItem packDetail) {
        mSelectedPack = packDetail;
        setupCommentPage();
    }

    /**
     * Fills the rating header from mSelectedPack and wires the review button. It reads the views
     * bound in onCreateView and does not touch the comment list.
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

        // Exact comparisons pick a drawable only for whole and half steps from 0 to 5. For
        // example, 3.5 shows comment_rate3_5, while 3.7 matches none and reaches the last branch,
        // which sets no drawable and only makes the view visible.
        if (rating == 1) {
            Drawable ratingImageDrawable = res.getDrawable(R.drawable.comment_rate1);
            ratingImage.setImageDrawable(ratingImageDrawable);
        } else if (rating == 1.5) {
            Drawable ratingImageDrawable = res.getDrawable(R.drawable.comment_rate1_5);
            ratingImage.setImageDrawable(ratingImageDrawable);
        } else if (rating == 2) {
            Drawable ratingImageDrawable = res.getDrawable(R.drawable.comment_rate2);
            ratingImage.setImageDrawable(ratingImageDrawable);
        } else if (rating == 2.5) {
            Drawable ratingImageDrawable = res.getDrawable(R.drawable.comment_rate2_5);
            ratingImage.setImageDrawable(ratingImageDrawable);
        } else if (rating == 3) {
            Drawable ratingImageDrawable = res.getDrawable(R.drawable.comment_rate3);
            ratingImage.setImageDrawable(ratingImageDrawable);
        } else if (rating == 3.5) {
            Drawable ratingImageDrawable = res.getDrawable(R.drawable.comment_rate3_5);
            ratingImage.setImageDrawable(ratingImageDrawable);
        } else if (rating == 4) {
            Drawable ratingImageDrawable = res.getDrawable(R.drawable.comment_rate4);
            ratingImage.setImageDrawable(ratingImageDrawable);
        } else if (rating == 4.5) {
            Drawable ratingImageDrawable = res.getDrawable(R.drawable.comment_rate4_5);
            ratingImage.setImageDrawable(ratingImageDrawable);
        } else if (rating == 5) {
            Drawable ratingImageDrawable = res.getDrawable(R.drawable.comment_rate5);
            ratingImage.setImageDrawable(ratingImageDrawable);
        } else if (rating == 0) {
            Drawable ratingImageDrawable = res.getDrawable(R.drawable.comment_rate0);
            ratingImage.setImageDrawable(ratingImageDrawable);
        } else if (rating == 0.5) {
            Drawable ratingImageDrawable = res.getDrawable(R.drawable.comment_rate0_5);
            ratingImage.setImageDrawable(ratingImageDrawable);
        } else {
            ratingImage.setVisibility(View.VISIBLE);
        }

        // The text is the average, then the love_from string, then the rating count, joined by
        // spaces, e.g. "4.5 <love_from> 120".
        textViewRating.setText(
                String.valueOf(
                        rating + " " + getString(R.string.love_from) + " " + rateCount
                        ));
        textViewRating.setTextSize(10.0f);

        // Each count is multiplied by 100; divided by rateCount below, it becomes that star
        // level's percentage of all ratings.
        double f5PerRate = (float) fiveStarCount * 100.0;
        double f4PerRate = (float) fourStarCount * 100.0;
        double f3PerRate = (float) threeStarCount * 100.0;
        double f2PerRate = (float) twoStarCount * 100.0;
        double f1PerRate = (float) oneStarCount * 100.0;

        // The bar track is 62.5dp minus 16dp, converted to pixels, and spaceView is one percent of
        // it.
        double spaceTopStart = Utils.dpToPixel(getContext(), 62.5f);
        double percentSpaceRate = spaceTopStart - Utils.dpToPixel(getContext(), 16);
        double spaceView = percentSpaceRate / 100;

        // The offset from the top shrinks as the share grows. With a 93-pixel track, spaceView is
        // 0.93, and 30 five-star votes out of 60 give 50%. The bar then moves down (int)(93 -
        // 46.5) = 46 pixels, and a 100% share gives 0.
        int position5PerRate = (int) (percentSpaceRate - spaceView * (f5PerRate / rateCount));
        int position4PerRate = (int) (percentSpaceRate - spaceView * (f4PerRate / rateCount));
        int position3PerRate = (int) (percentSpaceRate - spaceView * (f3PerRate / rateCount));
        int position2PerRate = (int) (percentSpaceRate - spaceView * (f2PerRate / rateCount));
        int position1PerRate = (int) (percentSpaceRate - spaceView * (f1PerRate / rateCount));

        // A star level with no votes hides its bar instead of placing it at the bottom of the
        // track.
        if (fiveStarCount > 0) {
            imageFiveGraph.setTranslationY(position5PerRate);
        } else {
            imageFiveGraph.setVisibility(View.GONE);
        }

        if (fourStarCount > 0) {
            imageFourGraph.setTranslationY(position4PerRate);
        } else {
            imageFourGraph.setVisibility(View.GONE);
        }

        if (threeStarCount > 0) {
            imageThreeGraph.setTranslationY(position3PerRate);
        } else {
            imageThreeGraph.setVisibility(View.GONE);
        }

        if (twoStarCount > 0) {
            imageTwoGraph.setTranslationY(position2PerRate);
        } else {
            imageTwoGraph.setVisibility(View.GONE);
        }

        if (oneStarCount > 0) {
            imageOneGraph.setTranslationY(position1PerRate);
        } else {
            imageOneGraph.setVisibility(View.GONE);
        }

        // Reassigned on each call. A guest is asked to sign in first, and a logged-in user goes to
        // the permission check.
        btnGiveScoreComment.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Setting.isUserLoggedIn()) {
                            DialogInterface.OnClickListener signInLister =
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // start log in Activity
                                            startLoginActivityToCommentPack(mSelectedPack);
                                        }
                                    };
                            DialogInterface.OnClickListener cancelListener =
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // do nothing
                                        }
                                    };
                            // Shows a two-button dialog: the sign-in button opens the login screen
                            // for this product, and cancel does nothing.
                            Utils.showConfirmDialog(
                                    getContext(),
                                    getString(R.string.review_not_login_alert_title),
                                    getString(R.string.review_not_login_alert_message),
                                    getString(R.string.dialog_download_sign_in_button),
                                    signInLister,
                                    getString(R.string.dialog_cancel_button_title),
                                    cancelListener);
                        } else {
                            // check if can commment pack
                            checkCanCommentPack();
                        }
                    }
                });
    }

    /**
     * Asks the server whether the current user may review this product. The response map holds
     * "can_review" as a Boolean and "comment_detail". When allowed, an existing comment and its
     * rating are passed on so the rating screen opens pre-filled; otherwise it opens empty. A
     * refusal and an error both show the same not-allowed dialog.
     */
    private void checkCanCommentPack() {
        StoreManager.getInstance(getContext())
                .canCommentProduct(
                        mSelectedPack.getProductId(),
                        getContext(),
                        new StoreManager.APIManagerListener() {
                            @Override
                            public void onResult(Object response) {
                                HashMap result = (HashMap) response;
                                boolean canComment = (Boolean) result.get("can_review");
                                CommentDetail commentDetail =
                                        (CommentDetail) result.get("comment_detail");
                                // When can_review is true, comment_detail must be non-null,
                                // because its comment is read without a check.
                                if (canComment) {
                                    if (commentDetail.getComment() != null) {
                                        HashMap parameter = new HashMap(0);
                                        parameter.put("comment", commentDetail.getComment());
                                        parameter.put("rating", commentDetail.getRating());
                                        startCommentRatingActivity(parameter);
                                    } else {
                                        startCommentRatingActivity(null);
                                    }
                                } else {
                                    Utils.showDialog(
                                            getContext(),
                                            getString(R.string.review_product_not_alert_title),
                                            getString(R.string.review_product_not_alert_message),
                                            getString(R.string.button_title_ok));
                                }
                            }

                            @Override
                            public void onError(APIError error) {
                                Utils.showDialog(
                                        getContext(),
                                        getString(R.string.review_product_not_alert_title),
                                        getString(R.string.review_product_not_alert_message),
                                        getString(R.string.button_title_ok));
                            }
                        });
    }

    /**
     * Opens the rating screen for this product, marked as coming from the physical product page.
     * Entries of parameter are copied into extras: String values as strings, and any other value
     * parsed through its toString as an Integer. A rating must therefore print as a whole number
     * (4 works, "4.0" would throw NumberFormatException). Each entry is removed after it is
     * copied, so the caller's map ends up empty.
     */
    private void startCommentRatingActivity(HashMap parameter) {
        // start comment rating Activity
        Intent commentRatting = new Intent(getContext(), CommentRatingActivity.class);
        commentRatting.putExtra("packId", mSelectedPack.getProductId());
        commentRatting.putExtra("parrentPage", "physicalProduct");

        if (parameter != null) {
            Iterator hmIterator = parameter.entrySet().iterator();

            // Copy each parameter into the intent extras
            while (hmIterator.hasNext()) {
                Map.Entry mapElement = (Map.Entry) hmIterator.next();
                if (mapElement.getValue() instanceof String) {
                    commentRatting.putExtra(
                            mapElement.getKey().toString(), mapElement.getValue().toString());
                } else {

                    commentRatting.putExtra(
                            mapElement.getKey().toString(),
                            Integer.valueOf(mapElement.getValue().toString()));
                }
                hmIterator.remove();
            }
        }

        getContext().startActivity(commentRatting);
    }

    /**
     * Opens the login screen with the product attached, under request code 27, which
     * onActivityResult matches.
     */
    private void startLoginActivityToCommentPack(PhysicalProductItem packItem) {
        Intent sginIn = new Intent(getContext(), MainLoginActivity.class);
        sginIn.putExtra("commentProduct", packItem);
        startActivityForResult(sginIn, 27);
    }

    /**
     * Acts only on request code 27 with RESULT_OK, reading the returned product from the
     * "productPack" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 27) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                PhysicalProductItem productPack =
                        (PhysicalProductItem) data.getSerializableExtra("productPack");
            }
        }
    }

    /**
     * Adapter callback, also called on scroll and on a multi-page first load in more mode. Less
     * mode opens the full review page for this product. More mode advances currentCommentPage
     * before fetching, which is why onError steps it back on failure.
     */
    @Override
    public void onMoreCommentClicked() {
        if (mCommentMode.equals(COMMENT_MODE_LESS)) {
            Intent reviewIntent =
                    new Intent(
                            getContext(),
                            ReviewPagePhysicalActivity.class);
            reviewIntent.putExtra("packId", mSelectedPack.getProductId());
            reviewIntent.putExtra("commentPage", "physical");
            getContext().startActivity(reviewIntent);
        } else {
            currentCommentPage++;
            getCommentReview(mSelectedPack);
        }
    }
}
