// Stand-in for the image cropper library's CropImage (com.theartofdev.edmodo.cropper, not served here):
// CropImage.activity(uri)...start(context, fragment) opens CropImageActivity on the image for a result; the result
// intent carries the uri of the cropped image, read back with getActivityResult.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public final class CropImage {

    /**
     * The request code the crop screen's result comes back under.
     */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    /**
     * The result code of a crop screen that could not read or write the image.
     */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "com.theartofdev.edmodo.cropper.SOURCE";
    static final String EXTRA_GUIDELINES = "com.theartofdev.edmodo.cropper.GUIDELINES";
    static final String EXTRA_FIX_ASPECT_RATIO = "com.theartofdev.edmodo.cropper.FIX_ASPECT_RATIO";
    static final String EXTRA_ASPECT_RATIO_X = "com.theartofdev.edmodo.cropper.ASPECT_RATIO_X";
    static final String EXTRA_ASPECT_RATIO_Y = "com.theartofdev.edmodo.cropper.ASPECT_RATIO_Y";
    static final String EXTRA_FLIP_HORIZONTALLY = "com.theartofdev.edmodo.cropper.FLIP_HORIZONTALLY";
    static final String EXTRA_FLIP_VERTICALLY = "com.theartofdev.edmodo.cropper.FLIP_VERTICALLY";
    static final String EXTRA_RESULT_URI = "com.theartofdev.edmodo.cropper.RESULT_URI";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The result in the intent a crop screen answered with, or null without one.
     */
    public static ActivityResult getActivityResult(Intent data) {
        return data != null ? new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI)) : null;
    }

    /**
     * The options of one crop screen: by default guidelines on, any aspect ratio, no flip.
     */
    public static final class ActivityBuilder {
        private final Intent intent = new Intent();

        private ActivityBuilder(Uri source) {
            intent.putExtra(EXTRA_SOURCE, source);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            intent.putExtra(EXTRA_GUIDELINES, guidelines);
            return this;
        }

        /**
         * A rectangle is the only shape here, and the crop frame always has it.
         */
        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            return this;
        }

        /**
         * Fixes the crop frame to this aspect ratio.
         */
        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            intent.putExtra(EXTRA_FIX_ASPECT_RATIO, true);
            intent.putExtra(EXTRA_ASPECT_RATIO_X, aspectRatioX);
            intent.putExtra(EXTRA_ASPECT_RATIO_Y, aspectRatioY);
            return this;
        }

        public ActivityBuilder setFlipHorizontally(boolean flipHorizontally) {
            intent.putExtra(EXTRA_FLIP_HORIZONTALLY, flipHorizontally);
            return this;
        }

        public ActivityBuilder setFlipVertically(boolean flipVertically) {
            intent.putExtra(EXTRA_FLIP_VERTICALLY, flipVertically);
            return this;
        }

        /**
         * Opens the crop screen; its result reaches the fragment's onActivityResult under
         * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
         */
        public void start(Context context, Fragment fragment) {
            Intent start = new Intent(intent).setClass(context, CropImageActivity.class);
            fragment.startActivityForResult(start, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /**
         * The cropped image, a JPEG file in the app's cache folder; null when the screen gave none.
         */
        public Uri getUri() {
            return uri;
        }
    }
}
