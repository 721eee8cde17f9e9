/*
 * A keyboard-height panel that shows news feed items in a vertical staggered grid, one column in
 * portrait and two otherwise, with a pack-update banner and an application verification banner.
 * The constructor inflates and themes the layout, styles both banners, sets the grid, then loads
 * the feed and decides whether the update banner shows. Deleting an item records its id as deleted
 * through Helper, drops it from the list and tells the listener once the list is empty; tapping an
 * item opens its link. Tapping the update banner adds a warning overlay whose button opens
 * StoreActivity with KEY_NEED_UPDATE_PACK set to true.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.veldaro.adapter.NewFeedDataAdapter;
import com.veldaro.helper.Helper;
import com.veldaro.object.ItemHelper;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelapp.StoreActivity;

import java.util.List;

class NewFeedApp extends KeyboardApp{

    private RecyclerView mRecyclerView;
    private final LayoutInflater mInflater;
    private final View mRootView;
    private StaggeredGridLayoutManager mLayoutManager;
    private KeyboardApp.KeyboardAppListener mListener;

    /**
     * Intent extra set to true when the store is opened from the pack update warning.
     */
    public static final String KEY_NEED_UPDATE_PACK = "NeedUpdatePack";
    private ConstraintLayout mApplicationVerificationLayout;
    private ConstraintLayout mLayoutUpdatePackNotification;
    private String TAG = getClass().getName();
    private Context mContext;
    private KeyboardThemeColor mKeyboardThemeColor;

    /**
     * mKeyboardThemeColor and mRootView must be set before the two banner-styling methods and
     * getNewsfeed, which read them; mContext must be set before getSpanCount.
     */
    public NewFeedApp(final Context context, int keyboardHeight, KeyboardThemeColor keyboardTheme, final KeyboardApp.KeyboardAppListener listener){
        super(context);

        mContext = context;
        mListener = listener;
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, keyboardHeight));

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = mInflater.inflate(R.layout.layout_new_feed_app, this, true);

        View view = mRootView.findViewById(R.id.layout_new_feed_content);
        mKeyboardThemeColor = keyboardTheme;
        Helper.setBackgroundWithTheme(mContext, keyboardTheme, view);
        // The theme background is applied both to the inner content view and to the whole inflated
        // root.
        Helper.setBackgroundWithTheme(mContext, keyboardTheme, mRootView);
        int spanCount = getSpanCount();

        mRecyclerView =  mRootView.findViewById(R.id.recycler_view_new_feed);
        mApplicationVerificationLayout = mRootView.findViewById(R.id.layout_new_feed_application_verification_warning);
        mLayoutUpdatePackNotification = mRootView.findViewById(R.id.layout_pack_update);

        setKeyboardExpireWarningBackgroundColor();
        setUpdatePackWarningBackgroundColor();

        mLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        getNewsfeed();
        checkPackUpdateStatus();
    }

    /**
     * When Helper returns null no adapter is set, so the grid stays empty; notifying before
     * setAdapter reaches no observers.
     */
    public void getNewsfeed(){
        final List<ItemHelper> newsFeedItems = Helper.getNewsFeedItems(mContext);
        if(newsFeedItems != null){
            final NewFeedDataAdapter newFeedAdapter = new NewFeedDataAdapter(mContext, newsFeedItems);
            newFeedAdapter.setKeyboardTheme(mKeyboardThemeColor);
            newFeedAdapter.notifyDataSetChanged();
            mRecyclerView.setAdapter(newFeedAdapter);
            newFeedAdapter.setOnItemClickListener(new NewFeedDataAdapter.OnItemClickListener() {
                @Override
                public void onDeleteClick(ItemHelper item) {
                    // The deletion is recorded by id through Helper first, then the item is
                    // removed from the list given to the adapter and the grid is redrawn.
                    int itemId = item.getItemId();
                    Helper.moveNewsFeedItemToDeletedNewsFeedItems(mContext, itemId);
                    newsFeedItems.remove(item);
                    newFeedAdapter.notifyDataSetChanged();
                    // The listener is called only when the last item goes, and only with true.
                    if(newsFeedItems.size() == 0){
                        mListener.keyboardAppSendNewsFeedEmptyStatus(true);
                    }
                }

                @Override
                public void onContentClick(ItemHelper item) {
                    // Any failure in parsing the link or starting the activity, for example when
                    // no app handles the URI, is caught and printed; FLAG_ACTIVITY_NEW_TASK is
                    // required to start an activity from a context that is not an Activity.
                    try {
                         String itemLinkUrl = item.getItemLinkUrl();
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(itemLinkUrl));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);


                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void checkPackUpdateStatus(){
        // Visibility is decided once here, from Helper, when the panel is built.
        if(Helper.shouldShowUpdatePackNotification(mContext) == true){
            mLayoutUpdatePackNotification.setVisibility(View.VISIBLE);
        }else{
            mLayoutUpdatePackNotification.setVisibility(View.GONE);
        }

        // The overlay container is looked up once and captured by the click handlers below.
        final FrameLayout newFeedLayout = mRootView.findViewById(R.id.frame_layout_warning_content);
        mLayoutUpdatePackNotification.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "VerificationLayout onClick");
                // A fresh warning view is inflated and added to the frame on each banner tap.
                View view = View.inflate(mContext, R.layout.layout_update_pack_warning, null);
                newFeedLayout.addView(view);

                ImageButton hideButton = view.findViewById(R.id.permission_denied_hide_button);
                hideButton.setVisibility(View.VISIBLE);
                hideButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "Hide Button Clicked");
                        // Hide looks the overlay up by id within the frame and removes that view;
                        // findViewById returns the first match in the tree.
                        ConstraintLayout verificationLayout = newFeedLayout.findViewById(R.id.layout_application_permission_denied);
                        newFeedLayout.removeView(verificationLayout);
                    }
                });

                ImageButton goToAppButton = view.findViewById(R.id.button_go_to_app);
                goToAppButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openMainApp();
                    }
                });

            }
        });
    }

    /**
     * Only portrait gives one column; landscape and any other orientation value give two.
     */
    private int getSpanCount(){
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return 1;
        }
        return  2;
    }

    /**
     * Opens the store activity flagged to update packs, clearing activities above it and starting
     * a new task when needed.
     */
    private void openMainApp(){
        Intent intent = new Intent(mContext, StoreActivity.class);
        intent.putExtra(KEY_NEED_UPDATE_PACK, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Tints the banner's center background, then restyles its border view: the background must be
     * a GradientDrawable or the cast throws, it gets the given fill color and a 1 dp stroke in the
     * theme's default color.
     */
    private void setKeyboardExpireWarningBackgroundColor(){
        int themeColor = mKeyboardThemeColor.getDefaultColorDrawable().getColor();
        View layoutCenter = mRootView.findViewById(R.id.layout_new_feed_application_verification_warning_content);
        Drawable drawableBackground = layoutCenter.getBackground();
        drawableBackground.setTint(Color.parseColor("#D8FFFFFF"));

        View layoutCornerBorder = mRootView.findViewById(R.id.layout_new_feed_application_verification_warning_content_border);
        Drawable drawableBackgroundCornerBorder = layoutCornerBorder.getBackground();
        GradientDrawable gradientDrawable = (GradientDrawable) drawableBackgroundCornerBorder;
        gradientDrawable.setColor(Color.parseColor("#00FFFFFF"));

        // applyDimension returns a float and the cast truncates, so 1 dp gives 3 px at density 3.0
        // and 1 px at density 1.5.
        int borderWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1,
                mContext.getResources().getDisplayMetrics()
        );
        gradientDrawable.setStroke(borderWidth, themeColor);
    }

    /**
     * Applies the same styling as the verification banner to the pack-update banner's center and
     * border views.
     */
    private void setUpdatePackWarningBackgroundColor() {
        int themeColor = mKeyboardThemeColor.getDefaultColorDrawable().getColor();
        View layoutCenter = mRootView.findViewById(R.id.layout_pack_update_warning_content);
        Drawable drawableBackground = layoutCenter.getBackground();
        drawableBackground.setTint(Color.parseColor("#D8FFFFFF"));

        View layoutCornerBorder = mRootView.findViewById(R.id.layout_pack_update_content_border);
        Drawable drawableBackgroundCornerBorder = layoutCornerBorder.getBackground();
        GradientDrawable gradientDrawable = (GradientDrawable) drawableBackgroundCornerBorder;
        gradientDrawable.setColor(Color.parseColor("#00FFFFFF"));

        int borderWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1,
                mContext.getResources().getDisplayMetrics()
        );
        gradientDrawable.setStroke(borderWidth, themeColor);
    }
}
