/*
 * Shows the user's favorite keyboard themes as a reorderable, swipe-to-remove list with an
 * optional footer row. Lock and expiry flags are worked out for each theme when the list is set,
 * and onBindViewHolder only reads them, so a change in login or subscription state shows only
 * after setFavoriteThemes runs again. A mode field switches rows between showing status icons
 * (view) and showing a drag handle (edit). Moves and removals go through the
 * ItemTouchHelperAdapter callbacks. Each saves the favorites through Helper and then posts an
 * ObservingService notification so other screens can refresh.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.veldaro.component.EditableViewHolder;
import com.veldaro.component.HeaderRecyclerView;
import com.veldaro.component.ItemTouchHelperAdapter;
import com.veldaro.component.ItemTouchHelperViewHolder;
import com.veldaro.component.OnStartDragListener;
import com.veldaro.component.PopupDialog;
import com.veldaro.helper.Helper;
import com.veldaro.helper.ThemePackHelper;
import com.veldaro.helper.Utils;
import com.veldaro.manager.DiscontinuePackManager;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.FontFitTextView;
import com.veldaro.object.FreeDownloadItem;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemes;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

/**
 * Row adapter for favorite themes; positions given to onItemMove and onItemDismiss are used
 * directly as indexes into mFavoriteThemes.items.
 */
public class FavoriteDataAdapter extends HeaderRecyclerView<KeyboardTheme> implements ItemTouchHelperAdapter {
    // IVARS
    // Mode
    public static final int FAVORITE_MODE_VIEW = 0;
    /**
     * Edit mode hides the lock and expiry icons and shows the reorder handle on every row.
     */
    public static final int FAVORITE_MODE_EDIT = 1;
    /**
     * Holds FAVORITE_MODE_VIEW or FAVORITE_MODE_EDIT; onBindViewHolder treats any value other than
     * VIEW as edit.
     */
    private int mCurrentMode;
    // Data
    private KeyboardThemes mFavoriteThemes;
    /**
     * Maps a pack in-app id to its display name and supplies each row's subtitle; rebuilt only by
     * updatePackNameMap.
     */
    private HashMap<String, String> mPackNameMap;
    // Listener
    private final OnStartDragListener mDragStartListener;
    // Utilities
    private Context mContext;
    /**
     * Only declared here; no code in this class reads or writes it.
     */
    private boolean isDiscontinueTheme;

    // GET/SET
    public int getCurrentMode() {
        return mCurrentMode;
    }
    public void setCurrentMode(int mode) {
        // Rebinds every row so the icons and the drag handle switch at once.
        mCurrentMode = mode;
        notifyDataSetChanged();
    }

    public void setFavoriteThemes(KeyboardThemes favoriteThemes) {
        // Passing no focus theme makes the overload recompute the flags for every theme.
        setFavoriteThemes(favoriteThemes, null);
    }
    /**
     * Replaces the adapter's data with the given list and refreshes the lock and expiry flags,
     * either for one theme or for all of them.
     */
    public void setFavoriteThemes(KeyboardThemes favoriteThemes, KeyboardTheme focusTheme) {
        mFavoriteThemes = favoriteThemes;
        if (focusTheme != null) {
            // update only the focus theme
            for (KeyboardTheme theme : favoriteThemes.items) {
                // Only the first theme with a matching id is updated; the loop stops there, and
                // other themes keep their earlier flags.
                if (theme.getThemeId() == focusTheme.getThemeId()) {
                    shouldShowExpireImage(theme);
                    shouldShowLockImage(theme);
                    break;
                }
            }
        } else {
            for (KeyboardTheme theme : favoriteThemes.items) {
                shouldShowExpireImage(theme);
                shouldShowLockImage(theme);
            }
        }
        // The base class is given the same items list object, so removals and swaps made on
        // mFavoriteThemes.items later also change what the base class holds.
        setData(mFavoriteThemes.items);
        notifyDataSetChanged();
    }

