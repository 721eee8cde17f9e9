package com.veldaro.pastelkeyboard;

import android.content.ClipboardManager;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.util.Log;
import android.view.textservice.SpellCheckerSession;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.veldaro.customview.BuddyBarItem;
import com.veldaro.customview.EmojiKeyboard;
import com.veldaro.customview.FeatureButtonItem;
import com.veldaro.customview.SuggestionBarView;
import com.veldaro.helper.MenuBuddyBarHelper;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.KeyboardThemeColor;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MainKeyboard extends InputMethodService  implements KeyboardView.OnKeyboardActionListener,
        SpellCheckerSession.SpellCheckerSessionListener, LayoutKeyboardView.KeyboardListener,
        EmojiKeyboard.EmojiKeyboardListener, BuddyBarItem.BuddyBarItemListener, MiniAppManager.MiniAppListener,
        SuggestionBarView.SuggestionBarListener, ClipboardManager.OnPrimaryClipChangedListener,
        PreviewEmoji.previewEmojiListener, Giphy.GiphyListener, GiphySearchBar.GiphySearchbarListener, FeatureButtonItem.FeatureButtonItemListener
{

    private int cuteFontIndex;

    private Boolean isCuteFontOn ;

    private LinearLayout mLayoutBuddyBarMenuContent;

    private   KeyboardThemeColor mCurrentActiveTheme;

    private List<Map> mKeyboardAppList;

    /**
     * Rebuilds the buddy bar from scratch. It adds the enabled menu entries in their stored order,
     * then a "more" button if any entry is disabled, then inserts the keyboard app buttons at
     * their own positions, and finally adjusts margins.
     */
    private void updateBuddyBarMenuContent() {

        int height =  (int) getResources().getDimension(R.dimen.bar_height);
        int width = (int) getResources().getDimension(R.dimen.bar_height);

        mLayoutBuddyBarMenuContent.removeAllViews();

        AppPreferences mAppPreferences = AppPreferences.defaultPreferences(this);

        Boolean isAddMoreIconButton = false;
        // The stored list must exist. A null result would fail in the loop below.
        List<Map> settingMenuArrayArrange = (List<Map>) mAppPreferences.getObject("SettingArrangeMenubar", new TypeToken<List<Map>>() {
        }.getType());

        int productButtonIndex = 0;

        for ( Map _value : settingMenuArrayArrange ) {

            // Every entry needs a non-null Boolean "status". Unboxing a null value throws.
            Boolean _status = (Boolean) _value.get("status");

            // A disabled entry adds no button of its own, but it makes the "more" button appear
            // after the loop.
            if (!_status) {
                isAddMoreIconButton = true;
                continue;
            }

            BuddyBarItem menuButton = new BuddyBarItem(this);

            /** Set Menu Color **/
            menuButton.setMenuIconColorAndBackgroundColor( this, mCurrentActiveTheme );

            String buttonName = _value.get("name").toString();

            // Width is recalculated for each item. The "more" button later reuses whatever value
            // was left from the last enabled item.
            width = MenuBuddyBarHelper.getBuddyBarWidth(buttonName, height, this );

            if( MenuBuddyBarHelper.isNeedDraw(buttonName ) ) {
                menuButton.setWillNotDraw(false);
            } else {
                menuButton.setWillNotDraw(true);
                menuButton.createView(buttonName, width, height );
            }

            menuButton.setListener(this);

            // A name not listed below gets no id or tag, but its button is still added to the bar.
            switch (buttonName) {
                case "lotto":

                    menuButton.setId(4018);
                    menuButton.setTag(4018);

                    if ( (Boolean) _value.get("status") ) {

                        // Current time in whole seconds, narrowed to int for comparison with the
                        // stored open time.
                        int currentTimestamp = Long.valueOf(System.currentTimeMillis() / 1000).intValue();
                        Long currentTimestamp2 = System.currentTimeMillis();
                        // Ten minutes is 600000 ms, and dividing by 1000 gives 600 s.
                        Long timestampToCheck  = TimeUnit.MINUTES.toMillis(10);
                        timestampToCheck = timestampToCheck / 1000;
                        // Seconds since the last successful lottery check. For example, a check at
                        // 1000 and a rebuild at 1700 gives 700, which is at least 600, so a new
                        // request is sent.
                        long diff = currentTimestamp - AppPreferences.KEY_BUDDY_BAR_LOTTO_TIME_STAMP_FOR_OPEN_KEYBOARD;

                        // The server is only queried while the badge is not already showing and at
                        // least 600 s have passed.
                        if ( (!mAppPreferences.getBoolean("KeyBuddyBarLottoBadgeShow")) && ( diff >= timestampToCheck ) ) {

                            Log.d("BUDDY_BAR_LOTTO", String.valueOf( mAppPreferences.getBoolean("KeyBuddyBarLottoBadgeShow") ));
                            // Adding the current seconds makes each request URL differ.
                            String URL = "https://cdn.example/lottery/lottery.json?q=" + currentTimestamp;
                            StringRequest stringRequest = new StringRequest(URL, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    JsonParser parser = new JsonParser();
                                    JsonObject jsonObject = parser.parse(response).getAsJsonObject();
                                    int timeStamp = jsonObject.get("latest_timestamp").getAsInt();

                                    // The check time is recorded only on a successful response.
                                    // After a failure the next rebuild tries again.
                                    AppPreferences.KEY_BUDDY_BAR_LOTTO_TIME_STAMP_FOR_OPEN_KEYBOARD = currentTimestamp;

                                    if ( AppPreferences.KEY_BUDDY_BAR_LOTTO_TIME_STAMP != timeStamp ) {

                                        // The badge is only turned on here. Clearing it happens
                                        // elsewhere.
                                        if ( AppPreferences.KEY_BUDDY_BAR_LOTTO_TIME_STAMP_IN_DEVICE < timeStamp ) { // device copy is older than the server's, show the badge
                                            mAppPreferences.setBoolean("KeyBuddyBarLottoBadgeShow", true);
                                            Log.d("BUDDY_BAR_LOTTO2", "KeyBuddyBarLottoBadgeShow");
                                        }

                                        // Both branches store the server timestamp, so the next
                                        // response is compared against it.
                                        AppPreferences.KEY_BUDDY_BAR_LOTTO_TIME_STAMP = timeStamp; // getting time stamp

                                        Log.d("BUDDY_BAR_LOTTO3", String.valueOf(timeStamp));
                                    } else {
                                        AppPreferences.KEY_BUDDY_BAR_LOTTO_TIME_STAMP = timeStamp; // getting time stamp
                                    }

                                    // The badge state is read back from preferences, so an earlier
                                    // stored "true" still shows.
                                    Boolean isShow = mAppPreferences.getBoolean("KeyBuddyBarLottoBadgeShow", false);
                                    // This runs when the response arrives and updates the button
                                    // created in this pass.
                                    menuButton.setShowBadge(isShow);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Toast.makeText(getApplicationContext(), "Some error occurred!!", Toast.LENGTH_SHORT).show();
                                }
                            });
                            RequestQueue requestQueue = Volley.newRequestQueue(this);
                            requestQueue.add(stringRequest);
                        }
                    }

                    break;
                case "translation":

                    menuButton.setId(4017);
                    menuButton.setTag(4017);

                    // The translation badge is only set when stored as true. Otherwise the button
                    // keeps its default.
                    Boolean isShow = mAppPreferences.getBoolean("KeyBuddyBarTranslateBadgeShow", false);
                    if( isShow ) {
                        menuButton.setShowBadge( true );
                    }

                    break;
                case "temperature":
                    menuButton.setId(4031);
                    menuButton.setTag(4031);
                    break;
                case "weatherCondition":
                    menuButton.setId(4032);
                    menuButton.setTag(4032);
                    break;
                case "uv":
                    menuButton.setId(4033);
                    menuButton.setTag(4033);
                    break;
                case "sun":
                    menuButton.setId(4034);
                    menuButton.setTag(4034);
                    break;
                case "moon":
                    menuButton.setId(4035);
                    menuButton.setTag(4035);
                    break;
                case "precipitation":
                    menuButton.setId(4036);
                    menuButton.setTag(4036);
                    break;
                case "wind":
                    menuButton.setId(4037);
                    menuButton.setTag(4037);
                    break;
                case "settings":
                    menuButton.setId(4013);
                    menuButton.setTag(4013);
                    break;

                case "cutefont":
                    menuButton.setId(4005);
                    menuButton.setTag(4005);

                    // isCuteFontOn is unboxed here, so it must not be null when a cutefont entry
                    // is enabled.
                    menuButton.setShowGreenDot(isCuteFontOn);

                    // Records the cutefont button's position among the added enabled buttons.
                    // Disabled entries are skipped and do not count.
                    cuteFontIndex = productButtonIndex;

                    break;

                case "contact":
                    menuButton.setId(4014);
                    menuButton.setTag(4014);
                    break;
                case "theme":

                    menuButton.setId(4020);
                    menuButton.setTag(4020);
                    menuButton.setShowBadge( mAppPreferences.getBoolean("KeyFavoriteNewThemeStatus", false) );

                    break;
                case "share":
                     menuButton.setId(4019);
                    menuButton.setTag(4019);
                    break;
                case "photo":
                    menuButton.setId(4006);
                    menuButton.setTag(4006);
                    break;
                case "textart":
                    menuButton.setId(4007);
                    menuButton.setTag(4007);
                    break;
                case "sticker":
                    menuButton.setId(4008);
                    menuButton.setTag(4008);
                    break;
                case "calculator":
                    menuButton.setId(4009);
                    menuButton.setTag(4009);
                    break;
                case "quicktext":
                    menuButton.setId(4004);
                    menuButton.setTag(4004);
                    break;
                case "giphy":
                    menuButton.setId(4021);
                    menuButton.setTag(4021);

                    // The Giphy and text processing badges default to shown until their flags are
                    // stored.
                    Boolean showBadge = mAppPreferences.getBoolean("KeyBuddyBarGiphyBadgeShow", true);
                    menuButton.setShowBadge( showBadge );

                    break;
                case "textProcessing":
                    menuButton.setId(4022);
                    menuButton.setTag(4022);

                    Boolean showBadgeTextProcessing = mAppPreferences.getBoolean("KeyBuddyBarTextProcessingBadgeShow", true);
                    menuButton.setShowBadge( showBadgeTextProcessing );

                    break;
                case "symbol":
                    menuButton.setId(4016);
                    menuButton.setTag(4016);
                    break;
                case "numberpad":
                    menuButton.setId(4003);
                    menuButton.setTag(4003);
                    break;
                case "datetime":
                    menuButton.setId(4011);
                    menuButton.setTag(4011);
                    break;
                case "adWeather":
                    menuButton.setId(4030);
                    menuButton.setTag(4030);
                    break;
            }

            LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(width, height );

            // The first enabled button gets a 15 px left margin and every later one gets 10 px.
            if( productButtonIndex == 0 ) {
                btnLayoutParams.setMargins( 15, 0, 10, 0);
            } else {
                btnLayoutParams.setMargins( 10, 0, 10, 0);
            }

            menuButton.setLayoutParams(btnLayoutParams);
            mLayoutBuddyBarMenuContent.addView(menuButton);
            productButtonIndex++;
        }

        // The "more" button always goes after all enabled menu buttons.
        if (isAddMoreIconButton) {
            BuddyBarItem menuMoreButton = new BuddyBarItem(this);
            menuMoreButton.setWillNotDraw(false);
            menuMoreButton.setListener(this);
            menuMoreButton.setMenuIconColorAndBackgroundColor( this, mCurrentActiveTheme );

            menuMoreButton.setId(4012);
            menuMoreButton.setTag(4012);

            LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(width, height);
            btnLayoutParams.setMargins(10, 0, 10, 0);
            menuMoreButton.setLayoutParams(btnLayoutParams);
            menuMoreButton.setShowBadge( mAppPreferences.getBoolean("KeyBuddyBarMoreBadgeShow",false) );

            mLayoutBuddyBarMenuContent.addView(menuMoreButton);
        }

        // mKeyboardAppList must not be null, even when it is empty.
        if ( mKeyboardAppList.size() > 0 ) {

            int index = 0;

            for (Map _key : mKeyboardAppList) {

                // These values must be stored as Integer. Any other type fails the cast.
                Integer id = (Integer) _key.get("id");
                Integer position = (Integer) _key.get("index");
                Integer icon = (Integer) _key.get("iconImageId");

                BuddyBarItem menuButton = new BuddyBarItem(this);
                width = MenuBuddyBarHelper.getBuddyBarWidth(id.intValue(), height, this );

                if( MenuBuddyBarHelper.isNeedDraw(id.intValue() ) ) {
                    menuButton.setWillNotDraw(false);
                } else {
                    menuButton.setWillNotDraw(true);
                    menuButton.createView(id.intValue(), width, height );
                }

                menuButton.setListener(this);


                /** Set Menu Color **/
                menuButton.setMenuIconColorAndBackgroundColor(this, mCurrentActiveTheme);

                menuButton.setId(id);
                menuButton.setTag(id);

                menuButton.setIconImageId(icon);

                LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(width, height);

                // The index counts only app buttons, so the first app also gets the 15 px left
                // margin, wherever it lands in the bar.
                if( index == 0 ) {
                    btnLayoutParams.setMargins( 15, 0, 10, 0);
                } else {
                    btnLayoutParams.setMargins( 10, 0, 10, 0);
                }

                menuButton.setLayoutParams(btnLayoutParams);

                // Positions beyond the end are clamped to the child count, so the button is
                // appended instead of addView throwing. For example, with 3 children a position of
                // 7 becomes 3.
                if( position > (mLayoutBuddyBarMenuContent.getChildCount() - 1) ) {
                    position = mLayoutBuddyBarMenuContent.getChildCount();
                }

                mLayoutBuddyBarMenuContent.addView(menuButton, position.intValue());

                index++;
            }
        }

        // Runs after every button is in place, since insertions can change which button ends up
        // first or last.
        updateBuddyBarItemMargin();
    }

}
