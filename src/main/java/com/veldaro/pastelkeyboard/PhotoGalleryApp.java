/*
 * Shows the device's images as a keyboard panel and sends a tapped image to the keyboard listener
 * as PNG content. The constructor sizes the panel to the keyboard height and inflates its layout.
 * It then takes one of two paths: with read-storage permission it loads the image list through
 * fetchGalleryImages and fills a horizontally scrolling two-row grid. Without the permission it
 * shows a prompt whose button opens MainActivity to request it. The click handler reads each item
 * back by position from the same list given to the adapter, using the "path" and "id" keys that
 * fetchGalleryImages writes.
 */
package com.veldaro.pastelkeyboard;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.adapter.PhotoGalleryAppDataAdapter;
import com.veldaro.component.ItemOffsetDecoration;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.listener.RecyclerItemClickListener;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelapp.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PhotoGalleryApp extends ConstraintLayout {

    /**
     * Context
     * */

    private Context mContext;

    /**
     * View Part
     * */
    private RecyclerView mRecyclerView;

    /**
     * Data
     * */
    ArrayList<HashMap> allImages;

    /**
     * Component
     * */
    private GridLayoutManager mLayoutManager;

    /**
     * Listener
     * */
    private KeyboardApp.KeyboardAppListener mListener;

    /*
     * Layout Request Permission
     *
     * */
    private ConstraintLayout mLayoutRequirePermission;
    private Button mButtonAllow;

    public PhotoGalleryApp(final Context context, int keyboardHeight, KeyboardThemeColor theme, final KeyboardApp.KeyboardAppListener listener) {
        super(context);

        mContext = context;
        mListener = listener;

        // The panel fills the parent's width, and its height is exactly the keyboardHeight passed
        // in.
        int pack = LinearLayout.LayoutParams.MATCH_PARENT;
        ViewGroup.LayoutParams panelParams = new LinearLayout.LayoutParams(pack, keyboardHeight);
        this.setLayoutParams(panelParams);

        final int numberOfColumns = 2;

        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns the root, so layout is this view itself and the
        // lookups below search its inflated children.
        ConstraintLayout layout = (ConstraintLayout) mInflater.inflate(R.layout.layout_photo_gallery_app, this, true);

        Helper.setBackgroundWithTheme(mContext, theme, layout);

        mRecyclerView = (RecyclerView) layout.findViewById(R.id.recyclerview_content);

        // Below API 23 storage permission is granted at install time, so the flag stays true and
        // the gallery loads directly.
        boolean checkPermission = true;

        if(Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                checkPermission = false;
            }
        }

        if(checkPermission) {
            // The image list is read once, here; images added or removed later appear only when a
            // new panel is constructed.
            final ArrayList allPhotoUrlList = PhotoGalleryApp.fetchGalleryImages(context);

            // For a horizontal GridLayoutManager the span count sets rows, so the grid has two
            // rows and scrolls sideways.
            mLayoutManager = new GridLayoutManager(mContext, numberOfColumns, LinearLayoutManager.HORIZONTAL, false);

            mRecyclerView.setLayoutManager(mLayoutManager);

            // ItemDecoration Margin
            int margin = Utils.dpToPixel(mContext, 2);
            // The same 2dp pixel margin is also handed to the adapter below, so item sizing and
            // spacing use one value.
            RecyclerView.ItemDecoration mItemDecoration = new ItemOffsetDecoration(margin, margin, 0, 0);
            mRecyclerView.addItemDecoration(mItemDecoration);

            PhotoGalleryAppDataAdapter adapter = new PhotoGalleryAppDataAdapter(mContext, allPhotoUrlList, keyboardHeight, margin);

            mRecyclerView.setAdapter(adapter);

            mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(mContext, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView recyclerView, View view, int position) {
                    // Position indexes the list passed to the adapter, so the map here is the one
                    // built for this row by fetchGalleryImages.
                    HashMap data = (HashMap) allPhotoUrlList.get(position);
                    String bitmapPath = (String) data.get("path");
                    String id = (String) data.get("id");

                    /**
                     * Post Data
                     *
                     * */

                    String mimeType = "image/png";
                    // Writes under the app's internal files directory; mkdirs has no effect when
                    // the folder already exists.
                    File imgDir = new File(mContext.getFilesDir(), "images");
                    imgDir.mkdirs();

                    // The name is fixed, so every tap targets the same file path, and the MIME
                    // type sent is always image/png whatever the source format.
                    String imageFileName = "image.png";

                    File imgFile = Utils.saveFileToPath(bitmapPath, imgDir, imageFileName);

                    /**
                     * Listener
                     * */

                    mListener.keyboardAppSentContent("", mimeType, imgFile);
                }

                @Override
                public void onLongItemClick(View view, int position) {

                }
            }));

        } else {
            // These views are looked up only in this branch, so both fields stay null when
            // permission was already granted.
            mLayoutRequirePermission = (ConstraintLayout) layout.findViewById(R.id.layout_request_permission);
            mButtonAllow = (Button) layout.findViewById(R.id.button_allow);

            mLayoutRequirePermission.setVisibility(View.VISIBLE);
            mButtonAllow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    /**
                     * Open the MainActivity to trigger the permission request
                     * */

                    Intent intent = new Intent(mContext, MainActivity.class);
                    // The extra tells MainActivity to ask for the read permission. NEW_TASK is
                    // required to start an activity from a non-activity context such as an input
                    // method service.
                    intent.putExtra("RequireReadExternalPermission", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    mContext.startActivity(intent);
                }
            });
        }



    }

    /**
     * Queries MediaStore external images for file path and ID, newest first by DATE_TAKEN. Each
     * row becomes a map with keys "id" and "path". An empty result gives an empty list, and the
     * cursor is closed after the loop.
     */
    public static ArrayList<HashMap<String, String>> fetchGalleryImages(Context context) {
        ArrayList<HashMap<String, String>> tempImagesList = new ArrayList<>();

        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // Rows are visited by absolute position from 0 to count - 1, so the list order matches the
        // query's sort order.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int idColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            String path = cursor.getString(dataColumnIndex);
            String photoId = cursor.getString(idColumnIndex);

            HashMap<String, String> mHashMap = new HashMap<>();
            mHashMap.put("id", photoId);
            mHashMap.put("path", path);

            tempImagesList.add(mHashMap);
        }
        cursor.close();
        return tempImagesList;
    }

}