    // CONSTRUCTOR
    public FavoriteDataAdapter(Context context, KeyboardThemes favoriteThemes, OnStartDragListener dragStartListener, boolean isShowHeader, boolean isShowFooter) {
        // The items are handed to the base class first, then set again by setFavoriteThemes, which
        // also computes each theme's flags.
        super(favoriteThemes.items, isShowHeader, isShowFooter);
        // mContext must be set before updatePackNameMap, which reads downloaded packs through it.
        this.mContext = context;
        // Setting data
        this.mDragStartListener = dragStartListener;
        // Runs before the mode is assigned; the int field still defaults to 0, which is
        // FAVORITE_MODE_VIEW, so the first bind already sees view mode.
        setFavoriteThemes(favoriteThemes);
        // Setting mode
        this.mCurrentMode = FAVORITE_MODE_VIEW;
        // Setting pack name
        updatePackNameMap();
    }

    // HELPER
    public void updatePackNameMap() {
        // A fresh map is built on each call, so packs that are no longer downloaded drop out; for
        // a repeated in-app id the last pack's name wins.
        mPackNameMap = new HashMap<String, String>();
        for (KeyboardPack pack : Helper.getAllDownloadedThemePack(mContext).getPacks()) {
            mPackNameMap.put(pack.getPackInappId(), pack.getPackName());
        }
    }

