/*
 * Bottom sheet for changing the profile picture: take a photo, pick one, delete it or cancel.
 * Taking and choosing go through the presenter, which is also the ProfileDialogListener. For both,
 * the sheet is hidden rather than dismissed, so this fragment still receives the activity and
 * permission results. A camera or gallery result goes to the cropper with a square aspect. The
 * cropped image is read back, resized, turned into a string and handed to the EditProfileListener
 * before the sheet is dismissed. A denied permission may lead to a popup that offers the app
 * settings.
 */
package com.veldaro.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.veldaro.component.PopupDialog;
import com.veldaro.helper.Helper;
import com.veldaro.listener.EditProfileListener;
import com.veldaro.manager.Setting;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.presenter.EditProfileImagePresenter;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

public class EditProfileImageDialog extends BottomSheetDialogFragment {

    /**
     * Request codes are 10 for choose, 11 for take and 12 for crop; the permission codes are 1000
     * for camera and 1010 for external storage.
     */
    private static final int CHOOSE_PHOTO_REQUEST_CODE = 10;
    private static final int TAKE_PHOTO_REQUEST_CODE = CHOOSE_PHOTO_REQUEST_CODE + 1;
    private static final int CROP_PHOTO_REQUEST_CODE = TAKE_PHOTO_REQUEST_CODE + 1;
    private static final int REQUEST_CAMERA_PERMISSION = 1000;
    private static final int REQUEST_EXTERNAL_PERMISSION = REQUEST_CAMERA_PERMISSION + 10;

    private ConstraintLayout parent;
    private TextView delete, takePic, choosePic, cancel;
    private EditProfileImagePresenter presenter;
    private ProfileDialogListener listener;
    private EditProfileListener profileListener;
    /**
     * Application context, used here only for reading string resources.
     */
    private Context mContext;
    /**
     * Host activity; the settings popup is built on it.
     */
    private Activity mActivity;


    /** For the system, which recreates the sheet with this constructor; onCreate then closes it. */
    public EditProfileImageDialog () {
    }

