/*
 * Shows a single "my orders" row; tapping it as a logged-in user asks StoreManager for a token,
 * then builds a sign-in URL on the physical store web page that carries the token, its expiry and
 * a redirect to the orders path, and opens it with an ACTION_VIEW intent. While the request runs,
 * a loading popup is shown and the row is dimmed, and the success and error callbacks both undo
 * this. Logged-out users are sent to the login helper instead.
 */
package com.veldaro.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.component.PopupLoading;
import com.veldaro.helper.Helper;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.pastelkeyboard.R;

import org.json.JSONException;
import org.json.JSONObject;

import tgio.rncryptor.RNCryptorNative;

public class OtherPhysicalProductFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    RecyclerView recyclerViewListOther;
    private RecyclerView.Adapter<OtherViewHolder> adapterCartList;
    private RNCryptorNative mRnCryptor;

    private final static String KEY_ENCRYPT = "YOUR_ENCRYPTION_KEY";
    private boolean statusMyOrderClick = true;
    public OtherPhysicalProductFragment() {
        // Required empty public constructor
    }

    public static OtherPhysicalProductFragment newInstance(String param1, String param2) {
        OtherPhysicalProductFragment fragment = new OtherPhysicalProductFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_physical_product, container, false);
        recyclerViewListOther = view.findViewById(R.id.list_other);
        getViewCart();
        return view;
    }

    private void getViewCart() {
        LinearLayoutManager cartLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewListOther.setLayoutManager(cartLayoutManager);
        adapterCartList = new RecyclerView.Adapter<OtherViewHolder>() {
            @Override
            public OtherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // With a null parent the XML layout params are lost, so full-width, wrap-height
                // params are set explicitly.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_other_physical_items, null, false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                return new OtherViewHolder(view);
            }

            @Override
            public void onBindViewHolder(final OtherViewHolder holder, int position) {
                // With a count of 1 only position 0 is bound, so the title and listener are not
                // chosen by position.
                holder.titleMenu.setText(getString(R.string.my_orders));
                holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Setting.isUserLoggedIn()) {
                            // A new popup is made on each tap and captured by both callbacks, so
                            // each one dismisses the same instance it showed.
                            PopupLoading mPopup = new PopupLoading(getContext());
                            mPopup.showPopup();
                            // Dimming to 0.3 marks the request as pending; both callbacks set it
                            // back to 1.
                            holder.mainLayout.setAlpha(0.3f);
                            StoreManager.getInstance(getContext()).getCreateTokenPhysicalProduct(new StoreManager.APIManagerListener() {
                                @Override
                                public void onResult(Object result) {
                                    // The result is expected to be a JSONObject with "token" and
                                    // "expire"; getString throws JSONException if either is
                                    // absent, which jumps to the catch and skips every step after
                                    // it.
                                    JSONObject object = (JSONObject) result;
                                    String encyptToken = null;
                                    String expire = null;
                                    try {
                                        encyptToken = object.getString("token");
                                        expire = object.getString("expire");
                                        mRnCryptor = new RNCryptorNative();
                                        StoreManager.getInstance(getContext());
                                        final String decryptedToken = encyptToken;
                                        // The token goes into the URL exactly as received; for
                                        // token T and expiry E the result is base +
                                        // "/application-signin/?token=T&expire=E&request_url=/my-account/orders/".
                                        String URL = Setting.getPhysicalStoreWebPageURL() + "/application-signin/?token=" + decryptedToken + "&expire=" + expire + "&request_url=/my-account/orders/";

                                        // ACTION_VIEW passes the URL to whichever installed app
                                        // handles it, usually a browser, unless the page is gone.
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                                        // The callback can arrive after the fragment is detached,
                                        // and startActivity on a detached fragment throws
                                        // IllegalStateException, so it is skipped then.
                                        if (isAdded()) startActivity(i);
                                        holder.mainLayout.setAlpha(1f);
                                        statusMyOrderClick = true;
                                        mPopup.dismiss();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(APIError error) {
                                    // The error path restores the row and the popup just as the
                                    // success path does, then logs the error.
                                    holder.mainLayout.setAlpha(1f);
                                    statusMyOrderClick = true;
                                    mPopup.dismiss();
                                    Log.d("error", error.toString());
                                }
                            });

                        } else {
                            // The login flow is started with 28 passed as given; no token is
                            // requested.
                            Helper.startLoginFromOtherPhysicalProductIconClick(getActivity(), 28);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        };
        recyclerViewListOther.setAdapter(adapterCartList);
    }

    /**
     * Caches the title view and the clickable layout so that binding does not look them up again.
     */
    private class OtherViewHolder extends RecyclerView.ViewHolder {

        TextView titleMenu;
        ConstraintLayout mainLayout;
        public OtherViewHolder(View itemView) {
            super(itemView);
            titleMenu = (TextView) itemView.findViewById(R.id.title_menu);
            mainLayout = itemView.findViewById(R.id.main_layout);
        }
    }
}
