/*
 * Shows one physical store product and lets the user pick options and add it to the cart. onCreate
 * reads the product id from the arguments and takes StoreManager's cached entry for it.
 * onCreateView starts two requests: one for the full detail and one for a related product. When
 * the detail arrives, updatePackDetail draws the rating, name, weight, dimensions, collapsible
 * description, price, images and one option row per attribute, and then the comment child fragment
 * is added. Each option tap stores its slug in selectedAttribute under the attribute name, and
 * checkAvailableAttributes matches that map against the product's variations to set price, stock,
 * quantity limits and the add-to-cart action.
 */
package com.veldaro.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veldaro.adapter.ThumbnailPreviewDataAdapter;
import com.veldaro.component.PopupDialog;
import com.veldaro.component.PopupLoading;
import com.veldaro.component.PurchaseButton;
import com.veldaro.component.PurchaseItemViewHolder;
import com.veldaro.component.RoundedImageView;
import com.veldaro.component.SnapHelperOneByOne;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.listener.PurchaseButtonListener;
import com.veldaro.manager.PackDownloadTask;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.PhysicalAttributesDataItem;
import com.veldaro.object.PhysicalAttributesItem;
import com.veldaro.object.PhysicalProductItem;
import com.veldaro.object.PhysicalProductVariationItem;
import com.veldaro.object.PhysicalProductYouMayLike;
import com.veldaro.object.UserProfile;
import com.veldaro.pastelapp.InAppPreviewDialog;
import com.veldaro.pastelapp.MainLoginActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;
import com.veldaro.services.ObservingService;
import com.veldaro.services.StoreFragmentBackStackNavigation;
import com.travijuu.numberpicker.library.Interface.LimitExceededListener;
import com.travijuu.numberpicker.library.NumberPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Must be created with an arguments Bundle that holds ARG_PACK_ID and ARG_PARENT_TAB_POSITION, as
 * startPackDetailFragment builds it, because onCreate reads the Bundle without a null check.
 */
public class PackDetailPhysicalFragment extends Fragment implements PurchaseButtonListener {
    public static final String TAG = "PackDetailPhysicleFragment";
    public static final String TAG_FEATURE_PACK_LIST_FRAGMENT = "tag_pack_detail_physical";
    /**
     * Back-stack tag used when the related-product tile opens another detail screen on top of this
     * one.
     */
    public static final String TAG_FEATURE_PACK_YOU_MAY_LIKE_DETAIL_FRAGMENT = "tag_pack_you_may_like_detail_physical";
    public static final String TAG_STORE_SEARCH_FRAGMENT = "tag_pack_detail_search";
    public static final String TAG_TOP_CHART_FRAGMENT = "tag_pack_detail_top_chart";
    public static final String TAG_RESTORE_PURCHASE_FRAGMENT = "tag_pack_detail_restore_purchase";
    /**
     * Argument keys. onCreate reads the pack id and tab position; ARG_PARENT and ARG_NAME are
     * written by the builders in this class but not read back here.
     */
    public static final String ARG_PACK_ID = "packId";
    public static final String ARG_PARENT = "parent";
    public static final String ARG_NAME = "name";
    public static final String ARG_PARENT_TAB_POSITION = "parentTabPosition";
    /**
     * Values stored under ARG_PARENT; presentPackListFragment picks one of them from
     * mParentTabPosition.
     */
    public static final String PARENT_FEATURE = "ParentFeature";
    public static final String PARENT_FEATURE_PACK_LIST = "ParentPackList";
    public static final String PARENT_PACK_DETAIL = "ParentPackDetail";
    public static final String PARENT_TOP_CHART = "ParentTopChart";
    public static final String PARENT_RESTORE_PURCHASE = "ParentRestorePurchase";
    public static final String PARENT_SEARCH = "ParentSearch";
    /**
     * Product id from the arguments, used for the cache lookup, the detail request and the
     * related-product request.
     */
    int packId;
    /**
     * Starts as StoreManager's cached entry for packId and is replaced by the detail response
     * before updatePackDetail runs; rendering, attribute matching, the comment fragment and every
     * add-to-cart call read it.
     */
    PhysicalProductItem mSelectedPack;
    TextView stock , weight , dimention ;
    LinearLayout layoutAttributeAdditional ;
    /**
     * Its click listener is swapped as the state changes: an alert asking for an option at first,
     * a real add-to-cart once a plain product or a matching variation is known, and a do-nothing
     * listener when the selection matches no variation.
     */
    CircularProgressButton buttonAddToCart;
    /**
     * Quantity chooser. Its max and min come from the product or from the matched variation, and
     * its value is read at tap time as the cart quantity.
     */
    NumberPicker number_picker;
    private CommentProductFragment fragmentComment;

    ImageView imageSmaile;
    RoundedImageView badgeSale;
    private TextView textviewSelectVariationTitle ;
    private View lineSelectVariation ;
    private TextView priceBetween;
    private TextView priceBetweenPrice;
    private TextView textViewPackName;
    private TextView textViewDesignerName;
    private TextView textViewExpireDate;
    private TextView textViewOnstoreUntil;
    private TextView textViewColumnOnStoreUntil;
    private TextView textViewColumnTitleExpire;
    private TextView textViewDesignerNameDetail;
    private TextView textViewVersion;
    private TextView textViewCopyright;
    private TextView textViewReleaseDate;
    private TextView textViewTotalThemes;
    private TextView textViewInspirationContent;
    private ImageButton imageButtonCrown;
    private ImageView imageStar1;
    private ImageView imageStar2;
    private ImageView imageStar3;
    private ImageView imageStar4;
    private ImageView imageStar5;
    private ImageView imageViewPackThumbnail;
    private ImageButton buttonDesignerPacks;
    private PopupLoading mLoadingIndicator;
    private ImageView imageViewInspiration;
    private PurchaseButton buttonPurchaseParent;
    private ArrayList<String> mDownloadedPackInappId;
    private RecyclerView recyclerViewThumbnail;
    private RecyclerView.Adapter<YouMayLikeViewHolder> adapterYouMayLike;
    private LinearLayout layoutAttributes;
    private LinearLayout layoutRating;
    private TextView textview_title_variation;
    private CircularProgressButton buttonPurchase;
    private int mParentTabPosition;
    /**
     * One option container per drawn attribute row, in the order the rows are built.
     */
    private ArrayList<LinearLayout> layoutAttributeItems ;
    /**
     * Current choice per attribute. The key is the attribute name, taken from the option
     * container's tag, and the value is the chosen option's slug. A second tap in the same row
     * overwrites the earlier slug, so each attribute holds at most one choice.
     */
    private HashMap<String, String> selectedAttribute ;
    /**
     * Attribute name mapped to every option slug offered for it, filled as each picker row is
     * built; two attributes with the same name would leave only the later list.
     */
    private HashMap<String, ArrayList<String>> availableAttribute ;
    LinearLayout layoutYouMayLike ;
    /**
     * Recreated on every add-to-cart tap and dismissed in each outcome: the login redirect, the
     * result callback and the error callback.
     */
    PopupLoading popupLoading ;
    HtmlTextView productDetail;
    TextView readMore;



    public PackDetailPhysicalFragment() {
        // Required empty public constructor
    }

    /**
     * Starts at -1 and is set to -1 again in onCreate.
     */
    int currentPosition = -1;
    String totalThemesFormat;
    /**
     * Registered under OBSERVING_LOGIN_SUCCESS in onCreate and removed under the same key in
     * onDestroy; both calls must use this same instance and key.
     */
    Observer mObserverLoginSuccess;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        // A fragment created without arguments gets null here, and the getInt call below then
        // throws a NullPointerException.
        Bundle bundle = this.getArguments();


        // Bundle.getInt returns 0 for a missing key, so a caller that omits the id ends up asking
        // for product 0.
        packId = bundle.getInt(ARG_PACK_ID);
        mParentTabPosition = bundle.getInt(ARG_PARENT_TAB_POSITION);
        // Selection state starts empty for every instance, so a recreated fragment begins with
        // nothing chosen.
        this.layoutAttributeItems = new ArrayList<>(0);
        this.selectedAttribute = new HashMap<>(0);
        this.availableAttribute = new HashMap<>(0);


