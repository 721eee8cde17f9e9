/*
 * Turns a list of downloaded keyboard packs into a sectioned grid with sticky headers: one section
 * per pack, plus a trailing footer section, plus an all-packs summary section inserted at the top
 * when there are two or more packs. The subscription decides each pack's lock state, and the
 * favorite theme ids cached in preferences decide how each theme's favorite button is drawn.
 * Tapping an unlocked theme hands it to the listener if the keyboard is the default one, and
 * otherwise opens the tutorial. The favorite button saves through Helper, asks for confirmation
 * when auto-change themes are involved, and posts an update notification. For a single selected
 * pack, the footer shows pack details that StoreManager fetches, filled in by setupFooterInfo from
 * the network callback or the footer bind, whichever comes later.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter;
import com.google.gson.reflect.TypeToken;
import com.veldaro.helper.Helper;
import com.veldaro.helper.ThemePackHelper;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.DiscontinuePackManager;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemes;
import com.veldaro.object.UserProfile;
import com.veldaro.pastelapp.MyPackActivity;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.pastelapp.TutorialActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;
import com.veldaro.services.ObservingService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * Section layout with N packs in the list: sections 0..N-1 map straight to pack indexes and
 * section N is the footer. When N is at least 2, index 0 is the synthetic all-packs entry, which
 * has no items of its own and only shows the summed theme count.
 */
public class MyThemesDataAdapter extends StickyHeaderGridAdapter {
	Context mContext;
	KeyboardPacks mKeyboardPacks;
	private MyThemesAdapterListener mListener;
	/**
	 * Total number of themes across real packs; the all-packs entry is excluded. The all-packs
	 * header shows this value, so updateThemesCount must run again after packs change.
	 */
	int mAllThemesCount;
	boolean mWithFooter;

	/**
	 * Banner scale factor, computed lazily from the first header banner bound with a drawable and
	 * reused for every later header; 0 means not yet computed.
	 */
	private float mHeaderImageScale;
	private String mViewMode;
	/**
	 * Target banner height in dp, converted to pixels when the banner scale is computed.
	 */
	private final int mHeaderHeight = 80;
	/**
	 * Ids of themes currently in favorites, loaded by getCurrentUseThemes; every item bind reads
	 * it, so it must be loaded before the first bind.
	 */
	private HashSet<Integer> mCurrentFavoriteThemeIdList;
	/**
	 * Either MyPackActivity.ALL_PACKS_ID or one pack's id; it chooses the footer layout and
	 * whether footer info is requested.
	 */
	private int selectedPackId;
	private boolean isAllAdded;
	/**
	 * Pack detail JSON from the footer info request; it stays null until the request succeeds, and
	 * setupFooterInfo does nothing while it is null.
	 */
	private JSONObject infoDetail;
	/**
	 * Holder of the pack info footer, kept so the asynchronous footer info callback can write into
	 * it; it is only set when a single pack is selected.
	 */
	private ThemeInfoHeaderViewHolder infoHeaderViewHolder;


	/**
	 * Builds the adapter state in order: theme total, then the all-packs entry, then lock states,
	 * then favorites. After that it requests footer info when a single pack is selected. The
	 * all-packs entry is inserted into the caller's own KeyboardPacks list.
	 */
	public MyThemesDataAdapter(Context context, KeyboardPacks pKeyboardPacks, boolean addHeader, boolean addFooter, MyThemesAdapterListener listener, String mode, int packId) {
		super();
		mWithFooter = addFooter;
		mKeyboardPacks = pKeyboardPacks;
		mContext = context;
		mHeaderImageScale = 0f;
		mListener = listener;
		mViewMode = mode;
		selectedPackId = packId;

		// Runs before the all-packs entry is added; the count skips that entry anyway, so the
		// order does not change the total.
		updateThemesCount(false);

		// add the "all pack" entry at the top
		KeyboardPack pack = new KeyboardPack();
		pack.setPackName("allpack");
		pack.setPackId(MyPackActivity.ALL_PACKS_ID);
		// Inserts the entry only when there are at least two packs and index 0 is not already the
		// all-packs entry, so building the adapter again on the same list does not add a second
		// one. With one pack, or with none, the list is left unchanged.
		if (mKeyboardPacks.getPacks().size() > 0 && mKeyboardPacks.getPacks().size() != 1 && mKeyboardPacks.getPacks().get(0).getPackId() != MyPackActivity.ALL_PACKS_ID) {
			mKeyboardPacks.getPacks().add(0, pack);
		}
		updateKeyboardPacks(false);
		getCurrentUseThemes();

		if (selectedPackId != MyPackActivity.ALL_PACKS_ID) {
			// The result arrives later on the listener; errors are ignored, so the footer keeps
			// the "-" placeholders set by ThemeInfoHeaderViewHolder.
			StoreManager.getInstance(context).getPackFooterInfo(selectedPackId, mContext, new StoreManager.APIManagerListener() {
				@Override
				public void onResult(Object data) {
					JSONObject list = (JSONObject) data;
					infoDetail = list;
					// Fills the footer now if its holder already exists; otherwise
					// onBindHeaderViewHolder calls setupFooterInfo again once the footer is bound.
					setupFooterInfo();
				}

				@Override
				public void onError(APIError error) {

				}
			});
		}
	}

