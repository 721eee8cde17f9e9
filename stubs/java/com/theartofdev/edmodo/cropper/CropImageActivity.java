// Stand-in for the image cropper library's CropImageActivity (com.theartofdev.edmodo.cropper, not served here): the
// crop screen that CropImage.activity(uri)...start opens. It shows the image (turned upright from its EXIF data) in a
// CropImageView with Cancel and OK buttons. OK writes the cropped part as a JPEG file in the cache folder and answers
// RESULT_OK with its uri; Cancel answers RESULT_CANCELED; an image that cannot be read or written answers
// CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE. The app's manifest declares this activity.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows Cancel and OK buttons under the image and no rotate or flip controls, unlike the library's
 * activity, whose action bar menu holds the crop, rotate and flip items.
 */
public class CropImageActivity extends Activity {

    private static final String TAG = "CropImageActivity";
    /**
     * Larger images are read scaled down by powers of two until both sides fit.
     */
    private static final int MAX_IMAGE_SIDE = 2048;
    private static final int JPEG_QUALITY = 90;

    private CropImageView cropImageView;
    private boolean flipHorizontally;
    private boolean flipVertically;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        flipHorizontally = intent.getBooleanExtra(CropImage.EXTRA_FLIP_HORIZONTALLY, false);
        flipVertically = intent.getBooleanExtra(CropImage.EXTRA_FLIP_VERTICALLY, false);
        // With no guidelines extra the stub draws guidelines all the time (ON), whereas the
        // library's crop options default to ON_TOUCH.
        CropImageView.Guidelines guidelines = intent.hasExtra(CropImage.EXTRA_GUIDELINES)
                ? (CropImageView.Guidelines) intent.getSerializableExtra(CropImage.EXTRA_GUIDELINES)
                : CropImageView.Guidelines.ON;

        Bitmap bitmap = source != null ? readImage(source) : null;
        if (bitmap == null) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
            finish();
            return;
        }

        cropImageView = new CropImageView(this);
        cropImageView.setOptions(guidelines, intent.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false),
                intent.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 1), intent.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 1));
        cropImageView.setImageBitmap(bitmap);

        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button crop = new Button(this);
        crop.setText(android.R.string.ok);
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCrop();
            }
        });

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(crop, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void finishWithCrop() {
        Bitmap cropped = cropImageView.getCroppedImage(flipHorizontally, flipVertically);
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            Log.e(TAG, "Could not write the cropped image", e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)));
        finish();
    }

    /**
     * Reads the image scaled down to fit MAX_IMAGE_SIDE and turned as its EXIF orientation says; null when it
     * cannot be read.
     */
    private Bitmap readImage(Uri source) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / options.inSampleSize > MAX_IMAGE_SIDE
                    || bounds.outHeight / options.inSampleSize > MAX_IMAGE_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            int rotation;
            try (InputStream in = getContentResolver().openInputStream(source)) {
                rotation = new ExifInterface(in).getRotationDegrees();
            }
            if (rotation == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Could not read the image " + source, e);
            return null;
        }
    }
}
