/*
 * Shows the shopping cart of physical products as a list, loads it from the store manager and lets
 * the user change quantities, remove items and go to payment. getCartList fetches the cart and
 * passes the returned JSON array to getViewCart, which sets up the pay button and builds a new
 * RecyclerView adapter over that array. Each row parses its own JSON object when bound, and
 * quantity changes call the store manager to update or remove the item. The list reloads on
 * swipe-to-refresh and on each "observing_cart_list" notification from ObservingService. A return
 * from the payment screen with request code 111 and RESULT_OK sends navigation back through
 * StoreFragmentBackStackNavigation.
 */
package com.veldaro.pastelkeyboard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veldaro.component.PopupDialog;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.CartPhysicalProductItem;
import com.veldaro.object.PhysicalCartData;
import com.veldaro.pastelapp.WebVewCartActivity;
import com.veldaro.services.GlideApp;
import com.veldaro.services.ObservingService;
import com.veldaro.services.StoreFragmentBackStackNavigation;
import com.travijuu.numberpicker.library.Enums.ActionEnum;
import com.travijuu.numberpicker.library.Interface.LimitExceededListener;
import com.travijuu.numberpicker.library.Interface.ValueChangedListener;
import com.travijuu.numberpicker.library.NumberPicker;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only the tag constant TAG_CART_FRAGMENT and the request code 111 tie this fragment to others in
 * the shown code; the ARG_ and PARENT_ keys are declared here for use by callers.
 */
public class CartProductFragment extends Fragment {
    public static final String ARG_NAME = "name";
    public static final String ARG_PARENT = "parent";
    public static final String ARG_PACK_ID = "packId";
    public static final String PARENT_FEATURE = "ParentFeature";
    public static final String PARENT_PACK_DETAIL = "ParentPackDetail";
    public static final String PARENT_FEATURE_PACK_LIST = "ParentPackList";
    public static final String PARENT_TOP_CHART = "ParentTopChart";
    public static final String PARENT_RESTORE_PURCHASE = "ParentRestorePurchase";
    public static final String ARG_PARENT_TAB_POSITION = "parentTabPosition";
    public static final String PARENT_SEARCH = "ParentSearch";

    public static final String TAG_FEATURE_PACK_LIST_FRAGMENT = "tag_pack_detail_physical";
    public static final String TAG_TOP_CHART_FRAGMENT = "tag_pack_detail_top_chart";
    public static final String TAG_FEATURE_PACK_YOU_MAY_LIKE_DETAIL_FRAGMENT = "tag_pack_you_may_like_detail_physical";
    public static final String TAG_RESTORE_PURCHASE_FRAGMENT = "tag_pack_detail_restore_purchase";
    public static final String TAG_STORE_SEARCH_FRAGMENT = "tag_pack_detail_search";
    public static final String TAG_CART_FRAGMENT = "tag_cart_physical";
    LinearLayout layoutPhysicalProductList;
    TextView sumPrice,txtSumPrice;
    ScrollView scollList;
    LinearLayout layoutCartList;
    CircularProgressButton buttonPay;
    RecyclerView recyclerViewCart;
    private RecyclerView.Adapter<CartViewHolder> adapterCartList;
    public Menu optionMenu;
    /**
     * Attaches an empty Bundle as the arguments, so neither name nor packId reaches the fragment
     * through this factory.
     */
    public static CartProductFragment newInstance(String name, String packId) {
        CartProductFragment fragment = new CartProductFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public CartProductFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would not take part in the options menu, and
        // onPrepareOptionsMenu below would never run.
        setHasOptionsMenu(true);
    }