    // OVERRIDE : Header View Holder
    @Override
    protected RecyclerView.ViewHolder getHeaderView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    // Footer View Holder
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        // Views
        protected ConstraintLayout layoutContent;
        // Constructor
        public FooterViewHolder(View itemView) {
            super(itemView);
            // Init views
            layoutContent = (ConstraintLayout)itemView.findViewById(R.id.layout_content);
        }
    }

    /**
     * Inflates the footer layout without attaching it, letting the RecyclerView add it itself.
     */
    @Override
    protected RecyclerView.ViewHolder getFooterView(LayoutInflater inflater, ViewGroup parent) {
        return new FooterViewHolder(inflater.inflate(R.layout.footer_more_favorite, parent, false));
    }

    // OVERRIDE
    // Item View Holder
    public static class ItemViewHolder extends EditableViewHolder implements ItemTouchHelperViewHolder {
        // Views
        public TextView textViewSubtitle;
        /**
         * Row views; layoutBackground and layoutForeground come from EditableViewHolder and are
         * set from the same row layout.
         */
        public TextView textViewTitle;
        public FontFitTextView textViewDiscontinueDate;
        public ImageView imageViewThumbnail;
        public ImageView imageViewReorder;
        public ImageView imageViewLock;
        public ImageView imageViewExpired;
        // Constructor
        public ItemViewHolder(View itemView) {
            super(itemView);
            // Init view
            textViewSubtitle = (TextView)itemView.findViewById(R.id.textview_subtitle);
            textViewTitle = (TextView)itemView.findViewById(R.id.textview_title);
            textViewDiscontinueDate = (FontFitTextView)itemView.findViewById(R.id.textview_discontinue_date);
            imageViewThumbnail = (ImageView)itemView.findViewById(R.id.imageview_thumbnail);
            imageViewReorder = (ImageView)itemView.findViewById(R.id.imageview_reorder);
            this.layoutBackground = itemView.findViewById(R.id.layout_background);
            this.layoutForeground = itemView.findViewById(R.id.layout_foreground);
            this.imageViewExpired = (ImageView) itemView.findViewById(R.id.image_view_expired);
            this.imageViewLock = (ImageView)itemView.findViewById(R.id.imageview_lock);
            // The lock starts hidden, and onBindViewHolder sets its real visibility on every bind.
            this.imageViewLock.setVisibility(View.GONE);
        }
        // Override ItemTouchHelperViewHolder
        @Override
        public void onItemSelected() {
            // Light gray marks the row while the drag helper holds it.
            itemView.setBackgroundColor(Color.LTGRAY);
        }
        @Override
        public void onItemClear() {
            // A color value of 0 is fully transparent, which clears the drag highlight.
            itemView.setBackgroundColor(0);
        }
    }

    /**
     * Every item row uses the same layout, so holders can be reused across any position.
     */
    @Override
    protected RecyclerView.ViewHolder getItemView(LayoutInflater inflater, ViewGroup parent) {
        return new ItemViewHolder(inflater.inflate(R.layout.list_favorite_item, parent, false));
    }

    // OVERRIDE
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int rawPosition) {
        // Header and footer holders fall through with nothing bound.
        if (holder instanceof ItemViewHolder) {
            int position = rawPosition;
            final ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
            // Getting data
            KeyboardTheme data = mFavoriteThemes.get(position);



            // Discontinue date
            String themeId = data.getPackInappId();
            // A non-null date means the theme's pack is scheduled to be discontinued from
            // favorites, so a notice line is shown.
            Date discontinueDate = DiscontinuePackManager.getDiscontinueDateFromId(mContext, themeId, DiscontinuePackManager.DISCONTINUED_METHOD_FAVORITES);
            if (discontinueDate != null) {
                String discontinueText = DiscontinuePackManager.getCustomText();
                itemViewHolder.textViewDiscontinueDate.setVisibility(View.VISIBLE);
                String dateString = Utils.dateToString(discontinueDate, "dd MMMM yyyy");
                // Text supplied by the manager takes priority; otherwise the date, formatted as
                // day, full month name and year, is inserted into the string resource.
                if (discontinueText == null) {
                    itemViewHolder.textViewDiscontinueDate.setText(mContext.getResources().getString(R.string.discontinue_date_keyboard, dateString));
                } else {
                    itemViewHolder.textViewDiscontinueDate.setText(discontinueText);
                }
            } else {
                // Hiding the line is needed because recycled holders may still show a notice from
                // an earlier row.
                itemViewHolder.textViewDiscontinueDate.setVisibility(View.GONE);
            }


            // Load image thumbnail
            String[] elements = data.getPackInappId().split("\\.");
            // Relies on the in-app id having at least four dot-separated parts; for an id shaped
            // a.b.c.d the thumbnail folder is d.
            String packFolderName = elements[3];
            // Thumbnail file name is the theme id plus a fixed suffix, so theme 12 loads
            // 12_A_iphone_thumbnail.png from that folder.
            String name = data.getThemeId() + "_A_iphone_thumbnail" + ".png";
            itemViewHolder.imageViewThumbnail.setImageDrawable(Helper.getDownloadedPackDrawable(mContext, packFolderName, name));
            // Setting texts
            itemViewHolder.textViewTitle.setText(data.getThemeName());
            // Subtitle comes from the map built in updatePackNameMap and is null when the pack is
            // not in it.
            String packName = mPackNameMap.get(data.getPackInappId());
            itemViewHolder.textViewSubtitle.setText(packName);

            // In view mode the icons follow the flags computed in setFavoriteThemes, and the
            // handle is hidden.
            if (mCurrentMode == FAVORITE_MODE_VIEW) {
                shouldShowExpireImage(data, itemViewHolder);
                shouldShowLockImage(data, itemViewHolder);
                // Setting visibility
                itemViewHolder.imageViewReorder.setVisibility(View.GONE);
            } else {
                // Setting visibility
                itemViewHolder.imageViewLock.setVisibility(View.GONE);
                // Both status icons are hidden in edit mode so only the handle shows on the right.
                itemViewHolder.imageViewExpired.setVisibility(View.GONE);
                itemViewHolder.imageViewReorder.setVisibility(View.VISIBLE);
            }
            // Start a drag whenever the handle is touched
            itemViewHolder.imageViewReorder.setOnTouchListener(new View.OnTouchListener() {
                // Set in both modes, but it only fires while the handle is visible, which is in
                // edit mode.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = MotionEventCompat.getActionMasked(event);
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // Pressing on the handle starts the drag right away, with no long
                            // press.
                            mDragStartListener.onStartDrag(itemViewHolder);
                            break;
                    }
                    // Returning false leaves the touch event unconsumed, so other handlers still
                    // receive it.
                    return false;
                }
            });


        }
    }

    /**
     * Marks the theme expired only when a user is logged in, their profile has a limited-time free
     * pack for this theme's in-app id, and that pack has expired; every other path clears the
     * flag.
     */
    private void shouldShowExpireImage(KeyboardTheme data) {
        if (Setting.isUserLoggedIn()) {
            FreeDownloadItem downloadedPackFreeLimitedTimePack = Setting.getUserProfile().getLimitedTimePack(data.getPackInappId());
            if (downloadedPackFreeLimitedTimePack != null) {
                if (downloadedPackFreeLimitedTimePack.isPackExpired()) {
                    data.setIsThemeLimitTimeExpired(true);
                    return;
                } else {
                    data.setIsThemeLimitTimeExpired(false);
                    return;
                }
            } else {
                data.setIsThemeLimitTimeExpired(false);
            }
        } else {
            data.setIsThemeLimitTimeExpired(false);
        }
    }

    /**
     * Any active subscription unlocks every theme. Without one, a theme is locked only if its pack
     * id is in the profile's list of packs downloaded under a subscription. With no profile, the
     * theme stays unlocked.
     */
    private void shouldShowLockImage(KeyboardTheme data) {
        // Case 1
        if (StoreManager.isUserSubscriptionActive()) {
            data.setIsThemeLock(false);
        } else {
            // Case 2
            if (Setting.getUserProfile() != null) {
                if (Setting.getUserProfile().getSubscriptionDownloadedPackInAppIdList().contains(data.getPackInappId())) {
                    data.setIsThemeLock(true);
                } else {
                    // Case 3
                    data.setIsThemeLock(false);
                }
            } else {
                // Case 3
                data.setIsThemeLock(false);
            }
        }
    }

    /**
     * Shows the expired badge from the flag set earlier, without checking the profile again during
     * binding.
     */
    private void shouldShowExpireImage(KeyboardTheme data, ItemViewHolder itemViewHolder) {
        if (data.isThemeLimitTimeExpired()) {
            itemViewHolder.imageViewExpired.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.imageViewExpired.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the lock icon from the stored flag; both branches set visibility so recycled rows
     * never keep a stale icon.
     */
    private void shouldShowLockImage(KeyboardTheme data, ItemViewHolder itemViewHolder) {
        if (data.isThemeLock()) {
            itemViewHolder.imageViewLock.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.imageViewLock.setVisibility(View.GONE);
        }
    }

    // INTERFACE : ItemTouchHelperAdapter
    @Override
    public void onItemDismiss(final int position) {
        // The theme is unfavorited in storage only when the user confirms the removal. Cancelling
        // restores the swiped row.
        final KeyboardTheme focusTheme = mFavoriteThemes.get(position);
        // Check whether or not this theme is auto mode
        if (mFavoriteThemes.items.size() > 1) {
            // setTheme runs first because hasAutoTheme and autoTheme are then read from this
            // shared helper instance.
            final ThemePackHelper themePackHelper = ThemePackHelper.getInstance();
            themePackHelper.setTheme(mContext, focusTheme, mFavoriteThemes);
            // The deactivation prompt is used only when an auto theme exists, the swiped theme is
            // not that auto theme, and the helper reports the auto theme was added into the
            // favorites.
            boolean isAutoAddedInFavorites = themePackHelper.isAutoAddedInFavorites(mFavoriteThemes);
            if (themePackHelper.hasAutoTheme && !focusTheme.isAutoChangeTheme() && isAutoAddedInFavorites) {
                // Index is taken while the list is still unchanged, and both removals below are
                // reported against these earlier positions.
                final int autoThemePosition = mFavoriteThemes.indexOf(themePackHelper.autoTheme);
                String title = "";
                String message = mContext.getString(R.string.dialog_auto_will_be_deactivated);
                String positiveButtonTitle = mContext.getString(R.string.button_title_ok);
                DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Remove theme from favorite list
                        Helper.saveThemeFavorite(mContext, focusTheme, false);  // do delete
                        // The auto theme and the swiped theme are both taken out of the in-memory
                        // list.
                        mFavoriteThemes.items.remove(themePackHelper.autoTheme);
                        mFavoriteThemes.items.remove(focusTheme);

                        // The higher index is reported first so the lower one is still valid; with
                        // the swiped theme at 1 and the auto theme at 4, removal 4 is reported and
                        // then 1.
                        if (autoThemePosition > position) {
                            notifyItemRemoved(autoThemePosition);
                            notifyItemRemoved(position);
                        } else {
                            notifyItemRemoved(position);
                            notifyItemRemoved(autoThemePosition);
                        }

                        // Posted after the list and the row notifications are updated so observers
                        // read the final favorites.
                        postFavoriteDataUpdateNotification();
                    }
                };
                String negativeButtonTitle = mContext.getString(R.string.button_title_cancel);
                DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refresh list to restore the swiped item
                        notifyDataSetChanged();
                    }
                };
                // Nothing changes unless the user presses OK; pressing cancel redraws the list to
                // bring back the swiped row.
                Utils.showConfirmDialog(mContext, title, message, positiveButtonTitle, positiveClick, negativeButtonTitle, negativeClick);
            } else {
                // Plain removal prompt used when there is no auto theme to deactivate.
                String message = "Do you want to remove " + focusTheme.getThemeName() + "?";
                final PopupDialog popupDialog = new PopupDialog(mContext, message);
                popupDialog.alertDialogBuilder.setTitle("Remove");
                popupDialog.alertDialogBuilder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Helper.saveThemeFavorite(mContext, focusTheme, false);  // do delete
                        mFavoriteThemes.items.remove(focusTheme);
                        // Persisted first, then removed from the list, then the single row is
                        // animated out.
                        notifyItemRemoved(position);
                        postFavoriteDataUpdateNotification();
                    }
                });
                popupDialog.alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refresh list to restore the swiped item
                        notifyDataSetChanged();
                    }
                });
                // The swiped row stays drawn as dismissed until one of the two buttons runs.
                popupDialog.DialogShow();
            }
        } else {
            // Refresh list to restore the swiped item
            notifyDataSetChanged();
            // Reached when only one favorite remains; the swipe is undone and a warning is shown,
            // so the list never drops below one theme through a swipe.
            Toast.makeText(FacebookSdk.getApplicationContext(), FacebookSdk.getApplicationContext().getString(R.string.text_warning_favorite), Toast.LENGTH_LONG).show();
        }
    }

    // INTERFACE : ItemTouchHelperAdapter
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries; the drag helper calls this for each step of a drag.
        Collections.swap(mFavoriteThemes.items, fromPosition, toPosition);
        // The whole reordered list is saved on every step, while observers are notified only when
        // the drag finishes.
        Helper.saveThemeFavorite(mContext, mFavoriteThemes);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }
    @Override
    public void onItemFinishMoved() {
        // Post update data
        postFavoriteDataUpdateNotification();
    }

    /**
     * Tells observers registered for this key that the favorites changed; it is called after a
     * confirmed removal and when a drag ends.
     */
    public void postFavoriteDataUpdateNotification() {
        ObservingService observingService = ObservingService.defaultService();
        observingService.postNotification("OBSERVING_UPDATE_FAVORITE_DATA", "favorite");
    }
}
