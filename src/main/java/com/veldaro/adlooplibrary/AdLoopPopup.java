/*
 * Full-screen dialog that shows one ad image read from the app's private files and reports taps
 * through ObservingService notifications. The caller sets the file name, the target URL and the ad
 * id through the setters before showing it. onSaveInstanceState and onCreate carry those three
 * values across recreation. onCreateView decodes the image, wires the ad image, the checkbox and
 * the close button, and records a view for the ad id through DataServices.updateAdView each time
 * the view is built.
 */
package com.veldaro.adlooplibrary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.veldaro.services.ObservingService;

import java.io.FileInputStream;

public class AdLoopPopup extends DialogFragment {

    /**
     * Bundle keys used only to save and restore the three fields below.
     */
    public static final String ARG_CLICKED_URL = "argClickUrl";
    public static final String ARG_AD_ID = "argAdId";
    public static final String ARG_AD_IMAGE_URL = "adImageUrl";

    private ImageView mImageViewAd;

    private CheckBox mCheckBoxAcceptAd;
    private ImageButton mButtonClose;
    /**
     * A file name in the app's private storage, passed to openFileInput. It is not a web address.
     */
    private String mFileUrl;
    private String mAdUrl;
    private int mAdId;

    public AdLoopPopup() {
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public void setFileUrl(String mFileUrl) {
        this.mFileUrl = mFileUrl;
    }

    public String getAdUrl() {
        return mAdUrl;
    }

    public void setAdUrl(String mAdUrl) { this.mAdUrl = mAdUrl; }

    public int getAdId() {
        return mAdId;
    }

    public void setAdId(int adId) {
        this.mAdId = adId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null on first creation, so the setter values stand. After recreation, the saved
        // values replace them.
        if (savedInstanceState != null) {
            mFileUrl = savedInstanceState.getString(ARG_AD_IMAGE_URL);
            mAdUrl = savedInstanceState.getString(ARG_CLICKED_URL);
            mAdId = savedInstanceState.getInt(ARG_AD_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_AD_IMAGE_URL, mFileUrl);
        outState.putString(ARG_CLICKED_URL, mAdUrl);
        outState.putInt(ARG_AD_ID, mAdId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutAdloop = (View) inflater.inflate(R.layout.layout_adloop, container);


        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window is sized to fill the screen here and again in onStart.
        this.getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_popup_transparent);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme);
        mImageViewAd = (ImageView) layoutAdloop.findViewById(R.id.image_view_ad);
        mCheckBoxAcceptAd = (CheckBox) layoutAdloop.findViewById(R.id.checkbox_accept_news);
        mButtonClose = (ImageButton) layoutAdloop.findViewById(R.id.button_close);

        // Ad image is read from the app's private file storage
        Bitmap bit = null;
        try {
            FileInputStream fis = this.getActivity().openFileInput(mFileUrl);
            bit = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mImageViewAd.setImageBitmap(bit);
        mImageViewAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posted before the URL is checked, so every tap is reported with the ad id
                // whatever the URL holds.
                ObservingService.defaultService().postNotification("observingAdLoopClicked", mAdId);
                if (!(mAdUrl.startsWith("http://") || mAdUrl.startsWith("https://"))) {
                    if (!mAdUrl.equals("")) {
                        dismiss();
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAdUrl));
                    // The dialog is not dismissed on this branch, so it stays behind the opened
                    // viewer.
                    startActivity(intent);
                }
            }
        });

        // Fires on any change of checked state, checking or unchecking, and always closes the
        // dialog.
        mCheckBoxAcceptAd.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ObservingService.defaultService().postNotification("observingNotAcceptAdClicked", null);
                dismiss();
            }
        });

        mButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObservingService.defaultService().postNotification("observingButtonCloseAdLoopClicked", null);
                dismiss();
            }
        });

        // Counts a view every time onCreateView runs, including after recreation such as a
        // rotation.
        DataServices.updateAdView(this.getActivity(), mAdId);
        return layoutAdloop;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplied once the dialog is starting, so the window still fills the screen after setup.
        this.getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}