    //for hide cart menu
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the cart entry in the shared menu while the cart itself is on screen.
        menu.findItem(R.id.menu_cart).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Created in onCreateView and removed in onDestroyView under the same key, so each view
     * lifetime registers exactly one observer.
     */
    private Observer observer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cart_product, container, false);
        txtSumPrice = (TextView) rootView.findViewById(R.id.txtSumPrice);
        sumPrice = (TextView) rootView.findViewById(R.id.sumPrice);
        buttonPay = (CircularProgressButton) rootView.findViewById(R.id.button_pay);
        layoutPhysicalProductList = (LinearLayout) rootView.findViewById(R.id.layout_cart);
        recyclerViewCart = (RecyclerView) rootView.findViewById(R.id.recyclerViewCart);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.store_default_color));
        txtSumPrice.setGravity(Gravity.CENTER);
        txtSumPrice.setGravity(Gravity.CENTER);
        // Starts the first load; the views it writes to have been looked up above, so it must run
        // after the findViewById calls.
        getCartList();
        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCartList();
                // The spinner is cleared as soon as the request is started; the list itself
                // updates whenever getCartList's callback returns.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // Any notification on "observing_cart_list" reloads the whole cart, whatever arg carries.
        observer = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                getCartList();
            }
        };
        // The observer holds a reference to this fragment, so it has to be removed again when the
        // view goes away.
        ObservingService.defaultService().addObserver("observing_cart_list", observer);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the observer made for this view; a later onCreateView makes and registers a
        // fresh one.
        ObservingService.defaultService().removeObserver("observing_cart_list", observer);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 111 is the request code used when the pay button starts WebVewCartActivity, so only a
        // successful return from that screen leads back to the root stack.
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            StoreFragmentBackStackNavigation.getInstance().webViewBackToRootStack(getActivity(),2);
        }
    }

    /**
     * Asks the store manager for the current cart; on success the response is cast to
     * PhysicalCartData, so the listener must deliver that type or the cast throws. Errors are only
     * logged and leave the screen as it was.
     */
    public void getCartList() {
        StoreManager.getInstance(getContext()).getAddToCartList(new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object response) {
                PhysicalCartData physicalCartData = (PhysicalCartData) response;
                // The total is shown with the baht sign as a prefix, for example a total of 450
                // displays as "฿450".
                sumPrice.setText("฿" + String.valueOf(physicalCartData.getTotal()));
                // The array length doubles as the item count, so the adapter shows exactly as many
                // rows as the cart array holds.
                getViewCart(physicalCartData.getCart(), physicalCartData.getCart().length());
                // This runs after getViewCart, so the listener set here replaces the one
                // getViewCart just installed.
                if (physicalCartData.getCart().length() != 0) {
                    buttonPay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //Redirect to StoreWebview
                            Intent intent = new Intent(getContext(), WebVewCartActivity.class);
                            startActivityForResult(intent, 111);
                        }
                    });
                }else {
                    // An empty cart dims the button and gives it a listener that does nothing, so
                    // taps are ignored.
                    buttonPay.setAlpha(0.3f);
                    buttonPay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }

            @Override
            public void onError(APIError error) {
                Log.d("response", "error");
            }
        });
    }

    /**
     * Sets the pay button state from the item count and then replaces the list's layout manager
     * and adapter with new ones bound to the given array. It is called again after each removal,
     * so the adapter is rebuilt rather than updated in place.
     */
    private void getViewCart(final JSONArray physicalCartData, final int sumCart) {
        if(sumCart != 0) {
            // Restores full opacity in case an earlier empty cart had dimmed the button.
            buttonPay.setAlpha(1f);
            buttonPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Redirect to StoreWebview
                    Intent intent = new Intent(getContext(), WebVewCartActivity.class);
                    startActivityForResult(intent,111);
                }
            });
        }else {
            // Overwrites the formatted total that the callers set just before, so an empty cart
            // shows "0" without the baht sign.
            sumPrice.setText("0");
            buttonPay.setAlpha(0.3f);
            buttonPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewCart.setLayoutManager(linearLayoutManager);

        adapterCartList = new RecyclerView.Adapter<CartViewHolder>() {

            @Override
            public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Inflated without a parent, so the layout parameters from the XML root are not
                // applied; the next line sets full width and wrapped height by hand.
                View view = inflater.inflate(R.layout.layout_cart_product, null, false);

                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                return new CartViewHolder(view);
            }

            @Override
            public void onBindViewHolder(final CartViewHolder holder, int position) {

                try {
                    // Each row reads its JSON object on every bind instead of keeping parsed
                    // items; a missing key or wrong type throws and lands in the catch below,
                    // leaving the row with whatever values the recycled holder already showed.
                    JSONObject jsonObject = physicalCartData.getJSONObject(position);
                    final CartPhysicalProductItem cartItem=new CartPhysicalProductItem();
                    cartItem.setProductId(jsonObject.getInt("product_id"));
                    cartItem.setProductName(jsonObject.getString("product_name"));
                    cartItem.setImageUrl(jsonObject.getString("image_url"));
                    cartItem.setPrice(jsonObject.getInt("price"));
                    cartItem.setProductType(jsonObject.getString("product_type"));
                    cartItem.setSubTotal(jsonObject.getInt("sub_total"));
                    cartItem.setQuantity(jsonObject.getInt("quantity"));
                    cartItem.setItemKey(jsonObject.getString("item_key"));
                    cartItem.setProductCopyright(jsonObject.getString("product_copyright"));
                    cartItem.setCanUpdate(jsonObject.getBoolean("can_update"));
                    cartItem.setVariation(jsonObject.getString("product_variation"));
                    cartItem.setCanRemove(jsonObject.getBoolean("can_remove"));
                    cartItem.setFreeProduct(jsonObject.getBoolean("free_product"));
                    cartItem.setMaxQty(jsonObject.getInt("max_qty"));
                    cartItem.setMinQty(jsonObject.getInt("min_qty"));
                    // Quantity, max and min come from the server item, so the picker range follows
                    // max_qty and min_qty for that product.
                    holder.numberPicker.setValue(cartItem.getQuantity());
                    holder.txtVariation.setText(cartItem.getVariation());
                    holder.numberPicker.setMax(cartItem.getMaxQty());
                    holder.numberPicker.setMin(cartItem.getMinQty());
                    // Items that may not be updated hide the picker entirely, so the user has no
                    // way to change or remove them from this row.
                    if (!cartItem.isCanUpdate()){
                        holder.numberPicker.setVisibility(View.GONE);
                    } else {
                        holder.numberPicker.setVisibility(View.VISIBLE);
                    }
                    // Listeners are set on each bind, so a recycled holder always reacts for the
                    // item now bound to it, captured as cartItem.
                    holder.numberPicker.setLimitExceededListener(new LimitExceededListener() {
                        @Override
                        public void limitExceeded(final int limit, final int exceededValue) {
                            // Shown whenever the picker reports a value beyond its set limits.
                            PopupDialog popupDialog = new PopupDialog(getContext(),"ไม่สามารถเพิ่มจำนวนสินค้าได้");
                            popupDialog.alertDialogBuilder.setTitle("Alert");
                            popupDialog.alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            });
                            popupDialog.DialogShow();
                        }
                    });

                    holder.numberPicker.setValueChangedListener(new ValueChangedListener() {

                        @Override
                        public void valueChanged(int value, ActionEnum action) {
                            // A value of 0 only leads to a removal prompt when the item allows
                            // removal; otherwise no request is sent for 0.
                            if (cartItem.isCanRemove()) {
                                if (holder.numberPicker.getValue() == 0){
                                    PopupDialog popupDialog = new PopupDialog(getContext(),"Do you want to remove this product?");
                                    popupDialog.alertDialogBuilder.setTitle("Remove");
                                    popupDialog.alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // Removes the item by its item key; on success the
                                            // total and whole list are rebuilt from the returned
                                            // cart, and on error the cart is reloaded from the
                                            // server.
                                            StoreManager.getInstance(getContext()).removeCartProductItem(cartItem.getItemKey(), new StoreManager.APIManagerListener() {
                                                @Override
                                                public void onResult(Object response) {
                                                    Log.d("response", String.valueOf(response));
                                                    PhysicalCartData physicalCartData = (PhysicalCartData) response;
                                                    sumPrice.setText("฿" + String.valueOf(physicalCartData.getTotal()));
                                                    // getViewCart installs a new adapter, so the
                                                    // notifyDataSetChanged call after it acts on this
                                                    // older adapter, which is no longer attached.
                                                    getViewCart(physicalCartData.getCart(), physicalCartData.getCart().length());
                                                    notifyDataSetChanged();

                                                }

                                                @Override
                                                public void onError(APIError error) {
                                                    Log.d("response", String.valueOf(error));
                                                    getCartList();
                                                }
                                            });
                                        }
                                    });
                                    popupDialog.alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // Choosing No sets the picker back to 1, which fires
                                            // valueChanged again with a nonzero value and so sends
                                            // an update for quantity 1.
                                            holder.numberPicker.setValue(1);
                                        }
                                    });
                                    popupDialog.DialogShow();
                                }
                            }

                            // Any nonzero value is sent to the server with the item key and
                            // product id; only the total is refreshed from the response, the rows
                            // keep their local values.
                            if (holder.numberPicker.getValue() != 0){
                                StoreManager.getInstance(getContext()).updateCart(cartItem.getItemKey(),holder.numberPicker.getValue(),cartItem.getProductId(),new StoreManager.APIManagerListener(){
                                    @Override
                                    public void onResult(Object response) {
                                       PhysicalCartData physicalCartData = (PhysicalCartData) response;
                                        sumPrice.setText("฿" + String.valueOf(physicalCartData.getTotal()));
                                    }

                                    @Override
                                    public void onError(APIError error) {
                                        Log.d("response", String.valueOf(error));
                                        // A failed update reloads the full cart, which replaces
                                        // the adapter and resets the pickers to the server
                                        // quantities.
                                        getCartList();
                                    }
                                });
                            }
                            // Reaching the item's max_qty shows a notice after the update has
                            // already been sent; for example with max_qty 5, stepping from 4 to 5
                            // both updates the cart to 5 and shows the alert.
                            if (holder.numberPicker.getValue() >= cartItem.getMaxQty()){
                                PopupDialog popupDialog = new PopupDialog(getActivity(),"Maximam Selected !");
                                popupDialog.alertDialogBuilder.setTitle("Alert");
                                popupDialog.alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                });
                                popupDialog.DialogShow();
                            }
                        }
                    });
                    holder.productName.setText(cartItem.getProductName());
                    holder.productName.setMaxLines(2);
                    // Free items show "Free" instead of their price, whatever the price field
                    // holds.
                    if (!cartItem.isFreeProduct()) {
                        holder.price.setText("฿" + String.valueOf(cartItem.getPrice()));
                    }else {
                        holder.price.setText("Free");

                    }
                    // RGB_565 uses two bytes per pixel instead of four, and skipping the memory
                    // cache keeps decoded images out of memory while the disk cache still avoids
                    // repeated downloads.
                    GlideApp.with(getContext()).load(cartItem.getImageUrl()).format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true).fitCenter().into(holder.imageProduct);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public int getItemCount() {
                // Fixed at the length passed to getViewCart; the count only changes when a new
                // adapter is built.
                return sumCart;
            }

        };
        recyclerViewCart.setAdapter(adapterCartList);
    }

    /**
     * Holds the views of one cart row; the ids must exist in layout_cart_product or the fields
     * stay null and binding throws inside the try in onBindViewHolder.
     */
    private class CartViewHolder extends RecyclerView.ViewHolder {
        ImageView imageProduct;
        TextView productName, price, txtVariation;
        NumberPicker numberPicker;
        ConstraintLayout mainLayout;

        public CartViewHolder(View itemView) {
            super(itemView);
            mainLayout = (ConstraintLayout) itemView.findViewById(R.id.main_layout);
            productName = (TextView) itemView.findViewById(R.id.productName);
            imageProduct = (ImageView) itemView.findViewById(R.id.imageProduct);
            price = (TextView) itemView.findViewById(R.id.price);
            txtVariation = (TextView) itemView.findViewById(R.id.txtVariation);
            numberPicker = (NumberPicker) itemView.findViewById(R.id.number_picker);
        }
    }

}