        // Used as the starting value and also handed to the detail request in onCreateView.
        this.mSelectedPack = StoreManager.getInstance(getContext()).getProductPackDetailWithPackId(packId);

        // Snapshot of downloaded pack ids; downloadPackCompleted refreshes it after each finished
        // download.
        this.mDownloadedPackInappId = Helper.getDownloadedPackInappId(getContext());

        this.currentPosition = -1;

        // The update body is empty, so a login notification changes nothing on this screen.
        this.mObserverLoginSuccess = new Observer() {
            @Override
            public void update(Observable o, Object arg) {

            }
        };

        // Paired with removeObserver in onDestroy.
        ObservingService.defaultService().addObserver("OBSERVING_LOGIN_SUCCESS", mObserverLoginSuccess);


        setHasOptionsMenu(true);
    }

    /**
     * Expects the host menu to contain menu_crown and menu_cart. findItem returns null for an id
     * that is not in the menu, and setVisible would then throw.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // hide crown button
        MenuItem menuItem = menu.findItem(R.id.menu_crown);
        menuItem.setVisible(false);

        MenuItem menuItemCart = menu.findItem(R.id.menu_cart);
        menuItemCart.setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }



    /**
     * Binds the views first, then starts the two requests; their callbacks come later and each
     * checks getView() before drawing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_store_pack_detail_physicle, container, false);

        // Loading popup that the download listener dismisses on both success and error.
        this.mLoadingIndicator = new PopupLoading(getContext());
        this.imageViewPackThumbnail = view.findViewById(R.id.image_view_thumbnail);
        this.textViewPackName = view.findViewById(R.id.textview_pack_name);
        this.textViewOnstoreUntil = view.findViewById(R.id.textview_on_store_until);
        this.textViewExpireDate = view.findViewById(R.id.textview_expire_date);
        this.textViewColumnOnStoreUntil = view.findViewById(R.id.textview_column_on_store_until);
        this.textViewColumnTitleExpire = view.findViewById(R.id.textview_title_column_expire);
        this.weight = view.findViewById(R.id.product_weight);
        this.dimention = view.findViewById(R.id.product_dimention);

        // physical product attributes
        this.textviewSelectVariationTitle = view.findViewById(R.id.textview_select_variation_title);
        this.lineSelectVariation = view.findViewById(R.id.lineSelectVariation);
        this.layoutAttributeAdditional = view.findViewById(R.id.layoutAttributeAdditional);

        this.textViewDesignerNameDetail = view.findViewById(R.id.textview_designer_name_detail);
        this.layoutRating = (LinearLayout) view.findViewById(R.id.layout_rating);
        this.imageStar1 = (ImageView) view.findViewById(R.id.image_star1);
        this.imageStar2 = (ImageView) view.findViewById(R.id.image_star2);
        this.imageStar3 = (ImageView) view.findViewById(R.id.image_star3);
        this.imageStar4 = (ImageView) view.findViewById(R.id.image_star4);
        this.imageStar5 = (ImageView) view.findViewById(R.id.image_star5);
        this.recyclerViewThumbnail = view.findViewById(R.id.recycler_thumbnail);
        this.textViewTotalThemes = view.findViewById(R.id.textview_total_themes);
        this.imageViewInspiration = view.findViewById(R.id.imageview_inspiration);
        this.textViewCopyright = view.findViewById(R.id.textview_copyright);
        this.textViewVersion = view.findViewById(R.id.textview_version);
        this.textViewReleaseDate = view.findViewById(R.id.textview_release_date);
        this.priceBetween = view.findViewById(R.id.priceBetween);
        this.priceBetweenPrice = view.findViewById(R.id.priceBetweenPrice);
        this.badgeSale = view.findViewById(R.id.badgeSale);
        this.layoutYouMayLike = view.findViewById(R.id.layout_you_may_like);
        this.layoutAttributes = view.findViewById(R.id.layout_attributes);
        this.totalPrice = view.findViewById(R.id.total_price);
        this.stock = view.findViewById(R.id.stock);
        this.imageSmaile = view.findViewById(R.id.image_smaile);
        this.number_picker = view.findViewById(R.id.number_picker);
        this.buttonAddToCart  = view.findViewById(R.id.button_add_to_cart);
        // Placeholder listener. It stays in place until updatePackDetail installs the
        // plain-product action or checkAvailableAttributes finds a matching variation.
        this.buttonAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fixed alert with a single OK button that only closes it.
                PopupDialog dialog = new PopupDialog(getContext(),"Please select an option.");
                dialog.alertDialogBuilder.setTitle("Alert");
                dialog.alertDialogBuilder
                        .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1){
                            }
                        });
                dialog.DialogShow();
            }
        });
        this.productDetail = view.findViewById(R.id.productDetail);
        this.readMore = view.findViewById(R.id.readMore);


        // Wraps the purchase button so its clicks come back to this fragment through the
        // PurchaseButtonListener methods further down.
        this.buttonPurchaseParent = new PurchaseButton(getContext(), this.buttonPurchase);
        this.buttonPurchaseParent.setPurchaseButtonListener(this);


        // The response replaces mSelectedPack before the detail is drawn and the comment fragment
        // is added, since both read the field. A response for a screen already left draws nothing.
        // On error, the screen keeps its inflated defaults and no comment fragment is added.
        StoreManager.getInstance(getContext()).getPhysicalProductDetail(packId, mSelectedPack, new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object response) {

                PackDetailPhysicalFragment.this.mSelectedPack = (PhysicalProductItem) response;
                if (getView() == null) return;

                updatePackDetail();
                addCommentFragment();
            }

            @Override
            public void onError(APIError error) {

            }
        });

        // Runs independently of the detail request; each callback draws only its own area, so the
        // order in which they arrive does not matter.
        getYouMayLikeApi(packId);

        return view;
    }
    /**
     * Bound in onCreateView with the other views. It shows the plain product's price or the
     * matched variation's price, and a single space when the selection matches nothing.
     */
    TextView totalPrice ;

    /**
     * Draws everything that depends on mSelectedPack. It is called once, from the detail callback.
     * Attribute rows are appended to their containers and never cleared, so a second call would
     * add duplicate rows.
     */
    private void updatePackDetail() {

        // The sale badge depends only on the product's on-sale flag.
        if (this.mSelectedPack.isOnSale()) {
            this.badgeSale.setVisibility(View.VISIBLE);
        } else {
            this.badgeSale.setVisibility(View.GONE);
        }

        // Only exact multiples of 0.5 from 0.5 to 5 match a branch below; any other positive value
        // shows the rating row but leaves the stars as they were inflated.
        if (this.mSelectedPack.getRating() > 0) {
            this.layoutRating.setVisibility(View.VISIBLE);

            // Three drawables are fetched once and shared by all five star views.
            Drawable icRatingEmpty = getContext().getDrawable(R.drawable.ic_rating_empty);

            Drawable icRatingHalf = getContext().getDrawable(R.drawable.ic_rating_half);

            Drawable icRatingFull = getContext().getDrawable(R.drawable.ic_rating_full);

            if (this.mSelectedPack.getRating() == 0.5 ){
                imageStar1.setImageDrawable(icRatingHalf);
                imageStar2.setImageDrawable(icRatingEmpty);
                imageStar3.setImageDrawable(icRatingEmpty);
                imageStar4.setImageDrawable(icRatingEmpty);
                imageStar5.setImageDrawable(icRatingEmpty);
            } else if (this.mSelectedPack.getRating() == 1 ){
                imageStar1.setImageDrawable(icRatingFull);
                imageStar2.setImageDrawable(icRatingEmpty);
                imageStar3.setImageDrawable(icRatingEmpty);
                imageStar4.setImageDrawable(icRatingEmpty);
                imageStar5.setImageDrawable(icRatingEmpty);
            } else if (this.mSelectedPack.getRating() == 1.5 ){
                imageStar1.setImageDrawable(icRatingFull);
                imageStar2.setImageDrawable(icRatingHalf);
                imageStar3.setImageDrawable(icRatingEmpty);
                imageStar4.setImageDrawable(icRatingEmpty);
                imageStar5.setImageDrawable(icRatingEmpty);
            } else if (this.mSelectedPack.getRating() == 2) {
                imageStar1.setImageDrawable(icRatingFull);
                imageStar2.setImageDrawable(icRatingFull);
                imageStar3.setImageDrawable(icRatingEmpty);
                imageStar4.setImageDrawable(icRatingEmpty);
                imageStar5.setImageDrawable(icRatingEmpty);
            } else if (this.mSelectedPack.getRating() == 2.5) {
                imageStar1.setImageDrawable(icRatingFull);
                imageStar2.setImageDrawable(icRatingFull);
                imageStar3.setImageDrawable(icRatingHalf);
                imageStar4.setImageDrawable(icRatingEmpty);
                imageStar5.setImageDrawable(icRatingEmpty);
            } else if (this.mSelectedPack.getRating() == 3) {
                imageStar1.setImageDrawable(icRatingFull);
                imageStar2.setImageDrawable(icRatingFull);
                imageStar3.setImageDrawable(icRatingFull);
                imageStar4.setImageDrawable(icRatingEmpty);
                imageStar5.setImageDrawable(icRatingEmpty);
            } else if (this.mSelectedPack.getRating() == 3.5) {
                imageStar1.setImageDrawable(icRatingFull);
                imageStar2.setImageDrawable(icRatingFull);
                imageStar3.setImageDrawable(icRatingFull);
                imageStar4.setImageDrawable(icRatingHalf);
                imageStar5.setImageDrawable(icRatingEmpty);
            } else if (this.mSelectedPack.getRating() == 4) {
                imageStar1.setImageDrawable(icRatingFull);
                imageStar2.setImageDrawable(icRatingFull);
                imageStar3.setImageDrawable(icRatingFull);
                imageStar4.setImageDrawable(icRatingFull);
                imageStar5.setImageDrawable(icRatingEmpty);
            } else if (this.mSelectedPack.getRating() == 4.5) {
                imageStar1.setImageDrawable(icRatingFull);
                imageStar2.setImageDrawable(icRatingFull);
                imageStar3.setImageDrawable(icRatingFull);
                imageStar4.setImageDrawable(icRatingFull);
                imageStar5.setImageDrawable(icRatingHalf);
            } else if (this.mSelectedPack.getRating() == 5) {
                imageStar1.setImageDrawable(icRatingFull);
                imageStar2.setImageDrawable(icRatingFull);
                imageStar3.setImageDrawable(icRatingFull);
                imageStar4.setImageDrawable(icRatingFull);
                imageStar5.setImageDrawable(icRatingFull);
            }
        } else {
            this.layoutRating.setVisibility(View.GONE);
        }

        // Math.round makes the rating a whole number before setupRating redraws the stars, and
        // since it runs after the block above, its stars are the ones that stay. For example, 3.5
        // rounds to 4 and shows four full stars, 2.4 rounds to 2 and shows two, and 0.4 rounds to
        // 0, which hides the rating row the block above had shown.
        setupRating(Math.round(this.mSelectedPack.getRating()));

        // Name and weight are shown as the product provides them, with no unit added to the
        // weight.
        this.textViewPackName.setText(this.mSelectedPack.getProductName());
        this.weight.setText(this.mSelectedPack.getWeight());
        // get throws JSONException when a key is missing; the catch then leaves the dimension text
        // as inflated. With length 20, width 10 and height 5 the text becomes "20 x 10 x 5 cm".
        try {
            String length = String.valueOf(this.mSelectedPack.getDimensions().get("length"));
            String width = String.valueOf(this.mSelectedPack.getDimensions().get("width"));
            String height = String.valueOf(this.mSelectedPack.getDimensions().get("height"));
            dimention.setText(length+" x "+width+" x "+height+" cm");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Underlines the read-more link.
        readMore.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Counts the raw description string, markup included, before it is rendered as HTML. A
        // 150-character string gets the link; a 100-character one does not.
        int sizeDetail = this.mSelectedPack.getShortDescription().length();
        // Collapsed descriptions show at most four lines.
        productDetail .setMaxLines(4);
        if (sizeDetail < 1) {
            readMore.setVisibility(View.GONE);
            productDetail .setMaxLines(4);
        } else if (sizeDetail > 0 && sizeDetail <130) {
            readMore.setVisibility(View.GONE);
            productDetail .setMaxLines(4);
        } else if (sizeDetail > 130) {
            readMore.setVisibility(View.VISIBLE);
            readMore.setText(getString(R.string.product_detail_more));


            // Each tap installs the next listener in a fixed chain: expand to 999 lines with the
            // "less" text, collapse to 4 lines with the "more" text, expand again, then collapse
            // and hide the link.
            readMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    productDetail.setMaxLines(999);
                    readMore.setText(getString(R.string.product_detail_less));

                    readMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            productDetail.setMaxLines(4);
                            readMore.setVisibility(View.VISIBLE);
                            readMore.setText(getString(R.string.product_detail_more));

                            readMore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    productDetail.setMaxLines(999);
                                    readMore.setText(getString(R.string.product_detail_less));
                                    readMore.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            productDetail .setMaxLines(4);
                                            readMore.setVisibility(View.GONE);
                                            readMore.setText(getString(R.string.product_detail_more));
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });

        }

        // Only products limited to one unit get an alert from the quantity picker's limit
        // listener; the alert has a single button that only closes it.
        if (mSelectedPack.getMaxQty() == 1) {
            number_picker.setLimitExceededListener(new LimitExceededListener() {
                @Override
                public void limitExceeded(int limit, int value) {
                    PopupDialog dialog = new PopupDialog(getContext(),"ไม่สามารถเพิ่มจำนวนสินค้าได้");
                    dialog.alertDialogBuilder.setTitle("Alert");
                    dialog.alertDialogBuilder
                            .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1){
                                }
                            });
                    dialog.DialogShow();
                }
            });
        }

        // Renders the description as HTML; HtmlHttpImageGetter fetches inline images into this
        // same text view.
        this.productDetail.setHtml(this.mSelectedPack.getShortDescription(), new HtmlHttpImageGetter(this.productDetail, null, true));


        // update price
        int priceMax = (int) this.mSelectedPack.getMaxPrice();
        // Like priceMax above, each price is cut to a whole number by its cast, so 199.75 shows as
        // 199.
        int priceMin = (int) this.mSelectedPack.getMinPrice();
        int price = (int) this.mSelectedPack.getPrice();
        int regularPrice =(int) this.mSelectedPack.getRegularPrice();

        // A range is shown only when both min and max are non-zero, for example min 150 and max
        // 390 give "฿150 - ฿390". Otherwise a regular price that differs from the current price is
        // struck through, with the current price shown beside it: regular 500 and price 350 give a
        // struck "฿500" followed by " ฿350".
        if (!(priceMax == 0) && !(priceMin == 0)) {
            this.priceBetween.setText("฿" + String.valueOf(priceMin) + " - ฿" + String.valueOf(priceMax));
        } else {
            if (regularPrice == price ) {
                this.priceBetween.setText("฿" + String.valueOf(price));
            } else {
                this.priceBetween.setText("฿" + String.valueOf(regularPrice));
                // OR-ing in the strike-through flag keeps the paint flags already set on the view.
                this.priceBetween.setPaintFlags(this.priceBetween.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                this.priceBetweenPrice.setVisibility(View.VISIBLE);
                this.priceBetweenPrice.setText(" ฿"+String.valueOf(price));
            }
        }

        // update Thumbnail
        GlideApp.with(getContext())
                .load(this.mSelectedPack.getImageUrl())
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .fitCenter()
                .into(this.imageViewPackThumbnail);

        // The request above decodes the main image as RGB_565, two bytes per pixel instead of
        // four, and both requests skip Glide's memory cache while still using its disk cache.
        // Because this second request targets the same ImageView, Glide cancels the earlier one on
        // that target.
        GlideApp.with(getContext())
                .load(this.mSelectedPack.getGallery())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .centerCrop()
                .into(this.imageViewPackThumbnail);

        // update products

        if(this.mSelectedPack.getAttributes() != null) {
            // Each attribute gets a summary row and, for the three known types, an option row. A
            // product without attributes takes the else path, where price, stock and add-to-cart
            // are enabled at once.
            for (int j = 0; j < this.mSelectedPack.getAttributes().size(); j++) {
                PhysicalAttributesItem attribute = (PhysicalAttributesItem) this.mSelectedPack.getAttributes().get(j);

                // The summary row is added even for an attribute whose type matches none of the
                // three pickers below.
                addVariationAdditional(attribute);

                // Types other than color, image and button get no option row and add nothing to
                // availableAttribute.
                if (attribute.getType().equals("color")) {
                    this.addVariationTypeColor(attribute);
                } else if (attribute.getType().equals("image")) {
                    this.addVariationTypeImage(attribute);
                } else if (attribute.getType().equals("button")) {
                    this.addVariationTypeButton(attribute);
                }

            }
        } else {

            // Plain product: the variation heading and its divider are hidden.
            this.textviewSelectVariationTitle.setVisibility(View.GONE);
            this.lineSelectVariation.setVisibility(View.GONE);
            this.totalPrice.setVisibility(View.VISIBLE);
            this.totalPrice.setText("ราคา ฿"+String.valueOf(price));
            this.stock.setText(String.valueOf(this.mSelectedPack.getStockAmount())+" "+ getString(R.string.product_detail_in_stock));
            this.stock.setTextColor(Color.rgb(161, 214, 210));
            this.imageSmaile.setBackgroundResource(R.drawable.smailegood);
            // Quantity runs from 0 up to the product's max; the variation path uses the
            // variation's own min instead.
            this.number_picker.setMax(this.mSelectedPack.getMaxQty());
            this.number_picker.setMin(0);
            this.buttonAddToCart.setAlpha(1);
            this.number_picker.setAlpha(1);
                // Replaces the placeholder alert listener set in onCreateView.
                buttonAddToCart.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        popupLoading = new PopupLoading(getContext());
                        popupLoading.showPopup();

                        // Without a signed-in user the loading popup closes and the login flow
                        // starts with request code 25, the same code onActivityResult checks.
                        if (!Setting.isUserLoggedIn()) {
                            popupLoading.dismiss();
                            Helper.startLoginPhysicalProduct(getActivity(), mSelectedPack, 25);

                        } else {

                            // Variation id 0 and null attributes are what this call sends for a
                            // product without variations. The quantity is read from the picker at
                            // tap time, not when the listener was set.
                            StoreManager.getInstance(getContext()).physicalProductAddToCart(mSelectedPack.getProductId(),0, number_picker.getValue(), null ,new StoreManager.APIManagerListener() {
                                @Override
                                public void onResult(Object response) {
                                    popupLoading.dismiss();
                                    if ((boolean) response) {

                                        PopupDialog dialog = new PopupDialog(getContext(),"ไม่สามารถเพิ่มจำนวนสินค้าได้");
                                        dialog.alertDialogBuilder.setTitle("Alert");
                                        dialog.alertDialogBuilder
                                                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface arg0, int arg1){
                                                    }
                                                });
                                        dialog.DialogShow();
                                    }
                                }

                                @Override
                                public void onError(APIError error) {
                                    // Errors only close the popup and write to the log; the user
                                    // sees no message.
                                    popupLoading.dismiss();
                                    Log.d("response", "error !");
                                }
                            });
                        }
                    }
                });
        }


        // update recycler thumbnail
        this.updateRecyclerView();

    }



    /**
     * Adds a read-only row listing every option name of one attribute, joined with commas, to
     * layoutAttributeAdditional.
     */
    public void addVariationAdditional(PhysicalAttributesItem attribute){

        View view =
                getLayoutInflater().inflate(R.layout.variation_additional_physical_product, null, false);

        final TextView title = view.findViewById(R.id.title);
        final TextView value = view.findViewById(R.id.value);

        ArrayList<String> items = new ArrayList<>();
        String all = "";

        title.setText(attribute.getTitle());
        // For options Red and Blue this builds "Red, Blue, ", which the substring below trims to
        // "Red, Blue". An attribute with no options leaves the string empty, and substring(0, -2)
        // then throws StringIndexOutOfBoundsException.
        for (int i = 0; i < attribute.getData().size(); i++) {
            String item = ((PhysicalAttributesDataItem) attribute.getData().get(i)).getDisplayName();
            String newItem = ((PhysicalAttributesDataItem) attribute.getData().get(i)).getDisplayName()+", ";
            all = all + newItem;
        }
        // drop the trailing ", "
        String result = all.substring(0, all.length()-2);

        value.setText(result);

        // Rows are only appended; nothing in this class removes them.
        layoutAttributeAdditional.addView(view);

    }

    /**
     * Builds a color-swatch row. The container is tagged with the attribute name so the swatch
     * click handlers know which selectedAttribute key to write. One swatch is added per option,
     * and the option slugs are recorded in availableAttribute.
     */
    public void addVariationTypeColor(PhysicalAttributesItem attribute) {
        View view =
                getLayoutInflater().inflate(R.layout.physical_product_type_color, null, false);

        final TextView title = view.findViewById(R.id.title_variation);

        final LinearLayout parentLayout = view.findViewById(R.id.layout_type_color);
        // The tag is read back on every tap, both as the selectedAttribute key and as the argument
        // to checkAvailableAttributes.
        parentLayout.setTag(attribute.getName());
        title.setText(attribute.getTitle());

        ArrayList<String> items = new ArrayList<>(0);
        for (int i = 0; i < attribute.getData().size(); i++) {
            PhysicalAttributesDataItem item = (PhysicalAttributesDataItem) attribute.getData().get(i);
            addColorPhysicalProductItem(item, parentLayout, title);

            items.add(item.getSlug());
        }

        // Overwrites any earlier list stored under the same attribute name.
        availableAttribute.put(attribute.getName(), items);

        this.layoutAttributeItems.add(parentLayout);

        this.layoutAttributes.addView(view);
    }

    /**
     * Same structure as the color row, but with image tiles; the container tag again carries the
     * attribute name.
     */
    public void addVariationTypeImage(PhysicalAttributesItem attribute) {
        View view =
                getLayoutInflater().inflate(R.layout.physical_product_type_image, null, false);

        final TextView title = view.findViewById(R.id.title_variation);

        final LinearLayout parentLayout = view.findViewById(R.id.layout_type_image);
        parentLayout.setTag(attribute.getName());
        title.setText(attribute.getTitle());



        ArrayList<String> items = new ArrayList<>(0);
        for (int i = 0; i < attribute.getData().size(); i++) {
            PhysicalAttributesDataItem item = (PhysicalAttributesDataItem) attribute.getData().get(i);
            addImagePhysicalProductItem(item, parentLayout, title);

            items.add(item.getSlug());
        }

        availableAttribute.put(attribute.getName(), items);

        this.layoutAttributeItems.add(parentLayout);

        this.layoutAttributes.addView(view);
    }

    /**
     * Button tiles are RelativeLayout children, unlike the LinearLayout children of the color and
     * image rows, and their click handler casts to match.
     */
    public void addVariationTypeButton(PhysicalAttributesItem attribute) {
        View view =
                getLayoutInflater().inflate(R.layout.physical_product_type_button, null, false);

        final TextView title = view.findViewById(R.id.title_variation);

        final LinearLayout parentLayout = view.findViewById(R.id.layout_type_button);
        parentLayout.setTag(attribute.getName());
        title.setText(attribute.getTitle());

        ArrayList<String> items = new ArrayList<>(0);
        for (int i = 0; i < attribute.getData().size(); i++) {
            PhysicalAttributesDataItem item = (PhysicalAttributesDataItem) attribute.getData().get(i);
            addButtonPhysicalProductItem(item, parentLayout, title);

            items.add(item.getSlug());
        }

        availableAttribute.put(attribute.getName(), items);

        this.layoutAttributeItems.add(parentLayout);

        this.layoutAttributes.addView(view);
    }

    /**
     * Selection is shown only through the border: width 20 with a pink color and corner radius 20
     * when selected, width 0 otherwise. Clearing only zeroes the width, so the color and radius
     * keep their last values.
     */
    public void setSelectedBorder(Boolean selected, RoundedImageView image) {
        if (selected) {
            image.setBorderWidth(20.0F);
            image.setBorderColor(Color.rgb(252, 153, 162));
            image.setCornerRadius(20.0F);
        } else {
            image.setBorderWidth(0.0F);
        }
    }


    /**
     * Builds one 80dp swatch filled with the option's color, plus a caption, inside a vertical
     * LinearLayout with the image at index 0 and the text at index 1. The click handler of every
     * swatch in the row casts the children by that order.
     */
    public void addColorPhysicalProductItem(final PhysicalAttributesDataItem item, final LinearLayout parentLayout, final TextView title) {

        // get color
        int redColor = item.getColor().getRedColor();
        // Red, green and blue parts of the option color, combined below with Color.rgb.
        int greenColor = item.getColor().getGreenColor();
        int blueColor = item.getColor().getBlueColor();

        String itemName = item.getDisplayName();

        View view =
                getLayoutInflater().inflate(R.layout.rounded_type_color_physical, null, false);

        RoundedImageView image = new RoundedImageView(getContext());

        LinearLayout linearLayout = null;
        image.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPixel(getContext(), 80), Utils.dpToPixel(getContext(), 80)));
        image.setCornerRadius(20.0F);
        image.setBorderWidth(0.0F);
        image.setId(R.id.image_view_product_attribute);
        image.setBorderColor(Color.rgb(252, 153, 162));
        image.mutateBackground(true);
        // The option slug stored on the view is what taps compare and what goes into
        // selectedAttribute.
        image.setViewId(item.getSlug());

        image.setBackgroundColor(Color.rgb(redColor, greenColor, blueColor));

        // A tap records the choice, borders only the matching swatch in this row, updates the row
        // title and then re-matches variations.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RoundedImageView image = (RoundedImageView) v;
                String itemSlug =  image.getViewId();
                // Writes the choice before the variation match below, which reads
                // selectedAttribute.
                selectedAttribute.put((String) parentLayout.getTag(), itemSlug);

                // Walks every tile in this row and borders only the one whose slug equals the
                // tapped slug, so at most one swatch per row looks selected. The row title becomes
                // the tapped option's display name.
                for (int i = 0; i < parentLayout.getChildCount(); i++) {
                    LinearLayout layout = (LinearLayout) parentLayout.getChildAt(i);
                    RoundedImageView imageChild = (RoundedImageView) layout.getChildAt(0);
                    TextView textViewChild = (TextView) layout.getChildAt(1);

                    title.setText(item.getDisplayName());

                    if (imageChild.getViewId().equals(itemSlug)) {

                        setSelectedBorder(true, imageChild);

                    } else {
                        setSelectedBorder(false, imageChild);
                    }
                }

                // Re-matches variations against the whole selection, not only this row.
                checkAvailableAttributes((String) parentLayout.getTag());
            }
        });


        // Caption under the swatch: centered, 12sp, up to two lines.
        TextView textView = new TextView(getContext());

        textView.setSingleLine(false);
        textView.setGravity(Gravity.CENTER);
        textView.setText(itemName);
        textView.setTextSize(12);
        textView.setMaxLines(2);
        textView.setSingleLine(false);

        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // The 20-pixel right margin spaces the tiles apart in the row.
        params.setMargins(0, 0, 20, 0);
        linearLayout.setLayoutParams(params);
        linearLayout.addView(image);
        linearLayout.addView(textView);

        parentLayout.addView(linearLayout);
    }

    /**
     * Builds an 80dp RelativeLayout tile: a light-grey rounded image that fills it at index 0,
     * with the option name centered over it at index 1.
     */
    public void addButtonPhysicalProductItem(final PhysicalAttributesDataItem item, final LinearLayout parentLayout, final TextView title) {

        View view =
                getLayoutInflater().inflate(R.layout.rounded_type_color_physical, null, false);

        RoundedImageView image = new RoundedImageView(getContext());

        RelativeLayout relativeLayout = null;
        image.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setCornerRadius(10.0F);
        image.mutateBackground(true);
        image.setBackgroundColor(Color.LTGRAY);
        image.setTileModeX(Shader.TileMode.REPEAT);
        image.setTileModeY(Shader.TileMode.REPEAT);
        image.setId(R.id.image_view_product_attribute);
        image.setViewId(item.getSlug());

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                RoundedImageView image = (RoundedImageView) v;
                String itemSlug =  image.getViewId();

                title.setText(item.getDisplayName());

                selectedAttribute.put((String) parentLayout.getTag(), itemSlug);

                for (int i = 0; i < parentLayout.getChildCount(); i++) {
                    RelativeLayout layout = (RelativeLayout) parentLayout.getChildAt(i);
                    RoundedImageView imageChild = (RoundedImageView) layout.getChildAt(0);

                    title.setText(item.getDisplayName());

                    // Unlike the color row, a matching tile gets the border only when
                    // isCanSelected() is true for it. Otherwise every tile in the row ends up
                    // without a border, although the slug has already been stored in
                    // selectedAttribute.
                    if (imageChild.getViewId().equals(itemSlug) && imageChild.isCanSelected()) {

                        setSelectedBorder(true, imageChild);

                    } else {
                        setSelectedBorder(false, imageChild);
                    }
                }

                checkAvailableAttributes((String) parentLayout.getTag());

                Log.d("ee", "eeee");
            }
        });

        TextView textView = new TextView(getContext());
        textView.setText(item.getDisplayName());


        LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(
                Utils.dpToPixel(getContext(), 80), Utils.dpToPixel(getContext(), 80)
        );
        paramsL.setMargins(0, 0, 20, 0);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        // The two rules together center the caption over the tile both ways.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        textView.setLayoutParams(params);

        relativeLayout = new RelativeLayout(getContext());


        relativeLayout.setLayoutParams(paramsL);
        relativeLayout.addView(image);
        relativeLayout.addView(textView);

        parentLayout.addView(relativeLayout);
    }

    /**
     * Builds an 80dp image tile with a caption in a vertical LinearLayout, image first and text
     * second, then loads the option image into the tile with Glide.
     */
    public void addImagePhysicalProductItem(final PhysicalAttributesDataItem item, final LinearLayout parentLayout, final TextView title) {
        View view =
                getLayoutInflater().inflate(R.layout.rounded_type_image_physical, null, false);

        RoundedImageView image = new RoundedImageView(getContext());
        LinearLayout linearLayout = null;

        image.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPixel(getContext(), 80), Utils.dpToPixel(getContext(), 80)));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setViewId(item.getSlug());
        image.setCornerRadius(10.0F);
        image.mutateBackground(true);
        image.setId(R.id.image_view_product_attribute);
        image.setTileModeX(Shader.TileMode.REPEAT);
        image.setTileModeY(Shader.TileMode.REPEAT);


        final String itemName = item.getDisplayName();
        final String itemImage = item.getImageUrl();



        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoundedImageView image = (RoundedImageView) v;
                String itemSlug =  image.getViewId();
                selectedAttribute.put((String) parentLayout.getTag(), itemSlug);
                for (int i = 0; i < parentLayout.getChildCount(); i++) {
                    LinearLayout layout = (LinearLayout) parentLayout.getChildAt(i);
                    RoundedImageView imageChild = (RoundedImageView) layout.getChildAt(0);
                    // Both the border and the row title change only when the tapped tile matches
                    // and can be selected.
                    if (imageChild.getViewId().equals(itemSlug) && imageChild.isCanSelected()) {
                        setSelectedBorder(true, imageChild);
                        title.setText(item.getDisplayName());
                    } else {
                        setSelectedBorder(false, imageChild);
                    }
                }

                checkAvailableAttributes((String) parentLayout.getTag());
                Log.d("ee", "eeee");
            }
        });

        TextView textView = new TextView(getContext());
        // Fixed-size caption, 200 by 80 pixels, in 10sp text with up to three lines.
        textView.setLayoutParams(new ConstraintLayout.LayoutParams(
                200, 80
        ));
        textView.setGravity(Gravity.CENTER);
        textView.setInputType(textView.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        textView.setText(itemName);
        textView.setTextSize(10);
        textView.setMaxLines(3);
        textView.setSingleLine(false);

        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 0, 20, 0);
        linearLayout.setLayoutParams(params);
        linearLayout.addView(image);
        linearLayout.addView(textView);

        parentLayout.addView(linearLayout);

        // Loaded after the tile is added; the tile shows no image until Glide finishes.
        Glide.with(getContext())
                .load(itemImage)
                .into(image);

    }

    /**
     * Scans the product's variations in order and takes the first one whose every attribute key
     * has a non-empty selected value equal to that variation's value. For example, the selection
     * {color: red, size: m} matches a variation {color: red, size: m}, while {color: red, size: l}
     * fails on size. Keys the user picked that the variation lacks are not checked.
     */
    private void checkAvailableAttributes(String tag) {

        ArrayList<String> attributeKey = this.mSelectedPack.getAttributeNameList();

        ArrayList<PhysicalProductVariationItem> variations = this.mSelectedPack.getVariations();



        // With no variations the loop does nothing, and the screen keeps its previous price, stock
        // and button state.
        for (PhysicalProductVariationItem item : variations) {

            Boolean valid = true;

            for (int i = 0; i < item.getAttributes().getAllAttributeKeys().size(); i++) {
                String key = (String) item.getAttributes().getAllAttributeKeys().get(i);

                String attributeValue = item.getAttributes().getAttributeValue(key);

                String selectedValue = selectedAttribute.get(key);

                // An attribute the user has not chosen yet rejects the variation at once.
                if (selectedValue==null || selectedValue.equals("")) {
                    valid = false;
                    break;
                }
                // Values are compared as exact strings, so the option slug must equal the
                // variation's attribute value.
                if (!attributeValue.equals(selectedValue)) {
                    valid = false;
                    break;
                }

            }

            // select counts all chosen attributes and selectall counts this variation's keys, and
            // equality stands for everything being chosen. With color picked but size not, 1
            // differs from 2, so the stock line stays blank instead of saying out of stock.
            int select = selectedAttribute.size();
            int selectall = item.getAttributes().getAllAttributeKeys().size();

            // Matched: the price and the quantity limits come from this variation, and the picker
            // and button return to full opacity.
            if (valid) {

                int  price = item.getDisplayPrice();
                int  regularPrice = item.getDisplayRegularPrice();
                int  maxQty = item.getMaxQty();
                int  minQty = item.getMinQty();
                boolean inStock = item.isInStock();

                this.totalPrice.setVisibility(View.VISIBLE);
                this.totalPrice.setText("ราคา ฿"+String.valueOf(price));
                // The stock line shows the product-level stock amount, not a per-variation figure.
                this.stock.setText(String.valueOf(this.mSelectedPack.getStockAmount())+" "+ getString(R.string.product_detail_in_stock));
                this.stock.setTextColor(Color.rgb(161, 214, 210));
                this.imageSmaile.setBackgroundResource(R.drawable.smailegood);
                this.number_picker.setMax(maxQty);
                this.number_picker.setMin(minQty);
                this.buttonAddToCart.setAlpha(1);
                this.number_picker.setAlpha(1);


                // The listener captures this matched variation, so a later tap adds it even if the
                // picker value changed in the meantime.
                buttonAddToCart.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupLoading = new PopupLoading(getContext());
                        popupLoading.showPopup();

                        if (!Setting.isUserLoggedIn()) {
                            popupLoading.dismiss();
                            Helper.startLoginPhysicalProduct(getActivity(), mSelectedPack, 25);
                        } else {
                            // Sends the matched variation's own attribute values; because matching
                            // required them to equal the selection, they are the user's choices.
                            HashMap<String, String> attributes = new HashMap<>(0);
                            for (int j = 0; j < item.getAttributes().getAllAttributeKeys().size(); j++) {
                                String key = (String) item.getAttributes().getAllAttributeKeys().get(j);
                                attributes.put(key, item.getAttributes().getAttributeValue(key));
                            }
                            StoreManager.getInstance(getContext()).physicalProductAddToCart(
                                    mSelectedPack.getProductId(),
                                    item.getVariationId(),
                                    number_picker.getValue(),
                                    attributes,
                                    new StoreManager.APIManagerListener() {
                                @Override
                                public void onResult(Object response) {
                                    popupLoading.dismiss();
                                    Log.d("response", String.valueOf(response));
                                    boolean success = (boolean) response;
                                }

                                @Override
                                public void onError(APIError error) {
                                    popupLoading.dismiss();
                                    Log.d("response", "error !");
                                }
                            });
                        }
                    }
                });

                // A matched variation that is out of stock turns the stock text pink, caps the
                // quantity at 1 and clears the smiley. The out-of-stock wording appears only once
                // every attribute is chosen.
                if (!inStock) {

                    this.stock.setTextColor(Color.rgb(231, 150, 161));
                    this.number_picker.setMax(1);
                    this.imageSmaile.setBackgroundResource(0);
                    if (select == selectall ) {
                        this.stock.setText(" "+ getString(R.string.product_detail_out_of_stock));
                    } else {
                        this.stock.setText("");
                    }
                }

                // The first match wins. Later variations are not examined, so none of their failed
                // checks can overwrite this state.
                break;
            } else {

                // This branch runs for each non-matching variation before any match. When nothing
                // matches, the last variation's pass sets the final state: no price, red stock
                // text, a dimmed picker and button, and a listener that does nothing.
                if (select == selectall ) {
                    this.stock.setText(" "+ getString(R.string.product_detail_out_of_stock));
                    this.imageSmaile.setBackgroundResource(R.drawable.smailebad);
                } else {
                    this.stock.setText("");
                }
                this.totalPrice.setText(" ");
                this.stock.setTextColor(Color.RED);
                this.number_picker.setAlpha(0.3f);
                this.buttonAddToCart.setAlpha(0.3f);

                // Replaces any earlier add-to-cart listener, so a variation matched earlier can no
                // longer be added.
                this.buttonAddToCart.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }
    }

    /**
     * Opens another instance of this screen for productId through the store back-stack helper, on
     * tab 2 inside layout_root_store_physical. The new instance reads ARG_PACK_ID and
     * ARG_PARENT_TAB_POSITION in onCreate.
     */
    public void startPackDetailFragment(int productId, String productName, String fragmentTag) {
        Bundle args = new Bundle();
        args.putString(ARG_PARENT, PARENT_FEATURE);
        args.putString(ARG_NAME, productName);
        args.putInt(ARG_PACK_ID, productId);
        args.putInt(ARG_PARENT_TAB_POSITION, 2);

        PackDetailPhysicalFragment fragment = new PackDetailPhysicalFragment();
        fragment.setArguments(args);

        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(getActivity(),
                2,
                fragmentTag, fragment, R.id.layout_root_store_physical, productName);
    }

    /**
     * Adds a horizontal RecyclerView with exactly one item, showing the related product's image
     * and name; tapping the image opens that product's detail screen. Each call appends a new
     * RecyclerView to layoutYouMayLike.
     */
    private void getViewYouMayLike(final PhysicalProductYouMayLike youMayLikeItem) {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        RecyclerView recyclerView = null;

        // Draws nothing once the fragment is detached from its context.
        if (getContext() != null) {
            recyclerView = new RecyclerView(getContext());
            recyclerView.setLayoutManager(layoutManager);
            adapterYouMayLike = new RecyclerView.Adapter<YouMayLikeViewHolder>() {
                @Override
                public YouMayLikeViewHolder onCreateViewHolder(ViewGroup parent, int i) {
                    // The item view is a bare LinearLayout because the holder casts itemView to
                    // LinearLayout and builds its children in code.
                    return new YouMayLikeViewHolder(new LinearLayout(getContext()));
                }

                @Override
                public void onBindViewHolder(YouMayLikeViewHolder holder, int i) {
                    // setHeight and setWidth take pixels, so the caption box is 80 by 100 pixels
                    // regardless of screen density.
                    holder.textNameProduct.setHeight(80);
                    holder.textNameProduct.setWidth(100);
                    holder.textNameProduct.setText(youMayLikeItem.getProductName());
                    holder.textNameProduct.setTextSize(10);
                    holder.textNameProduct.setMaxLines(2);
                    Glide.with(getContext())
                            .load(youMayLikeItem.getImageUrl())
                            .into(holder.roundedImageView);

                    holder.roundedImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PackDetailPhysicalFragment.this.startPackDetailFragment(youMayLikeItem.getProductId(),
                                    youMayLikeItem.getProductName(), TAG_FEATURE_PACK_YOU_MAY_LIKE_DETAIL_FRAGMENT);
                        }
                    });
                }

                @Override
                public int getItemCount() {
                    // With a count of 1, the adapter binds the single related product at position
                    // 0.
                    return 1;
                }
            };
            recyclerView.setAdapter(adapterYouMayLike);
            this.layoutYouMayLike.addView(recyclerView);
        }
    }

    /**
     * Asks StoreManager for the product related to productId and draws it only while this fragment
     * still has a view.
     */
    private void getYouMayLikeApi(int productId) {


        StoreManager.getInstance(getContext()).getYouMayLike(getContext(),productId,new StoreManager.APIManagerListener() {


            @Override
            public void onResult(Object response) {
                Log.d("youmaylike", response.toString());

                // The response is cast before the view check; only the drawing is guarded.
                PhysicalProductYouMayLike youMayLikeItem = (PhysicalProductYouMayLike) response ;
                if (getView() == null) return;
                getViewYouMayLike(youMayLikeItem);
            }

            @Override
            public void onError(APIError error) {

                // Errors are logged only, and the related-product area stays empty.
                Log.d("youmaylike", "error");
            }
        });

    }

    /**
     * Sets up the gallery strip: horizontal scrolling, one-by-one snapping, and a page counter
     * that follows scrolling.
     */
    private void updateRecyclerView() {
        Utils.getScreenSizePixel(getContext());

        getContext().getResources().getDimension(R.dimen.pack_detail_thumbnail_width);
        getContext().getResources().getDimension(R.dimen.pack_detail_thumbnail_margin);

        // No padding, with clipToPadding off, so items scroll to the very edges of the strip.
        this.recyclerViewThumbnail.setPadding(0,0,0,0);
        this.recyclerViewThumbnail.setClipToPadding(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false);
        this.recyclerViewThumbnail.setLayoutManager(layoutManager);

        ThumbnailPreviewDataAdapter adapter = new ThumbnailPreviewDataAdapter(getContext(),this.mSelectedPack.getGallery(), null,"physical" , false ,0);
        recyclerViewThumbnail.setAdapter(adapter);

        // Snaps one gallery item at a time.
        SnapHelperOneByOne snapHelper = new SnapHelperOneByOne();
        snapHelper.attachToRecyclerView(this.recyclerViewThumbnail);

        final LinearLayoutManager  layoutManagerr = layoutManager;

        this.recyclerViewThumbnail.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The page counter is the first visible position plus one. Position 2 in a gallery
                // of 5 shows "3", the "of" string, then "5". It updates only on scroll, so before
                // the first scroll the counter keeps its inflated text.
                int currentScrollNumber = layoutManagerr.findFirstVisibleItemPosition();

                int currentPage = currentScrollNumber + 1;

                PackDetailPhysicalFragment.this.textViewTotalThemes.setText(String.format(String.valueOf(currentPage)) + " " + getString(R.string.product_detail_of) + " " + String.valueOf(mSelectedPack.getGallery().size()));
            }
        });
    }

    /**
     * Uses the child fragment manager so the comment fragment lives and dies with this fragment.
     * Each call replaces the instance under the same tag, and it runs once per successful detail
     * response.
     */
    private void addCommentFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Passes the freshly loaded product in the short comment mode.
        this.fragmentComment = new CommentProductFragment(this.mSelectedPack, CommentProductFragment.COMMENT_MODE_LESS);

        fragmentTransaction.replace(R.id.fragment_comment_container, this.fragmentComment, "fragment_comment");
        // commitAllowingStateLoss lets the commit run even when the response arrives after the
        // state is saved, at the cost that this transaction may not be restored with that state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Draws five stars from the rating using the same table as updatePackDetail. With the whole
     * numbers it gets from Math.round, only the whole-star branches can match, and 0 hides the
     * rating row.
     */
    private void setupRating(double rating) {
        if (rating > 0) {
            this.layoutRating.setVisibility(View.VISIBLE);

            Drawable icRatingEmpty = getContext().getDrawable(R.drawable.ic_rating_empty);

            Drawable icRatingHalf = getContext().getDrawable(R.drawable.ic_rating_half);

            Drawable icRatingFull = getContext().getDrawable(R.drawable.ic_rating_full);

            if (rating == 0.5 ){
                imageStar1.setImageDrawable(icRatingHalf);
                imageStar2.setImageDrawable(icRatingEmpty);
                imageStar3.setImageDrawable(icRatingEmpty);
                imageStar4.setImageDrawable(icRatingEmpty);
                imageStar5.setImageDrawable(icRatingEmpty);
            } else if (rating == 1 ){
                imageStar1.setImageDrawable(icRatingFull);
                imageStar2.setImageDrawable(icRatingEmpty);
                imageStar3.setImageDrawable(icRatingEmpty);
                imageStar4.setImageDrawable(icRatingEmpty);
                imageStar5.setImageDrawable(icRatingEmpty);
            } else if (rating == 1.5 ){
                imageStar1.setImageDrawable(icRatingFull);
                imageStar2.setImageDrawable(icRatingHalf);
                imageStar3.setImageDrawable(icRatingEmpty);
                imageStar4.setImageDrawable(icRatingEmpty);
                imageStar5.setImageDrawable(icRatingEmpty);
            } else if (rating == 2) {
                imageStar1.setImageDrawable(icRatingFull);
                imageStar2.setImageDrawable(icRatingFull);
                imageStar3.setImageDrawable(icRatingEmpty);
                imageStar4.setImageDrawable(icRatingEmpty);
                imageStar5.setImageDrawable(icRatingEmpty);
            } else if (rating == 2.5) {
                imageStar1.setImageDrawable(icRatingFull);
                imageStar2.setImageDrawable(icRatingFull);
                imageStar3.setImageDrawable(icRatingHalf);
                imageStar4.setImageDrawable(icRatingEmpty);
                imageStar5.setImageDrawable(icRatingEmpty);
            } else if (rating == 3) {
                imageStar1.setImageDrawable(icRatingFull);
                imageStar2.setImageDrawable(icRatingFull);
                imageStar3.setImageDrawable(icRatingFull);
                imageStar4.setImageDrawable(icRatingEmpty);
                imageStar5.setImageDrawable(icRatingEmpty);
            } else if (rating == 3.5) {
                imageStar1.setImageDrawable(icRatingFull);
                imageStar2.setImageDrawable(icRatingFull);
                imageStar3.setImageDrawable(icRatingFull);
                imageStar4.setImageDrawable(icRatingHalf);
                imageStar5.setImageDrawable(icRatingEmpty);
            } else if (rating == 4) {
                imageStar1.setImageDrawable(icRatingFull);
                imageStar2.setImageDrawable(icRatingFull);
                imageStar3.setImageDrawable(icRatingFull);
                imageStar4.setImageDrawable(icRatingFull);
                imageStar5.setImageDrawable(icRatingEmpty);
            } else if (rating == 4.5) {
                imageStar1.setImageDrawable(icRatingFull);
                imageStar2.setImageDrawable(icRatingFull);
                imageStar3.setImageDrawable(icRatingFull);
                imageStar4.setImageDrawable(icRatingFull);
                imageStar5.setImageDrawable(icRatingHalf);
            } else if (rating == 5) {
                imageStar1.setImageDrawable(icRatingFull);
                imageStar2.setImageDrawable(icRatingFull);
                imageStar3.setImageDrawable(icRatingFull);
                imageStar4.setImageDrawable(icRatingFull);
                imageStar5.setImageDrawable(icRatingFull);
            }
        } else {
            this.layoutRating.setVisibility(View.GONE);
        }
    }



    /**
     * Builds arguments for the pack list screen. ARG_PARENT starts as PARENT_PACK_DETAIL and is
     * replaced with the tab-specific parent for positions 0 to 3; any other position keeps
     * PARENT_PACK_DETAIL. The list stored under packInappIdList is empty.
     */
    private void presentPackListFragment() {
        Bundle args = new Bundle();



        StoreManager storeDataManager = StoreManager.getInstance(getContext());
        storeDataManager.getAllStorePacks();

        ArrayList<String> packInappIds = new ArrayList<String>();

        args.putString(ARG_PARENT, PARENT_PACK_DETAIL);
        args.putStringArrayList("packInappIdList", packInappIds);
        args.putInt("ParentTabPosition", this.mParentTabPosition);

        StorePackListFragment fragment = new StorePackListFragment();
        fragment.setArguments(args);

        // Tab 0 maps to the feature pack list, 1 to the top chart, 2 to search and 3 to restore
        // purchase.
        switch (this.mParentTabPosition) {
            case 0: {
                args.putString(ARG_PARENT, PARENT_FEATURE_PACK_LIST);
                break;
            }
            case 1: {
                args.putString(ARG_PARENT, PARENT_TOP_CHART);
                break;
            }
            case 2: {
                args.putString(ARG_PARENT, PARENT_SEARCH);
                break;
            }

            case 3: {
                args.putString(ARG_PARENT, PARENT_RESTORE_PURCHASE);
                break;
            }
        }

        StoreFragmentBackStackNavigation.getInstance();
    }


    /**
     * Starts a pack download of the given type; the result goes to the listener built by
     * downloadListener.
     */
    public void startDownloadPack(final String packInappId, String downloadType, final String packName, final String packVersion) {
        StoreManager.getInstance(getContext())
                .downloadPack(packInappId, downloadType, downloadListener(packInappId, packName, packVersion, downloadType));
    }


    /**
     * Limit-time packs use their own StoreManager call and pass "limit_time" as the type, so the
     * subscription branch in the listener never runs for them.
     */
    public void startDownloadLimitTimePack(KeyboardPack packItem) {
        StoreManager.getInstance(getContext()).downloadLimitTimePack(packItem.getPackInappId(),
                downloadListener(packItem.getPackInappId(), packItem.getPackName(), packItem.getPackVersion(), "limit_time"));
    }

    /**
     * Shared result handler for pack downloads. On success it closes the loading popup, animates
     * the purchase button, records subscription downloads on the user profile and starts the file
     * download; on error it stops the animation and shows a toast.
     */
    public StoreManager.APIManagerListener downloadListener(final String packInAppId, final String packName, final String packVersion, final String downloadType) {
        return new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object response) {

                // Closes the popup before the button animation starts.
                mLoadingIndicator.dismiss();

                buttonPurchaseParent.startButtonAnimation();

                // Only subscription downloads are recorded, and only when a user profile exists.
                if (downloadType.equals("subscription")) {
                    UserProfile userProfile = Setting.getUserProfile();
                    if (userProfile != null) {
                        userProfile.addSubscriptionDownloadPack(packInAppId);
                    }
                }

                // Skips the file download if the fragment is no longer attached, because the task
                // needs a context.
                if (getContext() != null) {
                    PackDownloadTask packDownloadTask = new PackDownloadTask(getContext(), packInAppId, packName, packVersion);
                    packDownloadTask.execute("");
                }
            }

            @Override
            public void onError(APIError error) {
                // Stops the animation and closes the popup; the toast needs a context, so it
                // appears only while the fragment is attached.
                buttonPurchaseParent.stopButtonAnimation();
                mLoadingIndicator.dismiss();
                if (getContext() != null)
                    Toast.makeText(getContext(), getString(R.string.error_cannot_download), Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    public void onButtonDownloadClick(PurchaseItemViewHolder holder, int position) {

    }

    /**
     * Finishes the host activity and then posts observingBrowsePack with this product's id for any
     * observers registered elsewhere.
     */
    @Override
    public void onButtonBrowseClick(PurchaseItemViewHolder holder, int position) {
        getActivity().finish();
        ObservingService.defaultService().postNotification("observingBrowsePack", this.mSelectedPack.getProductId());
    }

    @Override
    public void onButtonPurchaseClick(PurchaseItemViewHolder holder, int position) {

    }

    @Override
    public void onButtonFreeClick(PurchaseItemViewHolder holder, int position) {

    }



    /**
     * Opens the login screen with request code 18, passing the pack under "downloadPack".
     */
    private void startLoginActivity(KeyboardPack packItem) {
        Intent loginIntent = new Intent(getContext(), MainLoginActivity.class);
        loginIntent.putExtra("downloadPack", packItem);
        this.startActivityForResult(loginIntent, 18);
    }

    /**
     * Opens the login screen with request code 21, which onActivityResult reads back through the
     * same "downloadPack" extra.
     */
    private void startLoginActivityToPurchasePack(KeyboardPack packItem) {
        Intent loginIntent = new Intent(getContext(), MainLoginActivity.class);
        loginIntent.putExtra("downloadPack", packItem);
        this.startActivityForResult(loginIntent, 21);
    }

    /**
     * Refreshes the downloaded-id snapshot after a download finishes.
     */
    @Override
    public void downloadPackCompleted() {
        this.mDownloadedPackInappId = Helper.getDownloadedPackInappId(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Uses the same key and observer instance that onCreate registered.
        ObservingService.defaultService().removeObserver("OBSERVING_LOGIN_SUCCESS", mObserverLoginSuccess);
    }

    public void showInAppPreview() {
        // Create an instance of the dialog fragment and show it
        InAppPreviewDialog dialog = new InAppPreviewDialog();
        // Shown through the fragment manager this fragment belongs to, under the tag
        // "InappPreview".
        dialog.show(getFragmentManager(), "InappPreview");
    }

    /**
     * Drops several view references when the view goes away; the async callbacks check getView()
     * so they do not draw after this point.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        this.imageViewPackThumbnail = null;
        this.textViewPackName = null;
        this.textViewDesignerName = null;
        this.textViewExpireDate = null;
        this.buttonPurchase = null;
        this.imageViewInspiration = null;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 25 is the add-to-cart login flow and code 21 the pack-purchase login. Both branches
        // read extras from data, which is assumed to be non-null when the result is RESULT_OK.
        if (requestCode == 25 && resultCode == Activity.RESULT_OK) {
            PhysicalProductItem productPack = (PhysicalProductItem) data.getSerializableExtra("productPack");

        } else if (requestCode == 21 && resultCode == Activity.RESULT_OK) {
            KeyboardPack packItem = (KeyboardPack) data.getSerializableExtra("downloadPack");
        }
    }

    /**
     * Holder for the related-product item: a 100dp rounded image above a caption of up to two
     * lines, both created in code and added to the item's LinearLayout.
     */
    private class YouMayLikeViewHolder extends RecyclerView.ViewHolder {
        final RoundedImageView roundedImageView;
        final TextView textNameProduct;

        public YouMayLikeViewHolder(View itemView) {
            super(itemView);

            this.roundedImageView =  new RoundedImageView(getContext());

            // 100dp square image with rounded corners, cropped to fill.
            roundedImageView.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPixel(getContext(), 100), Utils.dpToPixel(getContext(), 100)));
            roundedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            roundedImageView.setCornerRadius(10.0F);
            roundedImageView.mutateBackground(true);

            this.textNameProduct = new TextView(getContext());
            textNameProduct.setSingleLine(false);
            textNameProduct.setGravity(Gravity.CENTER);
            textNameProduct.setMaxLines(2);
            textNameProduct.setTextSize(10);

            // itemView must be a LinearLayout, as onCreateViewHolder supplies.
            LinearLayout layout = (LinearLayout) itemView;
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(4);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // A 30-pixel right margin separates the item from whatever follows it.
            params.setMargins(0, 0, 30, 0);
            layout.setLayoutParams(params);
            layout.addView(this.roundedImageView);
            layout.addView(textNameProduct);
        }
    }
}
