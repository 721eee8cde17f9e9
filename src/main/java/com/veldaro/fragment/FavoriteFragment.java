/*
 * Shows the user's favorite keyboard themes in a reorderable list, backed by the
 * "data_Keyboard_Favorites" preference, and keeps that list in step with ObservingService
 * notifications. onCreate sets up the default themes, loads the list and registers four observers
 * that reload it into the adapter; onDestroy removes the same four. onCreateView creates the
 * adapter at once, but attaches the layout manager, adapter, tap handling, divider and drag helper
 * only when the discontinued-pack lookup reports a result. The adapter's mode, 0 for browsing and
 * 1 for editing, decides which options-menu items are visible and whether tapping a theme does
 * anything.
 */
package com.veldaro.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.veldaro.adapter.FavoriteDataAdapter;
import com.veldaro.component.OnStartDragListener;
import com.veldaro.component.SimpleDividerItemDecoration;
import com.veldaro.component.SimpleItemTouchHelperCallback;
import com.veldaro.helper.Helper;
import com.veldaro.listener.RecyclerItemClickListener;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.DiscontinuePackManager;
import com.veldaro.object.APIError;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemes;
import com.veldaro.pastelapp.InAppPreviewDialog;
import com.veldaro.pastelapp.MyPackActivity;
import com.veldaro.pastelapp.PreviewKeyboardActivity;
import com.veldaro.pastelapp.ThemePackActivity;
import com.veldaro.pastelapp.TutorialActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;

import java.lang.reflect.Type;
import java.util.Observable;
import java.util.Observer;

public class FavoriteFragment extends Fragment implements OnStartDragListener {

    /**
     * Request code passed to startActivityForResult when the options menu opens MyPackActivity.
     */
    public static final int REQUEST_CODE_SELECT_PACK = 1122;

    /**
     * Favorites read from preferences and reread by every observer and by the clear action; row
     * taps index into it, so it has to hold the same themes the adapter shows.
     */
    KeyboardThemes mCurrentFavoriteList;
    /* *************************************************************************************
     *  Recycler View
     * ************************************************************************************* */
    RecyclerView mRecyclerView;
    private FavoriteDataAdapter mFavoriteDataAdapter;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Kept as fields so that onDestroy can remove the exact instances that onCreate registered.
     */
    private Observer updateFavoriteDataObserver, packDownloadObserver, packRemoveObserver, signOutObserver;

    /* *************************************************************************************
    *  Android Methods and Callbacks
    * ************************************************************************************* */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        this.setHasOptionsMenu(true);

        // Setup default favorite themes
        Helper.setupDefaultThemes(getContext(),false);

        // Gets the themes
        final AppPreferences preferences = AppPreferences.defaultPreferences(getContext());
        // TypeToken keeps the concrete KeyboardThemes type so the preference can deserialize the
        // stored object into it.
        final Type listType = new TypeToken<KeyboardThemes>(){}.getType();
        // Read after setupDefaultThemes, so the list reflects whatever defaults that call put in
        // place.
        mCurrentFavoriteList = (KeyboardThemes) preferences.getObject("data_Keyboard_Favorites", listType);

        // Update favorite list
        updateFavoriteDataObserver = new Observer() {

            @Override
            public void update(Observable o, Object arg) {
                // Skips null payloads, the "favorite" payload, and any notification that arrives
                // before onCreateView has created the adapter. The "clear_favorite" string posted
                // by the clear dialog passes this test and triggers a reload.
                if (arg != null && !arg.toString().equals("favorite") && mFavoriteDataAdapter != null) {
                    mCurrentFavoriteList = (KeyboardThemes) preferences.getObject("data_Keyboard_Favorites",
                            listType);
                    // Only a payload whose class is exactly KeyboardTheme is passed on as the
                    // changed theme. Any other payload, such as the "clear_favorite" string,
                    // passes null.
                    KeyboardTheme theme = (arg.getClass().equals(KeyboardTheme.class)) ? (KeyboardTheme)arg : null;
                    mFavoriteDataAdapter.setFavoriteThemes(mCurrentFavoriteList,theme);
                }
            }
        };

