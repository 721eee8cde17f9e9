/*
 * Shows a themed grid of the mini apps that are not on the buddy bar, and opens one when it is
 * tapped. The constructor inflates the layout, colours it from the keyboard theme and reads the
 * saved menu arrangement from preferences. It drops the entries flagged as on the bar and hands
 * the rest to MoreMiniAppDataAdapter. A tap maps the entry's "name" to a BuddyBarItem id and sends
 * that id to the listener through keyboardAppOpenMiniApp. A bar button opens a confirmation
 * overlay, whose confirm button asks the listener to go to the arrange-apps destination.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.veldaro.adapter.MoreMiniAppDataAdapter;
import com.veldaro.component.ItemOffsetDecoration;
import com.veldaro.customview.BuddyBarItem;
import com.veldaro.helper.Helper;
import com.veldaro.listener.RecyclerItemClickListener;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.object.SubscriptionDetail;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoreMiniApp extends KeyboardApp {
    private KeyboardAppListener mListener;
    private Context mContext;

    private ConstraintLayout layoutBar, layoutConfirmGotoApp, layoutConfirmGotoAppBar;
    private Button buttonConfirmGoToApp;
    private ImageButton buttonGoToAppBar;
    private ImageButton buttonCloseConfirm;

    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private KeyboardThemeColor mKeyboardTheme;

    public MoreMiniApp(Context context, int keyboardHeight, KeyboardThemeColor keyboardTheme, KeyboardAppListener keyboardAppListener) {
        super(context);

        // Sized to the full width and to the keyboard height passed in by whoever built this view.
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the returned view is this layout itself, with the inflated
        // children inside it.
        View view = inflater.inflate(R.layout.layout_more_app, this, true);

        mKeyboardTheme = keyboardTheme;
        mListener = keyboardAppListener;
        mContext = context;

        Helper.setBackgroundWithTheme(context, keyboardTheme, view);

        mRecyclerView = view.findViewById(R.id.recycler_view_app);
        buttonGoToAppBar = view.findViewById(R.id.button_more_app);
        layoutBar = view.findViewById(R.id.layout_bar);
        layoutConfirmGotoApp = view.findViewById(R.id.layout_go_app);
        layoutConfirmGotoAppBar = view.findViewById(R.id.layout_go_app_bar);
        buttonConfirmGoToApp = view.findViewById(R.id.button_confirm_go_app);
        buttonCloseConfirm = view.findViewById(R.id.button_close_confirm);

        int colorBackground;
        int buttonTextColor ;
        // Themes with a default colour use it and its text colour; otherwise the button colours
        // are used. Either way, one background colour and one foreground colour are chosen for the
        // bar elements below.
        if(null != keyboardTheme.getDefaultColor()){
            colorBackground = keyboardTheme.getDefaultColorDrawable().getColor();
            buttonTextColor = keyboardTheme.getDefaultTextColorDrawable().getColor();
        }else{
            colorBackground = keyboardTheme.getButtonBackgroundColorDrawable().getColor();
            buttonTextColor = keyboardTheme.getButtonTextColorDrawable().getColor();
        }
        layoutBar.setBackgroundColor(colorBackground);
        layoutConfirmGotoAppBar.setBackgroundColor(colorBackground);
        buttonGoToAppBar.getDrawable().setTint(buttonTextColor);
        buttonCloseConfirm.getDrawable().setTint(buttonTextColor);
        buttonConfirmGoToApp.setBackgroundTintList(ColorStateList.valueOf(buttonTextColor));
        buttonConfirmGoToApp.setTextColor(buttonTextColor);
        // The confirmation overlay starts hidden and is shown only by the bar button.
        layoutConfirmGotoApp.setVisibility(View.GONE);
        mRecyclerView.setHasFixedSize(true);
        // The column count is a resource integer, so it can differ by device configuration.
        int columnCount = context.getResources().getInteger(R.integer.more_app_recycler_column);
        mLayoutManager = new GridLayoutManager(mContext, columnCount, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        Setting.prepareBuddyBarApp(this.getContext());

        Type buddyMenuListType = new TypeToken<List<Map>>() {}.getType();
        // The stored list is deserialised as maps. Each entry must carry a Boolean under "status"
        // and a value under "name". When the list is null, the filtering is skipped and null
        // reaches the adapter as is.
        final List<Map> buddyMenuItems = (List<Map>) AppPreferences.defaultPreferences(context).getObject("SettingArrangeMenubar", buddyMenuListType);

        // only apps not already shown on the buddy bar are listed here
        List<Map> positionRemoved = new ArrayList<>(0);
        // On-bar entries are collected first and removed afterwards with removeAll. Removing from
        // the list while the for-each iterates over it would throw a
        // ConcurrentModificationException.
        if(null != buddyMenuItems) {
            for (Map map: buddyMenuItems) {
                // Unboxing to boolean means an entry without "status" throws a
                // NullPointerException here.
                boolean isOnBar = (boolean) map.get("status");
                if(isOnBar){
                    positionRemoved.add(map);
                }
            }
            buddyMenuItems.removeAll(positionRemoved);
        }

        SubscriptionDetail userSubscription = StoreManager.getUserSubscriptionDetail();
        // Premium items are unlocked only when the subscription is non-null and active.
        boolean premiumApp = (null != userSubscription) && userSubscription.isSubscriptionActive();
        MoreMiniAppDataAdapter myAdapter = new MoreMiniAppDataAdapter(mContext, buddyMenuItems, premiumApp);
        myAdapter.setKeyboardTheme(mKeyboardTheme);
        mRecyclerView.setAdapter(myAdapter);
        // The same spacing dimension is applied to all four sides of each grid item.
        mRecyclerView.addItemDecoration(new ItemOffsetDecoration(context, R.dimen.item_more_app_spacing, R.dimen.item_more_app_spacing, R.dimen.item_more_app_spacing, R.dimen.item_more_app_spacing));
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this.getContext(), mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(RecyclerView recyclerView, View view, int position) {
                // Positions index the same filtered list the adapter displays, so a tapped cell
                // maps back to its entry here.
                Map currentMap = buddyMenuItems.get(position);
                String idName = currentMap.get("name").toString();
                // Stays 0 when the name matches none of the cases below, and that 0 is still sent
                // to the listener. For example, "calculator" sends BuddyBarItem.MENU_CALCULATOR_ID
                // instead.
                int appId = 0;

                switch (idName) {
                    case "cutefont":
                        appId = BuddyBarItem.MENU_CUTE_FONT_ID;
                        break;
                    case "textart":
                        appId = BuddyBarItem.MENU_TEXT_ART_ID;
                        break;
                    case "quicktext":
                        appId = BuddyBarItem.MENU_QUICK_TEXT_ID;
                        break;
                    case "numberpad":
                        appId = BuddyBarItem.MENU_PHONE_PAD_ID;
                        break;
                    case "calculator":
                        appId = BuddyBarItem.MENU_CALCULATOR_ID;
                        break;
                    case "datetime":
                        appId = BuddyBarItem.MENU_DATETIME_ID;
                        break;
                    case "share":
                        appId = BuddyBarItem.MENU_SHARE_ID;
                        break;
                    case "photo":
                        appId = BuddyBarItem.MENU_PHOTO_GALLERY_ID;
                        break;
                    case "sticker":
                        appId = BuddyBarItem.MENU_STICKER_ID;
                        break;
                    case "settings":
                        appId = BuddyBarItem.MENU_SETTINGS_ID;
                        break;
                    case "contact":
                        appId = BuddyBarItem.MENU_CONTACT_ID;
                        break;
                    case "symbol":
                        appId = BuddyBarItem.MENU_SYMBOL;
                        break;
                    case "translation":
                        appId = BuddyBarItem.MENU_TRANSLATION;
                        break;
                    case "lotto":
                        appId = BuddyBarItem.MENU_LOTTO_ID;
                        break;
                    case "theme":
                        appId = BuddyBarItem.MENU_CHANGE_THEME_ID;
                        break;
                    case "giphy":
                        appId = BuddyBarItem.MENU_GIPHY;
                        break;
                    case "textProcessing":
                        appId = BuddyBarItem.MENU_TEXT_PROCESSING;
                        break;
                    case "adWeather":
                        appId = BuddyBarItem.MENU_AD_WEATHER;
                        break;
                    case "temperature":
                        appId = BuddyBarItem.MENU_WEATHER_TEMP;
                        break;
                    case "weatherCondition":
                        appId = BuddyBarItem.MENU_WEATHER_CONDITIONS;
                        break;
                    case "uv":
                        appId = BuddyBarItem.MENU_WEATHER_UV;
                        break;
                    case "sun":
                        appId = BuddyBarItem.MENU_WEATHER_SUN;
                        break;
                    case "moon":
                        appId = BuddyBarItem.MENU_WEATHER_MOON;
                        break;
                    case "precipitation":
                        appId = BuddyBarItem.MENU_WEATHER_PRECIPITATION;
                        break;
                    case "wind":
                        appId = BuddyBarItem.MENU_WEATHER_WIND;
                        break;
                }

                // When MiniAppManager built this view, it is the listener, and it relays the id to
                // its host through miniAppOpenMiniApp.
                mListener.keyboardAppOpenMiniApp(appId);
            }

            @Override public void onLongItemClick(View view, int position) {   }
        }));

        // Only reveals the confirmation overlay; no navigation happens until the confirm button is
        // pressed.
        buttonGoToAppBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutConfirmGotoApp.setVisibility(View.VISIBLE);
            }
        });

        buttonCloseConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutConfirmGotoApp.setVisibility(View.GONE);
            }
        });

        buttonConfirmGoToApp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the arrange-apps destination. MiniAppManager.keyboardAppGoToApp passes
                // KEYWORD_ARRANGE_APP on unchanged unless quick text is the active app.
                mListener.keyboardAppGoToApp(MiniAppManager.KEYWORD_ARRANGE_APP);
            }
        });

        // Tapping the overlay outside its buttons dismisses it, the same as the close button does.
        layoutConfirmGotoApp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutConfirmGotoApp.setVisibility(View.GONE);
            }
        });
    }
}