	/**
	 * Recomputes mAllThemesCount by summing the theme counts of every pack except the all-packs
	 * entry; packs with 4 and 6 themes give 10. A full refresh happens only when reloadAdapter is
	 * true.
	 */
	public void updateThemesCount(boolean reloadAdapter) {

		mAllThemesCount = 0;
		for (KeyboardPack pack : mKeyboardPacks.getPacks()) {
			if (pack.getPackId() != MyPackActivity.ALL_PACKS_ID)
				mAllThemesCount = mAllThemesCount + pack.getThemes().count();
		}
		if (reloadAdapter) {
			this.notifyDataSetChanged();
		}
	}
	/**
	 * Locks or unlocks the packs downloaded through the subscription, depending on whether the subscription is active.
	 * @param reloadAdapter whether to refresh all sections afterwards
	 */
	public void updateKeyboardPacks(boolean reloadAdapter) {
		if (mKeyboardPacks != null) {
			for (KeyboardPack pack : mKeyboardPacks.getPacks()) {
				if (Setting.getUserProfile() != null && Setting.getUserProfile().getSubscriptionDownloadedPackInAppIdList().contains(pack.getPackInappId())) {
					if (StoreManager.isUserSubscriptionActive()) {
						pack.setPackLocked(false);
					} else {
						pack.setPackLocked(true);
					}
				}
			}
			if (reloadAdapter) {
				this.notifyAllSectionsDataSetChanged();
			}
		}
	}

	/**
	 * Call this after favorites change elsewhere; it only reloads the id set and does not refresh
	 * views, so a rebind is still needed to redraw the buttons.
	 */
	public void updateFavoriteData() {
		// reload favorite data
		getCurrentUseThemes();

	}

	/**
	 * Ensures the default themes are set up first, then reads the favorites list stored under
	 * "data_Keyboard_Favorites" through Gson's TypeToken and keeps only its theme ids for quick
	 * membership checks.
	 */
	protected void getCurrentUseThemes() {

		KeyboardThemes currentThemes;
		// cache for favorite theme
		AppPreferences appPreferences = AppPreferences.defaultPreferences(mContext);

		Helper.setupDefaultThemes(mContext, false);
		Type type = new TypeToken<KeyboardThemes>() {
		}.getType();
		currentThemes = (KeyboardThemes) appPreferences.getObject("data_Keyboard_Favorites", type);
		mCurrentFavoriteThemeIdList = currentThemes.getAllThemeIdList();

	}