    public EditProfileImageDialog (Activity activity) {
        // The presenter receives this sheet and is then cast to ProfileDialogListener, so it must
        // implement that interface or the cast throws ClassCastException.
        presenter = new EditProfileImagePresenter(activity, this);
        listener = (ProfileDialogListener) presenter;
        mActivity = activity;
        mContext = activity.getApplicationContext();
    }
    /**
     * Call before the sheet is shown; onCreate dismisses a sheet whose profile listener is still
     * null.
     */
    public void setProfileListener (EditProfileListener profileListener) {
        this.profileListener = profileListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, except a crop error, which dismisses the dialog.
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = null;
            switch (requestCode) {
                case TAKE_PHOTO_REQUEST_CODE:
                    // Code 11 is treated as a camera capture: the image is read from
                    // presenter.cameraFile, not from the result Intent.
                    Uri uri = Uri.fromFile(presenter.cameraFile);
                    // Both capture paths open the cropper with guidelines, no flipping and a
                    // rectangular 1:1 crop. Passing this fragment makes the crop result return to
                    // onActivityResult here.
                    CropImage.activity(uri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .setFlipHorizontally(false)
                            .setFlipVertically(false)
                            .setCropShape(CropImageView.CropShape.RECTANGLE)
                            .setAspectRatio(1, 1)
                            .start(getContext(), EditProfileImageDialog.this);
                    break;
                case CHOOSE_PHOTO_REQUEST_CODE:
                    // A picked image arrives as the result Intent's data URI.
                    CropImage.activity(data.getData())
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .setFlipHorizontally(false)
                            .setFlipVertically(false)
                            .setCropShape(CropImageView.CropShape.RECTANGLE)
                            .setAspectRatio(1, 1)
                            .start(getContext(), EditProfileImageDialog.this);
                    break;
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    // The cropper reports its output through its own request code, not
                    // CROP_PHOTO_REQUEST_CODE.
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    Uri uriFromCrop = result.getUri();
                    bitmap = presenter.getImageBitMapFromUri(uriFromCrop);
                    // The bitmap is resized with the value 200 before encoding; the resulting
                    // string is what the profile listener receives.
                    bitmap = presenter.getResizedBitmap(bitmap, 200);
                    String imageString = presenter.BitMapToString(bitmap);
                    profileListener.onUpdateImage(imageString);
                    // Dismissed only after the listener has been given the image.
                    getDialog().dismiss();
                    break;
                case CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE:
                    getDialog().dismiss();
                    break;
            }
        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            getDialog().dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                // An empty grant array means the request was interrupted, so the sheet is closed
                // without acting.
                if (grantResults.length == 0) {
                    getDialog().dismiss();
                    break;
                }
                // Taking a photo goes ahead only when the first two grants are both granted; the
                // rationale checks below cover camera and WRITE_EXTERNAL_STORAGE.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    listener.onTakePhotoListener();
                } else {
                    String[] permission = new String[] {Manifest.permission.CAMERA};
                    String[] permission2 = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // Camera is checked before storage, so at most one settings popup appears, and
                    // the sheet is dismissed either way.
                    if (Helper.shouldRequestPermission(getContext(), permission)) {
                        showRequestPermissionDialog(REQUEST_CAMERA_PERMISSION);
                    } else if (Helper.shouldRequestPermission(getContext(), permission2)) {
                        showRequestPermissionDialog(REQUEST_EXTERNAL_PERMISSION);
                    }

                    getDialog().dismiss();
                }

                break;
            case REQUEST_EXTERNAL_PERMISSION:
                if (grantResults.length == 0) {
                    getDialog().dismiss();
                    break;
                }
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    listener.onChoosePhotoListener();
                } else {
                    // After a denial, false means the system no longer shows its own prompt for
                    // this permission, so the settings popup is offered instead.
                    Boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!showRationale) {
                        showRequestPermissionDialog(REQUEST_EXTERNAL_PERMISSION);
                    }
                    getDialog().dismiss();
                }
                break;

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the custom bottom-sheet theme; it must be set in onCreate, before the dialog is
        // built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
        // A sheet the system recreated has lost the profile page it reports to.
        if (profileListener == null) dismiss();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View bottomSheetView = getLayoutInflater().inflate(R.layout.layout_profile_image_bottom_sheet, container, false);
        bindVew(bottomSheetView);
        setDeleteVisibility();

        PackageManager packageManager = getContext().getPackageManager();
        // The take-photo row is hidden on devices that report no camera feature.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            takePic.setVisibility(View.VISIBLE);
        } else {
            takePic.setVisibility(View.GONE);
        }

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is dismissed before onUpdateImage is called with an empty string.
                getDialog().dismiss();
                profileListener.onUpdateImage("");
            }
        });

        takePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTakePhotoListener();
                getDialog().hide();
            }
        });

        choosePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onChoosePhotoListener();
                // Hidden, not dismissed, because the flow continues in this fragment's result
                // callbacks.
                getDialog().hide();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        return bottomSheetView;
    }

    /**
     * Builds the title from three strings joined by spaces: the allow phrase, the app name, and
     * the camera or storage phrase; any other code leaves only the first two. The positive button
     * opens the app settings through the presenter; the negative one only closes the popup.
     */
    private void showRequestPermissionDialog (int RequestcodePermission) {
        String title = mContext.getResources().getString(R.string.app_request_permission_allow_title).concat(" ");
        title += mContext.getResources().getString(R.string.app_name).concat(" ");
        if (RequestcodePermission == REQUEST_CAMERA_PERMISSION) {
            title += mContext.getResources().getString(R.string.app_request_permission_to_access_camera);
        } else if (RequestcodePermission == REQUEST_EXTERNAL_PERMISSION) {
            title += mContext.getResources().getString(R.string.app_request_permission_to_access_external_storate);
        }

        String strPositiveBtn = mContext.getResources().getString(R.string.app_request_read_contact_permission_dialog_positive_btn);
        String strNegativeBtn = mContext.getResources().getString(R.string.app_request_read_contact_permission_dialog_negative_btn);
        PopupDialog dialog = new PopupDialog(mActivity, title);
        dialog.alertDialogBuilder.setPositiveButton(strPositiveBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                presenter.openAppSetting();
            }
        });

        dialog.alertDialogBuilder.setNegativeButton(strNegativeBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        dialog.DialogShow();
    }

    private void bindVew (View view) {
        parent = view.findViewById(R.id.layout_profile_dialog);
        delete = view.findViewById(R.id.text_profile_sheet_delete);
        takePic = view.findViewById(R.id.text_profile_sheet_take_photo);
        choosePic = view.findViewById(R.id.text_profile_sheet_choose_photo);
        cancel = view.findViewById(R.id.text_profile_sheet_cancel);
    }

    /**
     * Delete is visible only when the stored profile has a non-null image path and a non-empty
     * image URL.
     */
    private void setDeleteVisibility () {
        if (Setting.getUserProfile().getProfileImagePath() == null || Setting.getUserProfile().getProfileImageURL().isEmpty()) {
            delete.setVisibility(View.GONE);
        } else {
            delete.setVisibility(View.VISIBLE);
        }
    }

    private void cropImage (Uri imageCaptureUri) {

    }

    /**
     * Implemented by the presenter; the take and choose rows call these, as does a granted
     * permission result.
     */
    public interface ProfileDialogListener {
        void onTakePhotoListener ();
        void onChoosePhotoListener ();
    }
}
