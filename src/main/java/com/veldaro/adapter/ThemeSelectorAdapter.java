/*
 * Backs a list of the user's favorite keyboard themes, read once from preferences under
 * "data_Keyboard_Favorites", with one extra "add more" row at the end. The constructor works out a
 * lock flag and a time-limit-expired flag for each theme from login state, user profile and
 * subscription. getView turns those stored flags into lock or overlay visibility and loads
 * thumbnails from a downloaded pack folder in app storage when that folder exists.
 * getSelectedPosition looks up the theme stored under "CurrentUseTheme" in the same list.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.veldaro.helper.Helper;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.FreeDownloadItem;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemes;
import com.veldaro.pastelkeyboard.R;

import java.io.File;
import java.lang.reflect.Type;

public class ThemeSelectorAdapter extends BaseAdapter {

    /**
     * Loaded once in the constructor, so favorites saved later are not seen by this adapter.
     */
    KeyboardThemes mFavoriteThemeList ;
    Context mContext;
    int selectedPosition;
    public ThemeSelectorAdapter(Context context) {
        super();
        mContext = context ;
        Type type = new TypeToken<KeyboardThemes>() {
        }.getType();
        // The constructor loops over this object right away, so preferences must already hold it;
        // a missing value fails at the loop.
        mFavoriteThemeList = (KeyboardThemes)AppPreferences.defaultPreferences().getObject("data_Keyboard_Favorites" , type);
        // The flags are computed once here and stored on the theme objects; getView only reads
        // them.
        for (KeyboardTheme theme : mFavoriteThemeList.items) {
            shouldShowExpireImage(theme);
            shouldShowLockImage(theme);
        }
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView ;
        // The position just past the last theme is the "add more" row. It is inflated fresh each
        // time and tagged with itself, so its view never passes the ContentView check below and is
        // never reused as a theme row.
        if (position == mFavoriteThemeList.size()) {
            rowView = LayoutInflater.from(mContext).inflate(R.layout.list_add_more_theme_item, parent , false);
            rowView.setTag(rowView);
        } else {
            ContentView viewHolder ;
            if (convertView == null) {
                rowView = LayoutInflater.from(mContext).inflate(R.layout.list_select_theme_item, parent , false);
                viewHolder = new ContentView(rowView);
                rowView.setTag(viewHolder);
            } else {
                // A recycled view is reused only when its tag is a ContentView; anything else is
                // replaced with a newly inflated theme row.
                if (convertView.getTag() instanceof ContentView) {
                    viewHolder = (ContentView) convertView.getTag();
                    rowView = convertView;
                } else {
                    rowView = LayoutInflater.from(mContext).inflate(R.layout.list_select_theme_item, parent , false);
                    viewHolder = new ContentView(rowView);
                    rowView.setTag(viewHolder);
                }
            }
            KeyboardTheme theme = mFavoriteThemeList.get(position);
            viewHolder.textViewTitle.setText(theme.getThemeName());
            // Lock takes priority: the expired state is applied only when the theme is not locked,
            // and showing the lock also hides the overlay.
            if (!shouldShowLockImage(theme, viewHolder)) {
                shouldShowExpireImage(theme, viewHolder);
            }
            // For example, with pack folder name F and theme id 12, the decoded file is
            // <filesDir>/downloaded_themepacks/F/12_A_iphone_thumbnail_ext.png.
            String downloadedThemeDirectory = "downloaded_themepacks" + File.separator + Helper.getPackFolderName(theme.getPackInappId());
            File downloadPackCheckDir = new File(mContext.getFilesDir(), downloadedThemeDirectory);
            if (downloadPackCheckDir.exists()) {
                Bitmap thumbnailBitmap = BitmapFactory.decodeFile(mContext.getFilesDir() + File.separator + downloadedThemeDirectory + File.separator + theme.getThemeId() + "_A_iphone_thumbnail_ext.png");
                viewHolder.imageViewThumbnail.setImageBitmap(thumbnailBitmap);
            } else {
                // Cleared so that a recycled row does not keep the previous theme's thumbnail.
                viewHolder.imageViewThumbnail.setImageBitmap(null);
            }
            // Set on every bind; the visibility calls above decide whether it shows.
            viewHolder.imageViewOverlay.setImageDrawable(mContext.getResources().getDrawable(R.drawable.expire_overlay));
        }
        return rowView;
    }

    /**
     * For logged-in users, the expired flag follows the limited-time pack entry for the theme's
     * in-app id, and a theme with no entry counts as not expired. When no one is logged in, theme
     * ids 93 and 94 are not expired and every other theme is.
     */
    private void shouldShowExpireImage(KeyboardTheme theme) {
        if (Setting.isUserLoggedIn()) {
            FreeDownloadItem item = Setting.getUserProfile().getLimitedTimePack(theme.getPackInappId());
            if (item != null) {
                if (item.isPackExpired()) {
                    theme.setIsThemeLimitTimeExpired(true);
                } else {
                    theme.setIsThemeLimitTimeExpired(false);
                }
            } else {
                theme.setIsThemeLimitTimeExpired(false);
            }
        } else {
            if (theme.getThemeId() == 93 || theme.getThemeId() == 94) {
                theme.setIsThemeLimitTimeExpired(false);
            } else {
                theme.setIsThemeLimitTimeExpired(true);
            }
        }
    }

    /**
     * With no profile, ids 93 and 94 are unlocked and all others are locked. With an active
     * subscription, nothing is locked. Without one, a theme is locked exactly when its in-app id
     * is in the profile's subscription-downloaded list.
     */
    private void shouldShowLockImage(KeyboardTheme theme) {
        if (Setting.getUserProfile() == null) {
            if (theme.getThemeId() == 93 || theme.getThemeId() == 94) {
                theme.setIsThemeLock(false);
            } else {
                theme.setIsThemeLock(true);
            }
        } else {
            if (StoreManager.isUserSubscriptionActive()) {
                theme.setIsThemeLock(false);
            } else {
                if (Setting.getUserProfile().getSubscriptionDownloadedPackInAppIdList().contains(theme.getPackInappId())) {
                    theme.setIsThemeLock(true);
                } else {
                    theme.setIsThemeLock(false);
                }
            }
        }
    }

    /**
     * Returns true and shows the overlay for an expired theme; otherwise it hides the overlay, the
     * expired icon and the lock, and returns false.
     */
    private boolean shouldShowExpireImage(KeyboardTheme theme, ContentView viewHolder) {
        if (theme.isThemeLimitTimeExpired()) {
            viewHolder.imageViewOverlay.setVisibility(View.VISIBLE);
            viewHolder.imageViewLock.setVisibility(View.GONE);
            return true;
        } else {
            viewHolder.imageViewOverlay.setVisibility(View.GONE);
            viewHolder.imageViewExpired.setVisibility(View.GONE);
            viewHolder.imageViewLock.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Returns whether the lock is shown. The overlay is hidden only in the locked case, and is
     * otherwise left to shouldShowExpireImage.
     */
    private boolean shouldShowLockImage(KeyboardTheme theme, ContentView viewHolder) {
        if (theme.isThemeLock()) {
            viewHolder.imageViewLock.setVisibility(View.VISIBLE);
            viewHolder.imageViewExpired.setVisibility(View.GONE);
            viewHolder.imageViewOverlay.setVisibility(View.GONE);
            return true;
        } else {
            viewHolder.imageViewLock.setVisibility(View.GONE);
            viewHolder.imageViewExpired.setVisibility(View.GONE);
            return false;
        }
    }

    @Override
    public Object getItem(int position) {
        // The "add more" position, and any position beyond it, has no theme and yields null.
        if(position > mFavoriteThemeList.size() -1)
            return null;
        return mFavoriteThemeList.get(position);
    }

    @Override
    public int getCount() {
        // One more than the theme count, to make room for the trailing "add more" row.
        return mFavoriteThemeList.size() + 1;
    }

    public int getSelectedPosition() {
        Type type = new TypeToken<KeyboardTheme>() {
        }.getType();
        KeyboardTheme mCurrentTheme = (KeyboardTheme)AppPreferences.defaultPreferences().getObject("CurrentUseTheme" , type);
        // Returns whatever KeyboardThemes.indexOf reports for the stored current theme, so the
        // match depends on how KeyboardTheme equality is defined.
        return mFavoriteThemeList.indexOf(mCurrentTheme);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the views of one theme row; created once per inflated row and kept in that row's tag.
     */
    private class ContentView {
        ImageView imageViewThumbnail;
        TextView textViewTitle;
        ImageView imageViewOverlay;
        ImageView imageViewExpired;
        ImageView imageViewLock;

        ContentView(View rowView) {
            textViewTitle = rowView.findViewById(R.id.textview_title);
            imageViewThumbnail = rowView.findViewById(R.id.image_thumbnail);
            imageViewOverlay = rowView.findViewById(R.id.image_overlay);
            imageViewExpired = rowView.findViewById(R.id.image_view_expired);
            imageViewLock = rowView.findViewById(R.id.imageview_lock);
            // The expired and lock icons start hidden; binding decides when the lock appears.
            imageViewExpired.setVisibility(View.GONE);
            imageViewLock.setVisibility(View.GONE);
        }
    }
}
