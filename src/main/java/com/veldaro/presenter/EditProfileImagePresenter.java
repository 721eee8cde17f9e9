/*
 * Handles the profile-image dialog's two choices, taking a photo or picking one from the gallery,
 * by checking permissions and then launching a camera or picker activity through the hosting
 * fragment. When permissions are missing, the fragment requests them with their own request codes
 * instead, so both activity results and permission answers reach that fragment rather than this
 * class. Camera output goes to a new temp file in the external cache, exposed through the public
 * cameraFile field. The other public helpers turn a returned content Uri into a Bitmap, shrink it
 * so its longer side equals a given size, and encode it as Base64 JPEG text.
 */
package com.veldaro.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.veldaro.fragment.EditProfileImageDialog;
import com.veldaro.helper.Helper;
import com.veldaro.manager.Setting;
import com.veldaro.object.UserProfile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class EditProfileImagePresenter implements EditProfileImageDialog.ProfileDialogListener {

    /**
     * Request codes tell apart the two startActivityForResult launches and the two permission
     * requests when their results come back to the fragment.
     */
    private static final int CHOOSE_PHOTO_REQUEST_CODE = 10;
    private static final int TAKE_PHOTO_REQUEST_CODE = 11;
    private static final int REQUEST_CAMERA_PERMISSION = 1000;
    private static final int REQUEST_EXTERNAL_PERMISSION = 1010;
    /**
     * Set by createImageFile on each camera launch, so a later launch replaces the earlier file
     * handle.
     */
    public File cameraFile;
    public String cameraFilePath;
    private Fragment fragment;
    private Activity mActivity;
    private Context mContext;
    private UserProfile profile;

    public EditProfileImagePresenter(Activity mActivity, Fragment fragment) {
        this.fragment = fragment;
        this.mActivity = mActivity;
        // The application context outlives the activity and is used for the cache directory, the
        // FileProvider Uri and the settings launch.
        this.mContext = mActivity.getApplicationContext();

        this.profile = Setting.getUserProfile();

    }

    @Override
    public void onTakePhotoListener() {

        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Capture needs both camera and storage-write access. The camera starts at once only when
        // the helper returns false; otherwise the fragment asks for both and this call ends there.
        if (!Helper.shouldRequestPermission(this.fragment.getContext(), permissions)) {
            startCamera();
        } else {
            requestCameraPermission();
        }

    }

    @Override
    public void onChoosePhotoListener() {

        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (!Helper.shouldRequestPermission(this.fragment.getContext(), permissions)) {
            getPhotoFromGallery();
        } else {
            requestReadExternalPermission();
        }

    }

    private void startCamera() {

        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Context context = this.fragment.getContext();
            File photoFile = null;
            // A failed temp-file creation is swallowed and leaves photoFile null, so the capture
            // is skipped without launching anything.
            try {
                photoFile = createImageFile(this.mContext);
            } catch (IOException ex) {
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera app is handed a content Uri rather than a raw path. The authority
                // must match a FileProvider the app declares, or getUriForFile throws and the
                // outer catch only logs it.
                Uri photoURI = FileProvider.getUriForFile(this.mContext,
                        "com.veldaro.pastelkeyboardfree.inputcontent", photoFile);
                // EXTRA_OUTPUT makes the camera save the full-size image into cameraFile instead
                // of returning a small thumbnail in the result data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                this.fragment.startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * createTempFile puts a random number between the prefix and the .jpg suffix, so each call
     * makes a new file. A null cache directory makes it fall back to the system temp directory.
     */
    private File createImageFile(@NonNull Context context) throws IOException {

        String imageFileName = "pickImageResult.jpeg";
        File storageDir = context.getExternalCacheDir();
        this.cameraFile = File.createTempFile(imageFileName, ".jpg", storageDir);

        return this.cameraFile;
    }

    private void getPhotoFromGallery() {

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");

        String[] pictureTypes = {"image/jpeg", "image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, pictureTypes);

        this.fragment.startActivityForResult(intent, CHOOSE_PHOTO_REQUEST_CODE);

    }

    private void requestCameraPermission() {

        // Requesting through the fragment routes the answer to the fragment's
        // onRequestPermissionsResult, tagged with REQUEST_CAMERA_PERMISSION.
        this.fragment.requestPermissions(
                new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, REQUEST_CAMERA_PERMISSION);

    }

    private void requestReadExternalPermission() {

        this.fragment.requestPermissions(
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,}, REQUEST_EXTERNAL_PERMISSION);

    }


    /**
     * Opens this app's system details page, where denied permissions can be granted by hand.
     * NEW_TASK is needed because the launch uses the application context; NO_HISTORY and
     * EXCLUDE_FROM_RECENTS keep the page out of the back stack and the recents list.
     */
    public void openAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + this.mContext.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        this.mContext.startActivity(intent);
    }

    /**
     * Returns null when the Uri cannot be opened or the data cannot be decoded, and the finally
     * block closes the stream even if decoding throws. The options are left at their defaults, so
     * the image loads at full resolution.
     */
    public Bitmap getImageBitMapFromUri(Uri imageUri) {

        Bitmap bitmap = null;
        InputStream filePath;
        BitmapFactory.Options options = new BitmapFactory.Options();

        try {
            filePath = this.fragment.getActivity().getContentResolver().openInputStream(imageUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        try {
            bitmap = BitmapFactory.decodeStream(filePath, null, options);
        } finally {
            if (filePath != null) {
                try {
                    filePath.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Quality 100 gives the largest JPEG output. Base64.DEFAULT inserts line breaks, so the result
     * spans several lines.
     */
    public String BitMapToString(Bitmap userImage) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        userImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();

        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Keeps the aspect ratio, sets the longer side to maxSize and truncates the other. For
     * example, 4000x3000 with maxSize 1000 gives ratio 1.333 and 1000x750, while 3000x4000 gives
     * 750x1000. Square images take the else branch, and images smaller than maxSize are enlarged.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

}