        packDownloadObserver = new Observer() {

            @Override
            public void update(Observable o, Object arg) {
                if (mFavoriteDataAdapter != null) {
                    // A finished download only refreshes the adapter's pack-name map; the
                    // favorites list itself is not reread.
                    mFavoriteDataAdapter.updatePackNameMap();
                }
            }
        };

        // On pack removal, the list is reread from preferences because the stored favorites may
        // have changed.
        packRemoveObserver = new Observer() {

            @Override
            public void update(Observable o, Object arg) {
                if (mFavoriteDataAdapter != null) {
                    mCurrentFavoriteList = (KeyboardThemes) preferences.getObject("data_Keyboard_Favorites",
                            listType);
                    mFavoriteDataAdapter.setFavoriteThemes(mCurrentFavoriteList);
                }
            }
        };

        // On sign-out, the stored favorites are reread and handed to the adapter, the same way as
        // for pack removal.
        signOutObserver = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                if (mFavoriteDataAdapter != null) {
                    mCurrentFavoriteList = (KeyboardThemes) preferences.getObject("data_Keyboard_Favorites",
                            listType);
                    mFavoriteDataAdapter.setFavoriteThemes(mCurrentFavoriteList);
                }
            }
        };

        // These four keys must match the strings removed in onDestroy exactly, or an observer
        // stays registered after this fragment is gone.
        ObservingService observingService = ObservingService.defaultService();
        observingService.addObserver("OBSERVING_UPDATE_FAVORITE_DATA",updateFavoriteDataObserver );
        observingService.addObserver("pack_download_completed", packDownloadObserver);
        observingService.addObserver("pack_remove_completed", packRemoveObserver);
        observingService.addObserver("OBSERVING_SIGN_OUT_SUCCESS", signOutObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ObservingService.defaultService().removeObserver("OBSERVING_UPDATE_FAVORITE_DATA", updateFavoriteDataObserver);
        ObservingService.defaultService().removeObserver("pack_download_completed", packDownloadObserver);
        ObservingService.defaultService().removeObserver("pack_remove_completed", packRemoveObserver);
        ObservingService.defaultService().removeObserver("OBSERVING_SIGN_OUT_SUCCESS", signOutObserver);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initialise UI
        final View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        // Disable swipe refresh
        SwipeRefreshLayout swipeRefresh = view.findViewById(R.id.swipe_refresh);
        // The shared layout wraps the list in a refresh container, and pull-to-refresh has no use
        // on this screen.
        swipeRefresh.setEnabled(false);

        // Initialize recycler view
        mRecyclerView = view.findViewById(R.id.recycler_view);

        // Adapter
        mFavoriteDataAdapter = new FavoriteDataAdapter(getContext(), mCurrentFavoriteList, this, false, true);

        // Layout
        DiscontinuePackManager.getAllDiscontinuedPackValue(getActivity(), new DiscontinuePackManager.APIManagerListener() {
            // Everything in onResult runs only after the discontinued-pack lookup succeeds.
            // onError does nothing, so after an error the list has no layout manager, no adapter
            // and no drag support.
            @Override
            public void onResult(Object valueData) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                        LinearLayoutManager.VERTICAL,false);
                mRecyclerView.setLayoutManager(layoutManager);

                // Adapter
                mRecyclerView.setAdapter(mFavoriteDataAdapter);

                // OnItemTouchListener
                mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), mRecyclerView,
                        new RecyclerItemClickListener.OnItemClickListener() {

                            @Override
                            public void onItemClick(RecyclerView recyclerView, View view, int position) {

                                // Positions inside the list are themes; a position at or past its
                                // size is an extra row that opens the pack catalog. For example,
                                // with 3 favorites, tapping position 3 opens ThemePackActivity.
                                if (position < mCurrentFavoriteList.size()) {
                                    // If the favorite theme is locked
                                    KeyboardTheme theme = mCurrentFavoriteList.get(position);
                                    // A locked theme opens the in-app purchase preview. A theme
                                    // that has expired but is not locked does nothing when tapped.
                                    if (theme.isThemeLock() || theme.isThemeLimitTimeExpired()){
                                        if (theme.isThemeLock()) {
                                            // Show in app purchased dialog
                                            showInAppPreview();
                                        }
                                    }
                                    else {
                                        // Preview the theme if the keyboard is the default one, otherwise show the tutorial
                                        Helper.checkEnableKeyboard(getContext());
                                        // isChecked decides whether a tap previews the theme or
                                        // first sends the user to the keyboard setup tutorial.
                                        boolean isChecked = Helper.checkDefaultKeyboard(getContext());

                                        // In edit mode (1), tapping a theme does nothing, so taps
                                        // cannot interfere with reordering.
                                        if (mFavoriteDataAdapter.getCurrentMode() == 0) {
                                            if (isChecked) {
                                                // Preview the theme
                                                previewTheme(theme);
                                            } else {
                                                Intent intent = new Intent(getContext(), TutorialActivity.class);
                                                startActivity(intent);
                                            }
                                        }
                                    }
                                } else {

                                    // Leaves edit mode before opening the catalog, and invalidates
                                    // the menu so that Add and Edit show again.
                                    if (mFavoriteDataAdapter.getCurrentMode() == 1) {
                                        mFavoriteDataAdapter.setCurrentMode(0);
                                        getActivity().invalidateOptionsMenu();
                                    }

                                    Intent intent = new Intent(getContext(), ThemePackActivity.class);
                                    intent.putExtra("selectedPackId", MyPackActivity.ALL_PACKS_ID);
                                    // NEW_TASK is set because the activity is started through the
                                    // Context and not through the fragment.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getContext().startActivity(intent);
                                }
                            }

                            @Override
                            public void onLongItemClick(View view, int position) {

                            }
                        }));
                mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));

                // Callback
                ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mFavoriteDataAdapter, true);
                // mItemTouchHelper is assigned only here, and onStartDrag uses it. Drags can
                // therefore start only after the lookup has succeeded.
                mItemTouchHelper = new ItemTouchHelper(callback);
                mItemTouchHelper.attachToRecyclerView(mRecyclerView);
            }

            @Override
            public void onError(APIError valueData) {

            }
        });

        // Returned at once; the list is wired in onResult, which may run after this returns.
        return view;
    }

    public void showInAppPreview(){
        // Creates a new dialog on every tap and shows it under the "InappPreview" tag.
        InAppPreviewDialog mInAppPreviewDialog = new InAppPreviewDialog();
        mInAppPreviewDialog.show(getFragmentManager(),"InappPreview");
    }

    public void previewTheme(KeyboardTheme mKeyboardTheme) {
        Intent intent = new Intent(getContext(), PreviewKeyboardActivity.class);

        // The single theme is wrapped in a KeyboardThemes, stored in a Bundle under
        // "keyboardTheme", and that Bundle is added to the intent under "themeExtra".
        KeyboardThemes mKeyboardThemes = new KeyboardThemes();
        mKeyboardThemes.addTheme(mKeyboardTheme);

        Bundle bundle = new Bundle();
        bundle.putSerializable("keyboardTheme", mKeyboardThemes);
        intent.putExtra("themeExtra",bundle);
        startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only hiding the tab leaves edit mode. The menu is not invalidated here, so it is rebuilt
        // the next time it is created.
        if (!isVisibleToUser) {
            // Leave edit mode if user go back into different tab
            if (mFavoriteDataAdapter != null && mFavoriteDataAdapter.getCurrentMode() == 1) {
                mFavoriteDataAdapter.setCurrentMode(0);
            }
        }
    }

    /* *************************************************************************************
     *  Recycler View Delegate
     * ************************************************************************************* */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Start Drag
        mItemTouchHelper.startDrag(viewHolder);
    }

    /* *************************************************************************************
     *  Favorite Menu
     * ************************************************************************************* */
    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_favorites, menu);

        // Items are addressed by position, 0 to 3 (add, edit, clear, done), so the order in
        // menu_favorites must stay the same. Before the adapter exists, the visibility set in the
        // inflated menu is left as it is.
        if (menu != null && menu.size() > 0) {
            if (mFavoriteDataAdapter != null) {
                // Mode 0 shows add and edit; any other mode shows clear and done.
                if (mFavoriteDataAdapter.getCurrentMode() == 0) {
                    MenuItem menuAdd = menu.getItem(0);
                    menuAdd.setVisible(true);
                    MenuItem menuEdit = menu.getItem(1);
                    menuEdit.setVisible(true);
                    MenuItem menuClear = menu.getItem(2);
                    menuClear.setVisible(false);
                    MenuItem menuDone = menu.getItem(3);
                    menuDone.setVisible(false);
                } else {
                    MenuItem menuAdd = menu.getItem(0);
                    menuAdd.setVisible(false);
                    MenuItem menuEdit = menu.getItem(1);
                    menuEdit.setVisible(false);
                    MenuItem menuClear = menu.getItem(2);
                    menuClear.setVisible(true);
                    MenuItem menuDone = menu.getItem(3);
                    menuDone.setVisible(true);
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.menu_my_packs:
                Intent intent = new Intent(getActivity(), MyPackActivity.class);
                // Opens the pack list and expects a result under REQUEST_CODE_SELECT_PACK.
                startActivityForResult(intent, REQUEST_CODE_SELECT_PACK);
                return true;

            case R.id.menu_edit:
                // Changing the mode and then invalidating the menu makes onCreateOptionsMenu run
                // again and switch the visible items.
                mFavoriteDataAdapter.setCurrentMode(1);
                getActivity().invalidateOptionsMenu();
                return true;

            case R.id.menu_done:
                mFavoriteDataAdapter.setCurrentMode(0);
                getActivity().invalidateOptionsMenu();
                return true;

            case R.id.menu_clear:
                // Show alert dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogCustom);
                builder.setTitle(R.string.dialog_clear_favorite_title);
                builder.setMessage(R.string.dialog_clear_favorite_message);

                // The positive button has no listener and only closes the dialog. The destructive
                // clear action is on the negative button, which is coloured red when the dialog is
                // shown.
                final AlertDialog alertDialog = builder.setPositiveButton(R.string.dialog_clear_favorite_positive_button, null)
                        .setNegativeButton(R.string.dialog_clear_favorite_negative_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                // Clear favorite
                                final AppPreferences preferences = AppPreferences.defaultPreferences(getContext());
                                final Type listType = new TypeToken<KeyboardThemes>(){}.getType();
                                // The key is removed, defaults are set up again and the list is
                                // reread, in that order, so mCurrentFavoriteList ends up with
                                // whatever setupDefaultThemes left in the preference.
                                preferences.removeKey("data_Keyboard_Favorites");

                                // Reset default
                                Helper.setupDefaultThemes(getContext(),false);

                                // Update Data
                                mCurrentFavoriteList = (KeyboardThemes) preferences.getObject("data_Keyboard_Favorites",
                                        listType);

                                // Notify update
                                ObservingService observingService = ObservingService.defaultService();
                                // updateFavoriteDataObserver receives this, reloads the list and
                                // passes the adapter a null theme, because the payload is a
                                // String.
                                observingService.postNotification("OBSERVING_UPDATE_FAVORITE_DATA",
                                        "clear_favorite");
                            }
                        }).create();

                // Red negative button
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        // getButton returns the button only once the dialog has been shown, which
                        // is why the colour is set in OnShowListener.
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED);
                    }
                });

                alertDialog.show();
                return true;

            default:
                // Items not handled here go to the default handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
