/*
 * Feeds a horizontal strip of keyboard themes: a recommended section fetched from the store API
 * and cached in preferences under "Keyrecommendtheme", then the user's favorite themes with the
 * current theme moved to the front, then a sentinel entry with ID 9999999 drawn as an "add more"
 * tile. The constructor builds the favorites list, sets lock and expiry flags on each favorite
 * from the user profile, and calls getRecommendTheme. That method either reuses the cached
 * recommendations or calls the API when the cache is missing or over a day old; both paths rebuild
 * mThemeList and call notifyDataSetChanged. onBindViewHolder picks a layout per row, plays muted
 * looping video for animated recommendations, and when an unlocked favorite is tapped it recolors
 * the strip and reports the choice through listener.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.FacebookSdk;
import com.google.gson.reflect.TypeToken;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.manager.VideoViewManager;
import com.veldaro.object.APIError;
import com.veldaro.object.FreeDownloadItem;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.object.KeyboardThemes;
import com.veldaro.object.VideoItem;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.services.GlideApp;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Row order in mThemeList is recommended items, then favorites, then the sentinel, and the
 * position checks in onBindViewHolder depend on that order.
 */
public class ChangeThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private String A_SKV_B = "sukhumvitsetmedium.ttf";
    private String A_SKV_SET = "sukhumvitsetbold.ttf";
    boolean shouldReloadData = false;

    ArrayList themeList;

    /**
     * Colors of the theme currently applied to the keyboard. A tap on a favorite replaces it, and
     * textColor and bgColor are derived from it again.
     */
    KeyboardThemeColor keyboardThemeColor;
    /**
     * Must be assigned before a favorite tile is tapped, because the click handler calls it
     * directly.
     */
    public ChangeThemeBuddyBarListener listener;
    /**
     * Rows actually displayed, and the only list getItemCount reads. After an empty API result or
     * an API error it refers to the same object as mFavoriteThemeList.
     */
    KeyboardThemes mThemeList;
    /**
     * Collects the themes returned by the API so they can be written back to the preference cache.
     */
    KeyboardThemes mRecommendTheme;
    KeyboardThemes mFavoriteThemeList;
    /**
     * Pressed-text and pressed-background colors of the active theme. The sentinel tile uses them
     * the other way round from the favorite tiles.
     */
    int textColor;
    int bgColor;

    public interface ChangeThemeBuddyBarListener {
        void changeThemeSelectedListener(KeyboardTheme keyboardTheme, KeyboardThemeColor keyboardThemeColor);
    }

    /**
     * currentKeyboardTheme must be non-null, because both colors are read from it right away.
     */
    public ChangeThemeAdapter(Context context, KeyboardThemeColor currentKeyboardTheme) {
        mContext = context;

        keyboardThemeColor = currentKeyboardTheme;
        // Gson type tokens: t deserializes the favorites list and type deserializes the single
        // current theme.
        Type t = new TypeToken<KeyboardThemes>() {
        }.getType();
        Type type =  new TypeToken<KeyboardTheme>() {
        }.getType();
        AppPreferences pref = AppPreferences.defaultPreferences();
        mThemeList = new KeyboardThemes();
        mRecommendTheme  = new KeyboardThemes();
        // Favorites are null until they have been saved once, so an empty list takes their place.
        mFavoriteThemeList = (KeyboardThemes) pref.getObject("data_Keyboard_Favorites", t);
        if (mFavoriteThemeList == null) {
            mFavoriteThemeList = new KeyboardThemes();
        }
        KeyboardTheme keyTheme = (KeyboardTheme) pref.getObject("CurrentUseTheme", type);
        // The current theme is removed and then reinserted at index 0, so it heads the favorites
        // list.
        mFavoriteThemeList.removeTheme(keyTheme);
        mFavoriteThemeList.addToFirstIndex(keyTheme);

        textColor = currentKeyboardTheme.getButtonPressedTextColorDrawable().getColor();
        bgColor = currentKeyboardTheme.getButtonPressedBackgroundColorDrawable().getColor();

        // Flags are set before any row is bound, because onBindViewHolder only reads
        // isThemeLimitTimeExpired and isThemeLock.
        for (KeyboardTheme item : mFavoriteThemeList.items) {
            shouldShowExpireImage(item);
            shouldShowLockImage(item);

        }

        // Runs last so the favorites are ready to append. The API path completes later in a
        // callback.
        getRecommendTheme();
    }

    /**
     * Chooses the data source. With no cache, or a cache older than a day, it calls the API.
     * Otherwise it uses a non-empty cache directly. A fresh but empty cache changes nothing, so
     * mThemeList stays empty and getItemCount returns 0.
     */
    public void getRecommendTheme() {
        KeyboardThemes mRecommend = getRecommendItems(mContext);
        if (mRecommend != null) {
            boolean isMoreThanADay = Helper.isLatestGetRecommendThemeMoreThanOneDay(FacebookSdk.getApplicationContext());
            if (isMoreThanADay) {
                handleCallingApiGetRecommendTheme();
            } else {
                boolean haveData  = haveRecommendTheme();
                if (haveData) {
                    new KeyboardThemes();
                    // Example: 3 cached recommendations and 4 favorites give 8 rows. Positions 0
                    // to 2 are recommended, 3 to 6 are favorites, and 7 is the sentinel.
                    mThemeList = mRecommend;
                    for (int i = 0; i < mFavoriteThemeList.items.size(); i++) {
                        mThemeList.addTheme(mFavoriteThemeList.items.get(i));
                    }
                    // The sentinel is appended last so it is always the final tile.
                    KeyboardTheme themeObj = new KeyboardTheme();
                    themeObj.setThemeId(9999999);
                    mThemeList.addTheme(themeObj);
                    notifyDataSetChanged();
                }
            }
        } else {
            handleCallingApiGetRecommendTheme();
        }

    }

    /**
     * Reads the cache again, this time through the application context, and treats an empty list
     * the same as no cache.
     */
    private boolean haveRecommendTheme() {
        KeyboardThemes mRecommend = getRecommendItems(FacebookSdk.getApplicationContext());
        if (mRecommend != null) {
           return mRecommend.size() > 0;
        } else return false;
    }

    /**
     * Writes to the same preference key that getRecommendItems and onBindViewHolder read.
     */
    public static void setRecommendItems(final Context context, KeyboardThemes value) {
        Type type = new TypeToken<KeyboardThemes>() {
        }.getType();
        AppPreferences.defaultPreferences(context).setObject("Keyrecommendtheme", value, type);
    }

    public static KeyboardThemes getRecommendItems(final Context context) {
        Type type = new TypeToken<KeyboardThemes>() {
        }.getType();
        return (KeyboardThemes) AppPreferences.defaultPreferences(context).getObject("Keyrecommendtheme", type);
    }

    /**
     * On success, results are appended to both mRecommendTheme and mThemeList and persisted. The
     * favorites are then appended, their flags recomputed, and the sentinel added.
     */
    public void handleCallingApiGetRecommendTheme() {
        StoreManager.getInstance(mContext).getKeyboardPackRecommend(new StoreManager.APIManagerListener() {

            @Override
            public void onResult(Object object) {
                // Assumes the store listener delivers a KeyboardThemes for this request.
                final KeyboardThemes mNewThemeList = (KeyboardThemes) object;
                if (mNewThemeList.items.size() > 0) {
                    for (int i = 0; i < mNewThemeList.items.size(); i++) {
                        mRecommendTheme.addTheme(mNewThemeList.items.get(i));
                        mThemeList.addTheme(mNewThemeList.items.get(i));
                    }
                    // Saving here lets the next adapter within a day skip the network call.
                    setRecommendItems(mContext, mRecommendTheme);
                    for (int i = 0; i < mFavoriteThemeList.items.size(); i++) {
                        mThemeList.addTheme(mFavoriteThemeList.items.get(i));
                    }
                    for (KeyboardTheme item : mFavoriteThemeList.items) {
                        shouldShowExpireImage(item);
                        shouldShowLockImage(item);
                    }
                } else {
                    // With no recommendations only favorites are shown. mThemeList now refers to
                    // the favorites object, so the sentinel below is appended to that list as
                    // well.
                    mThemeList = mFavoriteThemeList;
                }

                KeyboardTheme themeObj = new KeyboardTheme();
                themeObj.setThemeId(9999999);
                mThemeList.addTheme(themeObj);
                notifyDataSetChanged();
            }

            @Override
            public void onError(APIError error) {
                // On error the favorites are shown with no sentinel appended, so no "add more"
                // tile appears.
                mThemeList = mFavoriteThemeList;
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Guests and users without a profile see every theme as expired except IDs 93 and 94. For
     * signed-in users a theme is expired only when the profile holds a limited-time entry for its
     * pack and that entry reports expiry. With no entry it is not expired.
     */
    private void shouldShowExpireImage(KeyboardTheme item) {
        if (Setting.getGuestLogin() || Setting.getUserProfile() == null) {
            if (item.getThemeId() == 93 || item.getThemeId() == 94) {
                item.setIsThemeLimitTimeExpired(false);
            } else {
                item.setIsThemeLimitTimeExpired(true);
            }
        } else if (Setting.getUserProfile() != null) {

            FreeDownloadItem freeItem = Setting.getUserProfile().getLimitedTimePack(item.getPackInappId());

            if (freeItem != null) {
                boolean packExpiredResult = freeItem.isPackExpired();
                if (packExpiredResult) {
                    item.setIsThemeLimitTimeExpired(true);
                } else {
                    item.setIsThemeLimitTimeExpired(false);
                }
            } else if (freeItem == null) {
                item.setIsThemeLimitTimeExpired(false);
            }

        }
    }

    /**
     * With no profile, every theme is locked except IDs 93 and 94. An active subscription unlocks
     * all themes. Without one, a theme is locked only when its pack id is in the profile's
     * subscription-downloaded list.
     */
    private void shouldShowLockImage(KeyboardTheme item) {
        if (Setting.getUserProfile() == null) {
            if (item.getThemeId() == 93 || item.getThemeId() == 94) {
                item.setIsThemeLock(false);
            } else {
                item.setIsThemeLock(true);
            }
        } else if (Setting.getUserProfile() != null) {
            boolean activeSubscription = Setting.getUserProfile().isUserSubscriptionActive();
            if (activeSubscription) {
                item.setIsThemeLock(false);
            } else {
                boolean containPackInApp = Setting.getUserProfile().getSubscriptionDownloadedPackInAppIdList().contains(item.getPackInappId());
                if (containPackInApp) {
                    item.setIsThemeLock(true);
                } else {
                    item.setIsThemeLock(false);
                }
            }
        }
    }

    /**
     * A single layout holds both the recommended and the favorite variants, and onBindViewHolder
     * switches them with visibility.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView themeName;
        private ImageView imageThemeList;
        ImageView imageThemeExpired;
        ConstraintLayout layoutRecommendTheme;
        ConstraintLayout layoutThemeFavorite;
        ConstraintLayout layoutTop;
        ImageView imageThemeRecommendTop;
        ImageView imageThemeRecommendBottom;
        View lineSection;

        VideoView videoView;
        ImageView imageBadge;

        ViewHolder(View itemView) {
            super(itemView);
            themeName = itemView.findViewById(R.id.theme_name);

            imageThemeList = itemView.findViewById(R.id.image_theme_list);

            imageThemeExpired = itemView.findViewById(R.id.image_theme_expired);
            layoutRecommendTheme = itemView.findViewById(R.id.layoutRecommendTheme);
            layoutThemeFavorite = itemView.findViewById(R.id.layoutThemeFavorite);
            layoutTop = itemView.findViewById(R.id.layout_show_thumbnail);
            imageThemeRecommendTop = itemView.findViewById(R.id.image_theme_recommend_top);
            imageThemeRecommendBottom = itemView.findViewById(R.id.image_theme_recommend_bottom);
            lineSection = itemView.findViewById(R.id.lineSection);
            videoView = itemView.findViewById(R.id.view_video_animation);
            imageBadge = itemView.findViewById(R.id.image_badge);

        }

    }

    /**
     * There is only one view type. The row is inflated without attaching it, because RecyclerView
     * attaches it itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.layout_change_theme_buddybar_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder.
        final ViewHolder viewHolder = (ViewHolder) holder;

        // The divider takes the theme text color at 40% opacity.
        viewHolder.lineSection.setBackgroundColor(textColor);
        viewHolder.lineSection.setAlpha(0.4f);
        final KeyboardTheme item;
        // Favorites are a fallback only when mThemeList is empty.
        if (mThemeList.items.size() > 0) {
            item = mThemeList.get(position);
        } else {
            item = mFavoriteThemeList.get(position);
        }

        // Recommended row. The cache is read again here so the last recommended position can be
        // found.
        if(item.isRecommendTheme()) {
            viewHolder.layoutRecommendTheme.setVisibility(View.VISIBLE);
            viewHolder.layoutThemeFavorite.setVisibility(View.GONE);
            Type type = new TypeToken<KeyboardThemes>() {
            }.getType();
            AppPreferences pref = AppPreferences.defaultPreferences();
            KeyboardThemes recommendArr = (KeyboardThemes) pref.getObject("Keyrecommendtheme", type);
            // The last recommended row shows the divider and gets 15dp right padding. Example:
            // with 3 recommendations, position 2 gets them.
            if (position == recommendArr.size() - 1) {
                viewHolder.lineSection.setVisibility(View.VISIBLE);
                viewHolder.layoutRecommendTheme.setPadding(Utils.dpToPixel(FacebookSdk.getApplicationContext(), 0),
                        Utils.dpToPixel(FacebookSdk.getApplicationContext(), 0),
                        Utils.dpToPixel(FacebookSdk.getApplicationContext(), 15), Utils.dpToPixel(FacebookSdk.getApplicationContext(), 0));
            } else {
                viewHolder.lineSection.setVisibility(View.GONE);
                viewHolder.layoutRecommendTheme.setPadding(Utils.dpToPixel(FacebookSdk.getApplicationContext(), 0), Utils.dpToPixel(FacebookSdk.getApplicationContext(), 0),Utils.dpToPixel(FacebookSdk.getApplicationContext(), 0), Utils.dpToPixel(FacebookSdk.getApplicationContext(), 0));
            }

            // Position 0 gets 15dp left padding, and this replaces the padding set just above.
            // With a single recommendation, row 0 keeps its divider but loses the right padding.
            if (position == 0) {
                viewHolder.layoutRecommendTheme.setPadding(Utils.dpToPixel(FacebookSdk.getApplicationContext(), 15),  Utils.dpToPixel(FacebookSdk.getApplicationContext(), 0),  Utils.dpToPixel(FacebookSdk.getApplicationContext(), 0),Utils.dpToPixel(FacebookSdk.getApplicationContext(), 0));
            }

            /* check if item have Animation Theme */

            if (item.isAnimationTheme()) {
                // The static thumbnail stays INVISIBLE rather than GONE, so it still reserves its
                // layout space behind the video.
                viewHolder.imageThemeRecommendTop.setVisibility(View.INVISIBLE);
                viewHolder.videoView.setVisibility(View.VISIBLE);
                viewHolder.imageBadge.setVisibility(View.VISIBLE);


                // Video

                /*   keep the playback state per item, pause the video when it is not visible
                *    and resume from the stored position when it becomes visible again */
                final VideoViewManager videoViewManager = VideoViewManager.getInstance();
                final String SCREEN_TYPE = VideoViewManager.changeTheme;
                final String SCREEN_REFERENCE = "";
                // Playback state is keyed by the adapter position, so a recycled holder resumes
                // the stored time of the position it now shows.
                final String TAG = String.valueOf(position);

                VideoItem data = videoViewManager.getVideoItem(SCREEN_REFERENCE, SCREEN_TYPE, TAG);

                // The video is an app resource addressed by package name plus a path Helper
                // derives from the pack id.
                String uriPath = "android.resource://" + mContext.getPackageName() + "/" + Helper.getVideoThumbnailPath(item.getPackInappId());
                Uri uri = Uri.parse(uriPath);
                viewHolder.videoView.setVideoURI(uri);

                viewHolder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Video should play muted in loop
                        mp.setVolume(0, 0);
                        mp.setLooping(true);

                        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mp, int what, int extra) {

                                // Only the rendering-start event is reported as handled. Every
                                // other info event returns false.
                                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {

                                    return true;
                                }
                                return false;
                            }
                        });
                    }
                });

                // Create a new VideoItem or attach this videoView to the stored one
                if (data == null) {
                    // A stored item is reused with the new VideoView, so its saved position
                    // survives rebinding.
                    data = new VideoItem(SCREEN_REFERENCE, SCREEN_TYPE, TAG, viewHolder.videoView);
                } else {
                    data.videoView = viewHolder.videoView;
                }

                videoViewManager.addVideoItem(data);

                // The listener from any earlier bind is removed first. Otherwise listeners would
                // pile up on a recycled view, each starting and pausing it under its own tag.
                Object oldDrawListener = viewHolder.videoView.getTag(R.id.view_video_animation);
                if (oldDrawListener instanceof ViewTreeObserver.OnDrawListener) {
                    viewHolder.videoView.getViewTreeObserver().removeOnDrawListener((ViewTreeObserver.OnDrawListener) oldDrawListener);
                }
                ViewTreeObserver.OnDrawListener drawListener = new ViewTreeObserver.OnDrawListener() {

                    @Override
                    public void onDraw() {
                        final Rect bounds = new Rect();
                        viewHolder.videoView.getGlobalVisibleRect(bounds);

                        // getLocalVisibleRect returns false once the view is fully off screen. A
                        // visible but stopped video seeks to its stored position and starts. A
                        // hidden playing video saves its position before it is paused.
                        boolean is_visible = viewHolder.videoView.getLocalVisibleRect(new Rect());
                        if (is_visible && !viewHolder.videoView.isPlaying()) {
                            int currentDuration = videoViewManager.getCurrentDuration(SCREEN_REFERENCE, SCREEN_TYPE, TAG);
                            viewHolder.videoView.seekTo(currentDuration);
                            viewHolder.videoView.start();
                        } else if (!is_visible && viewHolder.videoView.isPlaying()) {
                            videoViewManager.setCurrentDuration(SCREEN_REFERENCE, SCREEN_TYPE, TAG);
                            viewHolder.videoView.pause();
                        }
                    }
                };
                viewHolder.videoView.getViewTreeObserver().addOnDrawListener(drawListener);
                // The listener is kept in a view tag so the next bind of this holder can remove
                // it.
                viewHolder.videoView.setTag(R.id.view_video_animation, drawListener);

                // Starts playback at once, without waiting for the first draw callback.
                viewHolder.videoView.start();

                viewHolder.imageThemeRecommendBottom.setImageDrawable(mContext.getDrawable(R.drawable.title_recommended));
            } else {
                viewHolder.imageThemeRecommendTop.setVisibility(View.VISIBLE);
                viewHolder.videoView.setVisibility(View.GONE);
                viewHolder.imageBadge.setVisibility(View.GONE);


                // Thumbnail and badge load in RGB_565 and skip Glide's memory cache, which keeps
                // bitmap memory low for the strip.
                GlideApp.with(mContext).load(item.getThumbnailImageUrl()).format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true).into(viewHolder.imageThemeRecommendTop);
                GlideApp.with(mContext).load(item.getBadgeImageUrl()).format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true).into(viewHolder.imageThemeRecommendBottom);
            }
            viewHolder.layoutTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the thumbnail opens the pack through a custom-scheme ACTION_VIEW
                    // intent. FLAG_ACTIVITY_NEW_TASK is needed when mContext is not an Activity.
                    String url = "iappkeyboardpastelfree://?pack=" + item.getPackInappId() ;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    mContext.startActivity(intent);
                }
            });
        } else {

            // Favorite row or sentinel. Neither shows the divider.
            viewHolder.layoutRecommendTheme.setVisibility(View.GONE);
            viewHolder.layoutThemeFavorite.setVisibility(View.VISIBLE);
            viewHolder.lineSection.setVisibility(View.GONE);
            // Sentinel tile: the icon and label use the inverted colors, and the expiry overlay is
            // hidden.
            if (item.getThemeId() == 9999999) {
                viewHolder.layoutThemeFavorite.setPadding(Utils.dpToPixel(FacebookSdk.getApplicationContext(), 15), Utils.dpToPixel(FacebookSdk.getApplicationContext(), 0), Utils.dpToPixel(FacebookSdk.getApplicationContext(), 30), Utils.dpToPixel(FacebookSdk.getApplicationContext(), 0));
                viewHolder.themeName.setVisibility(View.VISIBLE);
                viewHolder.themeName.setTextColor(bgColor);
                viewHolder.imageThemeExpired.setVisibility(View.GONE);

                // create image theme
                viewHolder.imageThemeList.setBackgroundColor(textColor);
                viewHolder.imageThemeList.setImageResource(R.drawable.add_more_heme_buddybar);

                viewHolder.imageThemeList.setColorFilter(bgColor);

                // The rounded background replaces the plain color set a few lines above.
                GradientDrawable gds1=new GradientDrawable();  // create gradient drawable to set radius corner to image view
                gds1.setColor(textColor);
                gds1.setCornerRadius(12);
                viewHolder.imageThemeList.setBackgroundDrawable(gds1);

                viewHolder.imageThemeList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the store, reusing an existing StoreActivity if one is on top,
                        // with the "Storeindex" extra set to "0".
                        Intent intent = new Intent(mContext, StoreActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("Storeindex", "0");
                        mContext.startActivity(intent);
                    }
                });


            } else {
                Type type = new TypeToken<KeyboardThemes>() {
                }.getType();
                AppPreferences pref = AppPreferences.defaultPreferences();
                KeyboardThemes recommendArr = (KeyboardThemes) pref.getObject("Keyrecommendtheme", type);
                // A missing cache counts as 0 recommendations.
                int recommendCount = recommendArr != null ? recommendArr.size() : 0;

                // The first favorite sits at position recommendCount and gets 30dp left padding to
                // set it apart. Example: with 3 recommendations position 3 matches, and with no
                // cache position 0 does.
                if (position == recommendCount -1 + 1) {

                    viewHolder.layoutThemeFavorite.setPadding(Utils.dpToPixel(FacebookSdk.getApplicationContext(), 30),  Utils.dpToPixel(FacebookSdk.getApplicationContext(), 0),  Utils.dpToPixel(FacebookSdk.getApplicationContext(), 15), Utils.dpToPixel(FacebookSdk.getApplicationContext(), 0));
                } else {
                    viewHolder.layoutThemeFavorite.setPadding(Utils.dpToPixel(FacebookSdk.getApplicationContext(), 15),  Utils.dpToPixel(FacebookSdk.getApplicationContext(), 0),  Utils.dpToPixel(FacebookSdk.getApplicationContext(), 15), Utils.dpToPixel(FacebookSdk.getApplicationContext(), 0));
                }


                viewHolder.themeName.setVisibility(View.VISIBLE);
                viewHolder.themeName.setTextColor(textColor);
                viewHolder.themeName.setText(item.getThemeName());

                // create image theme

                final String zipThemePackFolderName = "downloaded_themepacks";
                // The thumbnail is read from filesDir/downloaded_themepacks/<pack
                // folder>/<themeId>_A_iphone_thumbnail.png, if that pack was downloaded.
                String packFolderLocation = zipThemePackFolderName + File.separator + Helper.getPackFolderName(item.getPackInappId());
                File cInternalDirecotroy = new File(mContext.getFilesDir(), packFolderLocation);

                // The image is cleared first so a recycled holder shows no stale thumbnail when
                // the file is missing.
                viewHolder.imageThemeList.setImageDrawable(null);
                if (cInternalDirecotroy.exists()) {
                    String filePath = mContext.getFilesDir() + File.separator + packFolderLocation + File.separator + item.getThemeId() + "_A_iphone_thumbnail.png";
                    Bitmap imgFile1 = BitmapFactory.decodeFile(filePath);
                    if (imgFile1 != null) {
                        // Corners are rounded by drawing the bitmap through a BitmapShader as a
                        // 12px round rect onto a blank bitmap of the same size and config.
                        final Bitmap imageRounded = Bitmap.createBitmap(imgFile1.getWidth(), imgFile1.getHeight(), imgFile1.getConfig());
                        Canvas canvas = new Canvas(imageRounded);
                        Paint mpaint = new Paint();
                        mpaint.setAntiAlias(true);
                        mpaint.setShader(new BitmapShader(imgFile1, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                        canvas.drawRoundRect(new RectF(0,0, imgFile1.getWidth(), imgFile1.getHeight()), 12, 12, mpaint);// Round Image Corner
                        viewHolder.imageThemeList.setImageBitmap(imageRounded);
                    }
                }

                // Locked or expired themes show an overlay, and tapping it opens the in-app
                // purchase preview.
                if (item.isThemeLimitTimeExpired() || item.isThemeLock()) {
                    viewHolder.imageThemeExpired.setVisibility(View.VISIBLE);
                    viewHolder.imageThemeExpired.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.openInappPreviewFromKeyboard(mContext, false);
                        }
                    });

                } else {
                    viewHolder.imageThemeExpired.setVisibility(View.GONE);
                    Type type2 = new TypeToken<KeyboardTheme>() {
                    }.getType();
                    // The current theme is read on every bind so the selected tile is highlighted
                    // from the stored preference.
                    KeyboardTheme currentThemeItem = (KeyboardTheme) pref.getObject("CurrentUseTheme", type2);


                    if (item.getThemeId().equals(currentThemeItem.getThemeId())) {
                        // selected theme

                        viewHolder.imageThemeList.setBackgroundResource(R.drawable.stroke_theme_buddybar);
                        // The highlight is a textColor fill with a 3px stroke, and it replaces the
                        // stroke resource set just before.
                        GradientDrawable gds=new GradientDrawable();
                        gds.setColor(textColor);
                        gds.setCornerRadius(12);
                        gds.setStroke(3, textColor);
                        viewHolder.imageThemeList.setBackgroundDrawable(gds);

                    } else {
                        // Clears any highlight a recycled view kept from a previous row.
                        viewHolder.imageThemeList.setBackgroundResource(0); // clear old background.
                    }

                    viewHolder.imageThemeList.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The tap rebuilds the colors from the chosen theme and informs the
                            // listener. It then redraws every row so the dividers, labels and
                            // sentinel use the new colors. The highlight still follows
                            // "CurrentUseTheme".
                            KeyboardThemeColor changeKeyboard = new KeyboardThemeColor(item);
                            keyboardThemeColor = changeKeyboard;
                            textColor = keyboardThemeColor.getButtonPressedTextColorDrawable().getColor();
                            bgColor = keyboardThemeColor.getButtonPressedBackgroundColorDrawable().getColor();
                            listener.changeThemeSelectedListener(item, changeKeyboard);
                            notifyDataSetChanged();
                        }
                    });

                }
            }
        }
    }

    /**
     * Counts only mThemeList, so the favorites fallback in onBindViewHolder never runs when
     * mThemeList is empty.
     */
    @Override
    public int getItemCount() {
        if (mThemeList != null) {
            return mThemeList.size();
        } else {
            return 0;
        }
    }

}
