/*
 * Shows one page of a welcome tutorial as a full image. The page number comes from the "pageIndex"
 * argument set by newInstance, or from setPage. onCreateView picks the page 1 or page 2 drawable,
 * using the tablet variant when Utils.isTablet says so, and loads it through Glide. The other
 * setters only store flags for the host to set and read.
 */
package com.veldaro.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veldaro.helper.Utils;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;

public class WelcomeFragment extends Fragment implements View.OnClickListener {

    private Button mButtonSkipTutorial;
    private Button mButtonEnableKeyboard;
    private Button mButtonDefaultKeyboard;
    private ImageView backgroundKeyboardIconTutorial;
    private ImageView imgGoToStore;
    private Drawable drawableChoiceChecked;
    private Drawable drawableChoice1;
    private Drawable drawableChoice2;

    private static final int NUM_PAGES = 2;
    /**
     * 1 or 2 selects the page image; any other value selects no drawable.
     */
    private int mPage;
    private int mTutorialMode;
    /**
     * Can be injected by setContext; otherwise onCreateView falls back to the inflater's context.
     */
    private Context mContext;
    boolean mShowCloseButton;
    boolean mHideNextImage;

    public WelcomeFragment() {
        // Required empty public constructor
    }

    public void setHideNextImage(boolean hideNextImage) {
        this.mHideNextImage = hideNextImage;
    }

    /**
     * onCreate overwrites this with the "pageIndex" argument whenever arguments exist, so setPage
     * only lasts when called after onCreate or on an instance without arguments.
     */
    public void setPage(int page) {
        this.mPage = page;
    }

    public int getTutorialMode() {
        return mTutorialMode;
    }

    public void setTutorialMode(int tutorialMode) {
        this.mTutorialMode = tutorialMode;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.mShowCloseButton = showCloseButton;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Stores sectionNumber as the "pageIndex" argument that onCreate reads back.
     */
    public static WelcomeFragment newInstance(int sectionNumber, String param2) {
        WelcomeFragment fragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putInt("pageIndex", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Defaults to 0 when the key is absent, and 0 matches neither page case below.
            mPage = getArguments().getInt("pageIndex", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_welcome, container, false);

        ImageView imageView = rootView.findViewById(R.id.image_view_content);
        mButtonEnableKeyboard = (Button) rootView.findViewById(R.id.button_enable_keyboard);
        mButtonDefaultKeyboard = (Button) rootView.findViewById(R.id.button_default_keyboard);
        imgGoToStore = (ImageView) rootView.findViewById(R.id.imgGoToStore);

        Drawable drawableContent = null;

        // Keeps an injected context if one was set; otherwise uses the one from inflation.
        if (mContext == null) {
            mContext = inflater.getContext();
        }
        // Tablets get separate, tablet-specific drawables for each page.
        boolean isTablet = Utils.isTablet(mContext);
        switch (mPage) {
            case 1:
                drawableContent = isTablet ? mContext.getDrawable(R.drawable.new_welcome_page_1_tablet) : mContext.getDrawable(R.drawable.new_welcome_page_1);
                break;
            case 2:
                drawableContent = isTablet ? mContext.getDrawable(R.drawable.welcome_page_2_tablet) : mContext.getDrawable(R.drawable.welcome_page_2);
                break;
        }

        if (mContext != null) {
            // RGB_565 uses 2 bytes per pixel instead of 4, and skipping the memory cache keeps
            // these large images out of Glide's in-memory cache; the disk strategy is left to
            // Glide's automatic choice.
            GlideApp.with(mContext)
                    .load(drawableContent)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(true)
                    .into(imageView);

        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the button references when the view is torn down, so the fragment does not hold
        // views that no longer exist.
        mButtonEnableKeyboard = null;
        mButtonDefaultKeyboard = null;
    }

    @Override
    public void onClick(View v) {
    }
}