	/**
	 * Copies the pack detail JSON into the footer views. A missing required key throws
	 * JSONException, which the catch block logs, and the footer then keeps whatever text it
	 * already had.
	 */
	private void setupFooterInfo() {
		if (infoDetail != null) {
			try {
				final String packName = infoDetail.getString("pack_name");
				final String designerName = infoDetail.getString("display_name");
				int amount = infoDetail.getInt("theme_amount");
				final String releaseDate = infoDetail.getString("release_date");
				final int creatorId = infoDetail.getInt("user_id");

				String expireDateStr = null;
				// A usage lifetime takes priority over a fixed limit date. A lifetime of 30 shows
				// as "30" followed by the date suffix string, while a limit date is reparsed and
				// shown as, for example, "5 March 2024". When both are null the expiry shows "-".
				if (!infoDetail.isNull("usage_life_time")) {
					expireDateStr = infoDetail.getString("usage_life_time") + " " + mContext.getString(R.string.suffix_amount_date);
					infoHeaderViewHolder.textViewExpireDateTitle.setText(mContext.getString(R.string.pack_detail_after_download));
				} else if (!infoDetail.isNull("usage_limited_date")) {
					expireDateStr = infoDetail.getString("usage_limited_date");

					Date expireDate = Utils.stringToDate(expireDateStr, Utils.DEFAULT_RELEASE_DATE_FORMAT);
					expireDateStr = Utils.dateToString(expireDate, "d MMMM yyyy");
					infoHeaderViewHolder.textViewExpireDateTitle.setText(mContext.getString(R.string.pack_detail_expire_in));
				}

				String copyright = infoDetail.getString("pack_copyright");
				String packInAppId = infoDetail.getString("pack_inapp_id");
				Type type = new TypeToken<Map>() {
				}.getType();
				// Per-pack version map cached under "KeyPackVersion", keyed by in-app id; a pack
				// missing from the map, or a missing map, falls back to "1.0".
				Map cacheKeyboardPacksVersion = (Map) AppPreferences.defaultPreferences(mContext).getObject("KeyPackVersion", type);
				String mVersion = "1.0";
				if (cacheKeyboardPacksVersion != null && cacheKeyboardPacksVersion.size() > 0) {
					Object mVersionObject = cacheKeyboardPacksVersion.get(packInAppId);
					if (mVersionObject != null) mVersion = mVersionObject.toString();
				}
				if (infoHeaderViewHolder != null) {
					infoHeaderViewHolder.textViewCopyright.setText(copyright);
					infoHeaderViewHolder.textViewDesigner.setText(designerName);
					infoHeaderViewHolder.textViewPackName.setText(packName);
					String mAmount;
					// Picks the plural label only above one, so 1 gives "1" plus the singular
					// theme string and 3 gives "3" plus the plural string; 0 also uses the
					// singular.
					if (amount > 1) {
						mAmount = amount + " " + mContext.getString(R.string.text_store_themes);
					} else {
						mAmount = amount + " " + mContext.getString(R.string.text_store_theme);
					}
					infoHeaderViewHolder.textViewQuantity.setText(mAmount);

					// A cached version of "0" or "0.1" is displayed as "1.0"; any other value is
					// shown as stored.
					if (mVersion.equals("0") || mVersion.equals("0.1")) {
						infoHeaderViewHolder.textViewVersion.setText("1.0");
					} else {
						infoHeaderViewHolder.textViewVersion.setText(mVersion);
					}

					if (releaseDate != null && !releaseDate.equals("")) {
						Date date = Utils.stringToDate(releaseDate, Utils.DEFAULT_RELEASE_DATE_FORMAT);

						String mReleaseDate = Utils.dateToString(date, "d MMMM yyyy");

						infoHeaderViewHolder.textViewReleaseDate.setText(mReleaseDate);
					}
					if (expireDateStr != null && !expireDateStr.equals("")) {
						infoHeaderViewHolder.textViewExpireDate.setText(expireDateStr);
					} else {
						infoHeaderViewHolder.textViewExpireDate.setText("-");
					}

					Date discontinueDate = DiscontinuePackManager.getDiscontinueDateFromId(mContext, packInAppId, DiscontinuePackManager.DISCONTINUED_METHOD_PACK_FOOTER);
					String discontinueCustomText = DiscontinuePackManager.getCustomText();

					// The discontinue row is shown only when a discontinue date exists for this
					// pack and DiscontinuePackManager has no custom text; in every other case it
					// is hidden.
					if (discontinueDate != null && discontinueCustomText == null) {
						infoHeaderViewHolder.discontinueLayout.setVisibility(View.VISIBLE);
						String dateStr = Utils.dateToString(discontinueDate, "d MMMM yyyy");
						infoHeaderViewHolder.discontinueDate.setText(dateStr);
					} else {
						infoHeaderViewHolder.discontinueLayout.setVisibility(View.GONE);
					}

					// Opens the store filtered to every pack by this pack's creator, passing the
					// creator id and display name captured from the JSON.
					infoHeaderViewHolder.layoutAllThemes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, StoreActivity.class);
							intent.putExtra("Storeindex", "1");
							intent.putExtra("allPackCreator", true);
							intent.putExtra("creatorId", creatorId);
							intent.putExtra("designerName", designerName);
							mContext.startActivity(intent);
						}
					});
				}


			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public int getSectionCount() {
		if (mKeyboardPacks != null) {
			// The extra section at the end is the footer; it has no items and gets header type 99.
			return mKeyboardPacks.getPacks().size() + 1;
		} else {
			return 0;
		}
	}

	@Override
	public int getSectionItemCount(int section) {
		// Section 0 of a multi-pack list is the all-packs entry and has no items; the footer
		// section index equals the list size and falls through to 0. A pack whose themes are null
		// also yields 0.
		if (mKeyboardPacks != null  && section < mKeyboardPacks.getPacks().size()) {
			if (mKeyboardPacks.getPacks().size() != 1) {
				if (section == 0) {
					return 0;
				} else if (mKeyboardPacks.getPacks().get(section).getThemes() != null){
					return mKeyboardPacks.getPacks().get(section).getThemes().items.size();
				} else {
					return 0;
				}

			} else {
				// With exactly one pack, section 0 is that real pack, so its themes are listed
				// directly.
				return mKeyboardPacks.getPacks().get(section).getThemes().items.size();
			}
		}
		return 0;
	}

	@Override
	public int getSectionHeaderViewType(int section) {
		// Marks the footer section with its own header type so onCreateHeaderViewHolder can
		// inflate a footer layout instead of a pack banner.
		if (section == mKeyboardPacks.getPacks().size()) {
			return 99;
		}
		return super.getSectionHeaderViewType(section);
	}

	@Override
	public StickyHeaderGridAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
		// In all-packs mode the footer is a "more themes" prompt; for a single pack it is the info
		// panel, whose holder is kept for setupFooterInfo.
		if (headerType == 99) {
			if (selectedPackId == MyPackActivity.ALL_PACKS_ID) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_more_favorite, parent, false);
				return new MoreThemesHeaderViewHolder(view);
			} else {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_pack_info, parent, false);
				infoHeaderViewHolder = new ThemeInfoHeaderViewHolder(view);
				return infoHeaderViewHolder;
			}
		} else {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_my_themes, parent, false);
			return new HeaderViewHolder(view);
		}
	}

	@Override
	public StickyHeaderGridAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_my_themes_item_grid, parent, false);
		return new ItemViewHolder(view);
	}

	@Override
	public void onBindHeaderViewHolder(StickyHeaderGridAdapter.HeaderViewHolder holder, int section) {

		// Binding the info footer fills it immediately if the footer info request has already
		// answered; otherwise the request callback fills it later.
		if (holder instanceof ThemeInfoHeaderViewHolder) {
			setupFooterInfo();
		} else if (holder instanceof MoreThemesHeaderViewHolder) {
			((MoreThemesHeaderViewHolder) holder).layoutContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only posts an observer notification; whoever listens to
					// "check_out_more_theme" handles the navigation.
					ObservingService.defaultService().postNotification("check_out_more_theme", null);
				}
			});
		} else {
			// With more than one pack, section 0 is the all-packs entry and uses bundled banners;
			// other sections load their banners from the downloaded pack files.
			if (mKeyboardPacks.getPacks().size() != 1) {
				if (section != 0) {
					HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
					KeyboardPack pack = mKeyboardPacks.getPacks().get(section);
					String packInappId = pack.getPackInappId();
					String mPackName = "";
					if (packInappId != null) {
						// Downloaded pack files are looked up by the fourth dot-separated segment
						// of the in-app id; a null id leaves the name empty.
						String[] arrVal = packInappId.split("\\.");
						mPackName = arrVal[3]; // get from inapp_id
					}

					String packBannerImageName;
					// Tablets and phones use different banner image names from the pack; the title
					// image is shared by both.
					if (Utils.isTablet(mContext)) {
						packBannerImageName = pack.getPackBannerImageTabletName();
					} else {
						packBannerImageName = pack.getPackBannerImagePhoneName();
					}

					String packBannerTitleImageName = pack.getPackBannerTitleImageName();
					Drawable packBackground = Helper.getDownloadedPackDrawable(mContext, mPackName, packBannerImageName);
					Drawable packTitle = Helper.getDownloadedPackDrawable(mContext, mPackName, packBannerTitleImageName);

					headerViewHolder.imageViewBackground.setImageDrawable(packBackground);
					// Scale maps the banner's intrinsic height onto the 80 dp header. For example,
					// if 80 dp converts to 240 px and the banner is 480 px tall, the scale is 0.5.
					// It is computed once, so later banners of a different height get the same
					// scale.
					if (mHeaderImageScale == 0) {
						if (headerViewHolder.imageViewBackground.getDrawable() != null) {
							float drawableHeight = headerViewHolder.imageViewBackground.getDrawable().getIntrinsicHeight();
							mHeaderImageScale = Utils.dpToPixel(mContext, mHeaderHeight) / drawableHeight;
						}
					}

					Matrix matrix = new Matrix();
					matrix.postScale(mHeaderImageScale, mHeaderImageScale);
					headerViewHolder.imageViewBackground.setImageMatrix(matrix);
					headerViewHolder.imageViewTitle.setImageDrawable(packTitle);
					String mThemes = mContext.getResources().getString(R.string.text_themes);
					String mTotalThemes = String.valueOf(pack.getThemes().items.size()) + " " + mThemes;

					headerViewHolder.textViewTotalThemes.setText(mTotalThemes);

					UserProfile userProfile = Setting.getUserProfile();
					if (userProfile != null) {
						final boolean mIsPackHasLimitTime = userProfile.packIsLimitTimeAndExpired(pack);
						if (mIsPackHasLimitTime) {
							headerViewHolder.imageViewExpired.setVisibility(View.VISIBLE);
						} else {
							headerViewHolder.imageViewExpired.setVisibility(View.GONE);
						}
					} else {
						headerViewHolder.imageViewExpired.setVisibility(View.GONE);
					}
				} else {
					HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
					KeyboardPack pack = mKeyboardPacks.getPacks().get(section);
					Drawable packBackground = mContext.getDrawable(R.drawable.banner_cat_0);
					headerViewHolder.imageViewBackground.setImageDrawable(packBackground);
					Drawable packTitle = mContext.getDrawable(R.drawable.banner_title_cat_0);
					headerViewHolder.imageViewTitle.setImageDrawable(packTitle);

					String mThemes = mContext.getResources().getString(R.string.text_themes);
					// Shows the summed total from updateThemesCount instead of this entry's own
					// themes, since the all-packs entry has none.
					String mTotalThemes = String.valueOf(mAllThemesCount) + " " + mThemes;
					headerViewHolder.textViewTotalThemes.setText(mTotalThemes);
					headerViewHolder.textViewTotalThemes.setTextColor(Color.BLACK);

					UserProfile userProfile = Setting.getUserProfile();
					if (userProfile != null) {
						final boolean mIsPackHasLimitTime = userProfile.packIsLimitTimeAndExpired(pack);
						if (mIsPackHasLimitTime) {
							headerViewHolder.imageViewExpired.setVisibility(View.VISIBLE);
						} else {
							headerViewHolder.imageViewExpired.setVisibility(View.GONE);
						}
					} else {
						headerViewHolder.imageViewExpired.setVisibility(View.GONE);
					}
				}
			} else {
				// Single-pack case: section 0 is the real pack, drawn like any downloaded pack
				// section except that the in-app id is split without a null check.
				HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
				KeyboardPack pack = mKeyboardPacks.getPacks().get(section);
				String mPackName = pack.getPackInappId().split("\\.")[3];
				String packBannerImageName;
				if (Utils.isTablet(mContext)) {
					packBannerImageName = pack.getPackBannerImageTabletName();
				} else {
					packBannerImageName = pack.getPackBannerImagePhoneName();
				}

				String packBannerTitleImageName = pack.getPackBannerTitleImageName();
				Drawable packBackground = Helper.getDownloadedPackDrawable(mContext, mPackName, packBannerImageName);
				Drawable packTitle = Helper.getDownloadedPackDrawable(mContext, mPackName, packBannerTitleImageName);

				headerViewHolder.imageViewBackground.setImageDrawable(packBackground);
				// Same lazy one-time scale computation as the multi-pack branch, with both
				// conditions merged into one test.
				if (mHeaderImageScale == 0 && headerViewHolder.imageViewBackground.getDrawable() != null) {
					float drawableHeight = headerViewHolder.imageViewBackground.getDrawable().getIntrinsicHeight();
					mHeaderImageScale = Utils.dpToPixel(mContext, mHeaderHeight) / drawableHeight;
				}

				Matrix matrix = new Matrix();
				matrix.postScale(mHeaderImageScale, mHeaderImageScale);
				headerViewHolder.imageViewBackground.setImageMatrix(matrix);
				headerViewHolder.imageViewTitle.setImageDrawable(packTitle);

				String mThemes = mContext.getResources().getString(R.string.text_themes);
				String mTotalThemes = String.valueOf(pack.getThemes().items.size()) + " " + mThemes;
				headerViewHolder.textViewTotalThemes.setText(mTotalThemes);

				UserProfile userProfile = Setting.getUserProfile();
				if (userProfile != null) {
					final boolean mIsPackHasLimitTime = userProfile.packIsLimitTimeAndExpired(pack);
					if (mIsPackHasLimitTime) {
						headerViewHolder.imageViewExpired.setVisibility(View.VISIBLE);
					} else {
						headerViewHolder.imageViewExpired.setVisibility(View.GONE);
					}
				} else {
					headerViewHolder.imageViewExpired.setVisibility(View.GONE);
				}

			}
		}
	}

	@Override
	public void onBindItemViewHolder(StickyHeaderGridAdapter.ItemViewHolder holder, int section, final int position) {
		final ItemViewHolder itemHolder = (ItemViewHolder) holder;
		final KeyboardPack pack = mKeyboardPacks.getPacks().get(section);
		final KeyboardTheme theme = pack.getThemes().get(position);

		String mPackName = pack.getPackInappId().split("\\.")[3];
		// Thumbnails are located by theme id with a fixed suffix inside the pack's downloaded
		// files.
		String themeThumbnailName = String.valueOf(theme.getThemeId()) + "_A_iphone_thumbnail.png";
		Drawable drawable = Helper.getDownloadedPackDrawable(mContext, mPackName, themeThumbnailName);
		itemHolder.imageViewThumbnail.setImageDrawable(drawable);
		itemHolder.textViewTitle.setText(theme.getThemeName());

		// Margins are changed through a ConstraintSet on the tile's parent, which must be a
		// ConstraintLayout for this cast to succeed.
		ConstraintLayout constraintLayout = (ConstraintLayout) itemHolder.layoutItem.getParent();
		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(constraintLayout);


		int marginStart;
		int marginEnd;
		// In grid mode, even positions (left column) get 10 on the outer start and 5 inside, and
		// odd positions the reverse; position 0 gives start 10 and end 5, and position 1 gives
		// start 5 and end 10. List mode uses 10 on both sides.
		if (mViewMode.equals("MY_THEMES_MODE_GRID")) {
			if ((position +1) % 2 == 0) {
				marginStart = Utils.dpToPixel(mContext, 5);
				marginEnd = Utils.dpToPixel(mContext, 10);
			} else {
				marginStart = Utils.dpToPixel(mContext, 10);
				marginEnd = Utils.dpToPixel(mContext, 5);
			}
		} else {
			marginStart = Utils.dpToPixel(mContext, 10);
			marginEnd = Utils.dpToPixel(mContext, 10);
		}

		constraintSet.connect(itemHolder.layoutItem.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, Utils.dpToPixel(mContext, marginStart));
		constraintSet.connect(itemHolder.layoutItem.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, Utils.dpToPixel(mContext, marginEnd));
		constraintSet.setMargin(itemHolder.layoutItem.getId(), ConstraintSet.START, marginStart);
		constraintSet.setMargin(itemHolder.layoutItem.getId(), ConstraintSet.END, marginEnd);

		constraintSet.applyTo(constraintLayout);
		constraintLayout.invalidate();

		// Expired limited-time packs and locked packs look the same: lock shown, favorite button
		// hidden, taps removed. Listeners are cleared explicitly because recycled holders may
		// still carry handlers from an unlocked tile.
		if (pack.isPackIsLimitedTimeExpired()) {
			itemHolder.layoutBtnFav.setVisibility(View.GONE);
			itemHolder.imageLock.setVisibility(View.VISIBLE);
			itemHolder.imageViewThumbnail.setOnClickListener(null);
			itemHolder.textViewTitle.setOnClickListener(null);
		} else {
			if (pack.isPackLocked()) {
				itemHolder.imageLock.setVisibility(View.VISIBLE);
				itemHolder.layoutBtnFav.setVisibility(View.GONE);
				itemHolder.imageViewThumbnail.setOnClickListener(null);
				itemHolder.textViewTitle.setOnClickListener(null);
			} else {
				itemHolder.imageLock.setVisibility(View.GONE);
				itemHolder.layoutBtnFav.setVisibility(View.VISIBLE);

				itemHolder.imageViewThumbnail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Helper.checkEnableKeyboard(mContext);
						// Checks the keyboard state first; the theme reaches the listener only
						// when this keyboard is the default one, otherwise the tutorial opens.
						if (Helper.checkDefaultKeyboard(mContext)) {
							mListener.myThemesSingleTapTheme(theme);
						} else {
							Intent intent = new Intent(mContext, TutorialActivity.class);
							mContext.startActivity(intent);
						}
					}
				});

				itemHolder.textViewTitle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Helper.checkEnableKeyboard(mContext);
						if (Helper.checkDefaultKeyboard(mContext)) {
							mListener.myThemesSingleTapTheme(theme);
						} else {
							Intent intent = new Intent(mContext, TutorialActivity.class);
							mContext.startActivity(intent);
						}
					}
				});
			}
			// The favorite state comes from the cached id set, not from the holder, so rebinding
			// after updateFavoriteData shows the stored state; isChecked is reset to match on
			// every bind.
			if (mCurrentFavoriteThemeIdList.contains(theme.getThemeId())) {
				itemHolder.isChecked = true;
				itemHolder.btnFav.setTextColor(mContext.getResources().getColor(R.color.blue_fav_button));
				itemHolder.btnFav.setText(mContext.getResources().getText(R.string.fav_added));
				itemHolder.btnFav.setTypeface(null, Typeface.BOLD);

				GlideApp.with(mContext).load(mContext.getDrawable(R.drawable.ic_add_preview))
						.format(DecodeFormat.PREFER_RGB_565)
						.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
						.centerCrop()
						.skipMemoryCache(true)
						.into(itemHolder.iconFavorite);
			} else {
				itemHolder.isChecked = false;
				itemHolder.btnFav.setTextColor(mContext.getResources().getColor(R.color.blue_fav_button));
				itemHolder.btnFav.setText(mContext.getResources().getText(R.string.fav_add));
				itemHolder.btnFav.setTypeface(null, Typeface.NORMAL);

				GlideApp.with(mContext).load(mContext.getDrawable(R.drawable.ic_added_preview))
						.format(DecodeFormat.PREFER_RGB_565)
						.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
						.centerCrop()
						.skipMemoryCache(true)
						.into(itemHolder.iconFavorite);
			}
			// The theme id is stored on the button view, and isChecked decides whether the next
			// tap adds or removes.
			itemHolder.layoutBtnFav.setTag(theme.getThemeId());
			itemHolder.layoutBtnFav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final ThemePackHelper themePackHelper = ThemePackHelper.getInstance();
					// setTheme prepares the helper for this theme's pack, which sets hasAutoTheme
					// and autoTheme used by the checks below.
					themePackHelper.setTheme(mContext, theme, pack);

					final boolean isAdd = !itemHolder.isChecked;
					if (themePackHelper.hasAutoTheme) {
						KeyboardThemes currentActiveThemesList = (KeyboardThemes) AppPreferences.defaultPreferences(mContext).getObject("data_Keyboard_Favorites", new TypeToken<KeyboardThemes>() {
						}.getType());
						if (theme.isAutoChangeTheme()) {
							if (isAdd) {
								// Adding an auto-change theme requires all themes of the pack in
								// favorites; if some are missing, confirming adds each missing one
								// and posts the update notification only for the last, so
								// listeners refresh once.
								if (!themePackHelper.isAllAddedInFavorites(currentActiveThemesList)) {
									// hỏi là add hết k
									DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											ArrayList<KeyboardTheme> notAddedThemes = themePackHelper.notAddedInListInPack(currentActiveThemesList);
											for (int i = 0; i < notAddedThemes.size(); i++) {
												KeyboardTheme notAddTheme = notAddedThemes.get(i);
												manageAddedFavorite(true, notAddTheme, i + 1 == notAddedThemes.size());
											}
										}
									};

									DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									};
									Utils.showConfirmDialog(mContext, "", mContext.getString(R.string.dialog_need_all_themes_for_auto, pack.getPackName()), mContext.getString(R.string.button_title_ok), okListener, mContext.getString(R.string.button_title_cancel), cancelListener);
								} else {
									runManageAddFavorite(itemHolder, isAdd, theme);
								}
							} else {
								runManageAddFavorite(itemHolder, isAdd, theme);
							}
						} else {
							// check đang active pack auto theme,
							if (themePackHelper.isAutoAddedInFavorites(currentActiveThemesList)) {

								DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// remove this theme
										manageAddedFavorite(false, theme, false);
										// remove the auto theme
										manageAddedFavorite(false, themePackHelper.autoTheme, true);
									}
								};

								DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								};
								Utils.showConfirmDialog(mContext, "", mContext.getString(R.string.dialog_auto_will_be_deactivated), mContext.getString(R.string.button_title_ok), okListener, mContext.getString(R.string.button_title_cancel), cancelListener);
							} else {
								runManageAddFavorite(itemHolder, isAdd, theme);
							}

						}
					} else { // chưa có theme auto
						runManageAddFavorite(itemHolder, isAdd, theme);
					}
				}
			});
		}
	}
	/**
	 * Updates the holder's checked flag before saving so a second tap before any rebind acts on
	 * the new state, then saves with notification.
	 */
	private void runManageAddFavorite(ItemViewHolder itemHolder, boolean isAdd, KeyboardTheme theme) {
		if (isAdd) {
			itemHolder.isChecked = true;
		} else {
			itemHolder.isChecked = false;
		}
		manageAddedFavorite(isAdd, theme, true);
	}
	/**
	 * Saves the change through Helper. It posts OBSERVING_UPDATE_FAVORITE_DATA only when mNotify
	 * is set and either the save reported success or the action is an add. The listener is told on
	 * every call, even when no notification is posted.
	 */
	private void manageAddedFavorite(boolean isAdd, KeyboardTheme theme, boolean mNotify) {
		boolean result = Helper.saveThemeFavorite(mContext, theme, isAdd);
		if ((result || isAdd) && mNotify) {
			ObservingService.defaultService().postNotification("OBSERVING_UPDATE_FAVORITE_DATA", theme);
		}
		mListener.myThemesFavoriteClicked(isAdd, theme);
	}

	private class ItemViewHolder extends StickyHeaderGridAdapter.ItemViewHolder {
		ImageView imageViewThumbnail;
		TextView textViewTitle;
		LinearLayout layoutItem;
		ImageView imageLock;
		ConstraintLayout layoutBtnFav;
		TextView btnFav;
		ImageView iconFavorite;
		/**
		 * Whether this tile's theme counted as a favorite at the last bind or tap; the favorite
		 * button reads it to choose add or remove.
		 */
		Boolean isChecked = false;
		public ItemViewHolder(View itemView) {
			super(itemView);
			imageViewThumbnail = (ImageView) itemView.findViewById(R.id.image_view_thumbnail);
			textViewTitle = (TextView) itemView.findViewById(R.id.textview_title);
			layoutItem = itemView.findViewById(R.id.layout_themes_item);
			imageLock = itemView.findViewById(R.id.image_lock);
			layoutBtnFav = itemView.findViewById(R.id.layout_btn_fav);
			btnFav = itemView.findViewById(R.id.btn_fav);
			iconFavorite = itemView.findViewById(R.id.imgIcon);
		}
	}
	public class HeaderViewHolder extends StickyHeaderGridAdapter.HeaderViewHolder {
		ImageView imageViewTitle;
		ImageView imageViewBackground;
		TextView textViewTotalThemes;
		ImageView imageViewExpired;
		public HeaderViewHolder(View itemView) {
			super(itemView);
			imageViewTitle = (ImageView) itemView.findViewById(R.id.image_view_title);
			imageViewBackground = (ImageView) itemView.findViewById(R.id.image_view_background);
			textViewTotalThemes = (TextView) itemView.findViewById(R.id.textview_total_themes);
			imageViewExpired = itemView.findViewById(R.id.image_view_expired);

		}

	}
	public class MoreThemesHeaderViewHolder extends StickyHeaderGridAdapter.HeaderViewHolder {

		ConstraintLayout layoutContent;
		public MoreThemesHeaderViewHolder(View itemView) {
			super(itemView);
			layoutContent = itemView.findViewById(R.id.layout_content);
		}

	}

	public class ThemeInfoHeaderViewHolder extends StickyHeaderGridAdapter.HeaderViewHolder {
		TextView textViewPackName;
		TextView textViewDesigner;
		TextView textViewQuantity;
		TextView textViewVersion;
		TextView textViewReleaseDate;
		TextView textViewExpireDate;
		TextView textViewCopyright;
		TextView textViewExpireDateTitle;
		TextView  themeAll;
		ConstraintLayout layoutAllThemes;
		LinearLayout discontinueLayout;
		TextView discontinueDate;
		public ThemeInfoHeaderViewHolder(View itemView) {
			super(itemView);
			textViewPackName = itemView.findViewById(R.id.text_info_pack_name);
			textViewDesigner = itemView.findViewById(R.id.text_info_designer);
			textViewQuantity = itemView.findViewById(R.id.text_info_quantity);
			textViewVersion = itemView.findViewById(R.id.text_info_version);
			textViewReleaseDate = itemView.findViewById(R.id.text_info_release_date);
			textViewExpireDate = itemView.findViewById(R.id.text_info_expire_date);
			textViewCopyright = itemView.findViewById(R.id.text_info_copyright);
			textViewExpireDateTitle = itemView.findViewById(R.id.text_info_expire_date_title);
			themeAll = itemView.findViewById(R.id.theme_all);
			layoutAllThemes = itemView.findViewById(R.id.layout_all_themes);
			discontinueLayout = itemView.findViewById(R.id.layout_discontinue_date);
			discontinueDate = itemView.findViewById(R.id.text_info_discontinue);
			// Placeholders shown until setupFooterInfo writes real values; they also stay when the
			// footer info request fails.
			textViewPackName.setText("-");
			textViewDesigner.setText("-");
			textViewQuantity.setText("-");
			textViewVersion.setText("-");
			textViewReleaseDate.setText("-");
			textViewExpireDate.setText("-");
		}

	}
	/**
	 * Callbacks from tile taps: a single tap on an unlocked theme and every favorite add or remove
	 * made through manageAddedFavorite.
	 */
	public interface MyThemesAdapterListener {
		void myThemesSingleTapTheme(KeyboardTheme theme);
		void myThemesDoubleTapTheme(KeyboardTheme theme);

		void myThemesFavoriteClicked(boolean isAddAction, KeyboardTheme theme);
	}



}
