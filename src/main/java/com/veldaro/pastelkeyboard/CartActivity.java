/*
 * Shows the shopping cart fetched from StoreManager as one inflated row per item, with a total and
 * a pay button that opens the web cart screen. onCreate binds the views and starts getCartList,
 * whose callback turns each cart JSON object into a CartPhysicalProductItem and hands it to
 * productList. Each row's quantity picker drives the server: a drop to zero on a removable item
 * asks for confirmation and removes it, rebuilding all rows from the reply, while any other value
 * is sent as a quantity update that refreshes only the total. layoutCartList and sumPrice are
 * shared by all these callbacks.
 */
package com.veldaro.pastelkeyboard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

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
import com.travijuu.numberpicker.library.Enums.ActionEnum;
import com.travijuu.numberpicker.library.Interface.ValueChangedListener;
import com.travijuu.numberpicker.library.NumberPicker;

import org.json.JSONException;
import org.json.JSONObject;

public class CartActivity extends AppCompatActivity {


    /**
     * These views are bound in onCreate and used later by the asynchronous StoreManager callbacks,
     * so they must be set before getCartList runs.
     */
    CircularProgressButton buttonPay;
    TextView txtSumPrice , sumPrice;
    LinearLayout layoutCartList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);


   layoutCartList = (LinearLayout) findViewById(R.id.layout_cart);
    txtSumPrice = (TextView) findViewById(R.id.txtSumPrice);
    sumPrice = (TextView) findViewById(R.id.sumPrice);
    buttonPay = (CircularProgressButton) findViewById(R.id.button_pay);
    buttonPay.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the screen is opened; no cart data goes into the intent.
            Intent intent = new Intent(CartActivity.this,WebVewCartActivity.class);
            startActivity(intent);
        }
    });

        getSupportActionBar().setTitle("รถเข็นของคุณ");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txtSumPrice.setGravity(Gravity.CENTER);
        txtSumPrice.setGravity(Gravity.CENTER);

        // Called after the views are bound, because its callback writes into sumPrice and
        // layoutCartList.
        getCartList();


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Treats the action bar's up arrow as back by finishing this screen; the call still
            // falls through to super afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the cart asynchronously and appends rows without clearing layoutCartList first, so a
     * second call while rows are shown adds another copy of each.
     */
    public void getCartList() {

        StoreManager.getInstance(this).getAddToCartList(new StoreManager.APIManagerListener() {
            @Override
            public void onResult(final Object response) {

                // The success response must be PhysicalCartData; any other type throws
                // ClassCastException here.
                PhysicalCartData serviceData  = (PhysicalCartData) response;

                try {

                    // On this path the total always shows the subtotal, even when every item is
                    // free; only the removal path switches it to Free.
                    sumPrice.setText("฿ " + String.valueOf(serviceData.getSubTotal()));
                   for (int index=0; index < serviceData.getCart().length(); index++) {


                       // getInt, getString and getBoolean throw JSONException on a missing or
                       // mistyped key, so one bad item ends the loop: rows already added stay, and
                       // later items are not shown.
                       JSONObject data = serviceData.getCart().getJSONObject(index);
                       CartPhysicalProductItem myData = new CartPhysicalProductItem();
                       myData.setProductId(data.getInt("product_id"));
                       myData.setProductName(data.getString("product_name"));
                       myData.setImageUrl(data.getString("image_url"));
                       myData.setPrice(data.getInt("price"));
                       myData.setProductType(data.getString("product_type"));
                       myData.setSubTotal(data.getInt("sub_total"));
                       myData.setQuantity(data.getInt("quantity"));
                       myData.setItemKey(data.getString("item_key"));
                       myData.setProductCopyright(data.getString("product_copyright"));
                       myData.setCanUpdate(data.getBoolean("can_update"));
                       myData.setVariation(data.getString("product_variation"));
                       myData.setCanRemove(data.getBoolean("can_remove"));
                       myData.setFreeProduct(data.getBoolean("free_product"));
                       myData.setMaxQty(data.getInt("max_qty"));
                       myData.setMinQty(data.getInt("min_qty"));

                       // The item_key passed here is used by productList only for removal, while
                       // quantity updates use the key stored on the item.
                       productList(myData,data.getString("item_key"));
                   }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(APIError apiError) {
                // Errors are only logged, so the list stays empty.
                Log.d("response", "error");

            }
        });

    }


    /**
     * Inflates one row, fills it from cartItem, wires its quantity picker and appends the row to
     * layoutCartList; the removal and update callbacks created here all act on this row's item.
     */
    public void productList(final CartPhysicalProductItem cartItem , final String itemKey)  {

        // With a null parent and attach set to false, the row is not in the list until the addView
        // call at the end.
        View cart_product = getLayoutInflater().inflate(R.layout.layout_cart_product, null, false);

        final ConstraintLayout  layout = (ConstraintLayout ) cart_product.findViewById(R.id.main_layout);
        TextView itemProductName  = (TextView) cart_product.findViewById(R.id.productName);
        ImageView imageProduct  = (ImageView) cart_product.findViewById(R.id.imageProduct);
        TextView price = (TextView) cart_product.findViewById(R.id.price);
        TextView txtVariation = (TextView) cart_product.findViewById(R.id.txtVariation);

        final NumberPicker numberPicker = (NumberPicker) cart_product.findViewById(R.id.number_picker);
        numberPicker.setValue(cartItem.getQuantity());
        txtVariation.setText(cartItem.getVariation());
        numberPicker.setMax(cartItem.getMaxQty());
        numberPicker.setMin(cartItem.getMinQty());

        // Items that cannot be updated hide the picker, so this row offers no way to change the
        // quantity or remove the item.
        if(!cartItem.isCanUpdate()) {
            numberPicker.setVisibility(View.GONE);
        }


        numberPicker.setValueChangedListener(new ValueChangedListener() {
            @Override
            public void valueChanged(int value, ActionEnum action) {

                // Reaching zero asks about removal only when the item allows it; a non-removable
                // item at zero sends nothing, because the update below also skips zero.
                if (cartItem.isCanRemove()) {
                    if ((numberPicker.getValue() == 0) ) {
                        PopupDialog popupDialog = new PopupDialog(CartActivity.this,"Do you want to remove this product?");
                        popupDialog.alertDialogBuilder.setTitle("Remove");
                        popupDialog.alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Rows are cleared only once the removal succeeds. onResult
                                // rebuilds the remaining rows, so on error the list stays as it was.
                                StoreManager.getInstance(CartActivity.this).removeCartProductItem(itemKey, new StoreManager.APIManagerListener() {
                                    @Override
                                    public void onResult(Object response) {

                                        Log.d("response", String.valueOf(response));
                                        // Clearing before the rebuild prevents duplicate rows,
                                        // since productList below appends every remaining item
                                        // again.
                                        layoutCartList.removeAllViewsInLayout();
                                        PhysicalCartData serviceData = (PhysicalCartData) response;
                                        try {

                                            sumPrice.setText("฿ " + String.valueOf(serviceData.getSubTotal()));
                                            boolean allFree = true;
                                            // If the cart is now empty, the loop does not run, no
                                            // rows are added, and the total keeps the subtotal set
                                            // above.
                                            for (int index=0; index < serviceData.getCart().length(); index++) {
                                                JSONObject data = serviceData.getCart().getJSONObject(index);

                                                CartPhysicalProductItem myItem = new CartPhysicalProductItem();
                                                myItem.setProductId(data.getInt("product_id"));
                                                myItem.setProductName(data.getString("product_name"));
                                                myItem.setImageUrl(data.getString("image_url"));
                                                myItem.setPrice(data.getInt("price"));
                                                myItem.setProductType(data.getString("product_type"));
                                                myItem.setSubTotal(data.getInt("sub_total"));
                                                myItem.setQuantity(data.getInt("quantity"));
                                                myItem.setItemKey(data.getString("item_key"));
                                                myItem.setProductCopyright(data.getString("product_copyright"));
                                                myItem.setCanUpdate(data.getBoolean("can_update"));
                                                myItem.setVariation(data.getString("product_variation"));
                                                myItem.setFreeProduct(data.getBoolean("free_product"));
                                                myItem.setCanRemove(data.getBoolean("can_remove"));
                                                myItem.setMaxQty(data.getInt("max_qty"));
                                                myItem.setMinQty(data.getInt("min_qty"));

                                                // This runs per item, so the total reads "Free"
                                                // only while every item so far is free, and the
                                                // subtotal otherwise.
                                                allFree = allFree && data.getBoolean("free_product");
                                                // For items free, paid, free, the total shows Free
                                                // after the first item and the subtotal from the
                                                // second item on, because allFree never turns back
                                                // to true.
                                                if (!allFree){
                                                    sumPrice.setText("฿ " + String.valueOf(serviceData.getSubTotal()));
                                                } else {
                                                    sumPrice.setText("Free");
                                                }


                                                // Each rebuilt row gets its own picker listener,
                                                // bound to the new item object.
                                                productList(myItem,data.getString("item_key"));
                                            }

                                        } catch (JSONException e) {
                                            // A bad item stops the rebuild partway, leaving only
                                            // the rows before it after the clear.
                                            e.printStackTrace();
                                        }



                                    }

                                    @Override
                                    public void onError(APIError apiError) {

                                        // On failure the rows stay as they were, and the picker
                                        // still shows zero.
                                        Log.d("response", String.valueOf(apiError));
                                    }
                                });
                            }
                        });

                        popupDialog.alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Declining sets the quantity to 1 rather than to the item's
                                // stored quantity.
                                numberPicker.setValue(1);

                            }
                        });

                   // Only the dialog opens here; the update block below still runs for this same
                   // change and skips it because the value is zero.
                   popupDialog.DialogShow();
                    }
                }

                // Sends item key, new quantity and product id. Only the total is refreshed, and
                // on error the picker returns to the last confirmed quantity.
                if(numberPicker.getValue() != 0){
                    // The sent value is captured so the stored quantity matches what the server
                    // accepted, even if the picker moves again before the reply arrives.
                    final int sentQty = numberPicker.getValue();
                    StoreManager.getInstance(CartActivity.this).updateCart(cartItem.getItemKey(), numberPicker.getValue(),cartItem.getProductId() ,new StoreManager.APIManagerListener() {
                        @Override
                        public void onResult(Object response) {
                            PhysicalCartData serviceData = (PhysicalCartData) response;
                            sumPrice.setText("฿ " + String.valueOf(serviceData.getSubTotal()));
                            // cartItem holds the new quantity only after success, and that is the
                            // value the error path restores.
                            cartItem.setQuantity(sentQty);
                        }

                        @Override
                        public void onError(APIError apiError) {
                            numberPicker.setValue(cartItem.getQuantity());
                            Toast.makeText(CartActivity.this, "Unable to update quantity", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // This check runs after the update is sent, so reaching the limit both sends that
                // quantity and shows the alert; with maxQty 5, moving to 5 does both.
                if(numberPicker.getValue() >= cartItem.getMaxQty()){

                    final PopupDialog popupDialog = new PopupDialog(CartActivity.this, "Maximam Selected !");
                    popupDialog.alertDialogBuilder.setTitle("Alert");
                    // OK only dismisses the dialog.
                    popupDialog.alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    popupDialog.DialogShow();
                }


            }
        });



        itemProductName.setText(cartItem.getProductName());

        // Free products show Free instead of their price, and all others show the integer price
        // after the currency sign.
        if (!cartItem.isFreeProduct())
            price.setText("฿"+String.valueOf(cartItem.getPrice()));
        else {
            price.setText("Free");
        }


        // RGB_565 uses two bytes per pixel instead of four, and skipMemoryCache keeps these images
        // out of the memory cache, so repeated loads come from the disk cache that AUTOMATIC
        // allows.
        GlideApp.with(this)
            .load(cartItem.getImageUrl())
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .fitCenter()
                .into(imageProduct);


        // Rows are appended in call order, so the list follows the order of the cart array.
        layoutCartList.addView(cart_product);

    }
}
