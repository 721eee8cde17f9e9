package com.veldaro.pastelkeyboard;
import android.app.AppOpsManager;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.textservice.SpellCheckerSession;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import com.veldaro.customview.BuddyBarItem;
import com.veldaro.customview.EmojiKeyboard;
import com.veldaro.customview.FeatureButtonItem;
import com.veldaro.customview.SuggestionBarView;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.UnicodeFontManger;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.pastelapp.ArrangeBuddyBarAppsActivity;
import com.veldaro.pastelapp.MainActivity;
import com.veldaro.pastelapp.QuickTextListActivity;
import com.veldaro.services.ObservingService;

import java.io.File;

/**
 * Input method service that also acts as the listener for its own keyboard views, mini apps,
 * suggestion bar, clipboard and Giphy views.
 */
public class MainKeyboard extends InputMethodService implements
        KeyboardView.OnKeyboardActionListener,
        SpellCheckerSession.SpellCheckerSessionListener,
        LayoutKeyboardView.KeyboardListener,
        EmojiKeyboard.EmojiKeyboardListener,
        BuddyBarItem.BuddyBarItemListener,
        MiniAppManager.MiniAppListener,
        SuggestionBarView.SuggestionBarListener,
        ClipboardManager.OnPrimaryClipChangedListener,
        PreviewEmoji.previewEmojiListener,
        Giphy.GiphyListener,
        GiphySearchBar.GiphySearchbarListener, FeatureButtonItem.FeatureButtonItemListener {

    private StringBuilder mComposing = new StringBuilder();
    private LayoutKeyboard mQwertyKeyboard;
    private int mSelectedCuteFontId;

    private FrameLayout mViewBar;
    private View mViewBarMenu;
    private LinearLayout mLayoutBuddyBarMenuContent;
    private BuddyBarItem mButtonKeyboard;
    private BuddyBarItem mButtonMicrophone;
    private BuddyBarItem mButtonCuteFontRightBar;
    public TextProcessingItem textProcessingItem;
    private String currentSelectedKeyboardLanguage;
    private LayoutKeyboard mCurrentKeyboard;
    private Boolean isCuteFontOn;
    private MiniAppManager mMiniAppManager;
    private MiniBuddyBarAppManager mMiniBuddyBarAppManager;
    private InputTextBuddyBar mTranslationBar;

    private boolean mGiphyOn;

    private void updateBuddyBarItemMargin() {
        if(!Utils.isTablet(getApplicationContext())) {
            // Posted so that child and bar widths are read after layout. Before layout, getWidth()
            // returns 0 and every item would appear to fit. Tablets skip this redistribution
            // entirely.
            mViewBarMenu.post(new Runnable() {
                @Override
                public void run() {
                    int addedElement = 1;
                    int totalWidthElementsBeforeOutOfScreen = 0;
                    int widthChildFeatureBarOut = 0;
                    for (int i = 0; i < mLayoutBuddyBarMenuContent.getChildCount(); i++) {
                        if (mLayoutBuddyBarMenuContent.getChildAt(i) instanceof BuddyBarItem) {
                            BuddyBarItem buddyBarItem = (BuddyBarItem) mLayoutBuddyBarMenuContent.getChildAt(i);
                            widthChildFeatureBarOut = buddyBarItem.getWidth();
                            // Each item is counted with 20 extra pixels. The loop stops at the
                            // first BuddyBarItem whose running width would reach the bar width, so
                            // addedElement ends as the index of the last item that fits, not a
                            // count.
                            int widthCanDraw = buddyBarItem.getWidth() + totalWidthElementsBeforeOutOfScreen + 20;
                            if (widthCanDraw >= mViewBar.getWidth()) {
                                break;
                            }
                            addedElement = i;
                            totalWidthElementsBeforeOutOfScreen = widthCanDraw;
                        } else {
                            FeatureButtonItem itemFeatured = (FeatureButtonItem) mLayoutBuddyBarMenuContent.getChildAt(i);
                            widthChildFeatureBarOut = itemFeatured.getWidth();
                        }
                    }
                    // Margins are only spread out when some child lies past the last fitting
                    // index. Otherwise the existing layout params are left unchanged.
                    if (addedElement < mLayoutBuddyBarMenuContent.getChildCount() - 1) {
                        // Worked example: bar width 1000, fitted width 900 and a last measured
                        // child width of 80 give 1000 - 900 + 40 + 10 = 150 spare pixels. With
                        // addedElement 4 that is 150 / 5 / 2 = 15 pixels per side, using integer
                        // division.
                        int marginSpace = mViewBar.getWidth() - totalWidthElementsBeforeOutOfScreen + widthChildFeatureBarOut / 2 + 10;
                        int margin_left_right = marginSpace / (addedElement + 1) / 2;
                        for (int i = 0; i < mLayoutBuddyBarMenuContent.getChildCount(); i++) {
                            if (mLayoutBuddyBarMenuContent.getChildAt(i) instanceof BuddyBarItem) {
                                BuddyBarItem buddyBarItem = (BuddyBarItem) mLayoutBuddyBarMenuContent.getChildAt(i);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buddyBarItem.getWidth(), buddyBarItem.getHeight());
                                if (i == 0) {
                                    lp.setMargins(margin_left_right + 15, 0, margin_left_right + 10, 0);
                                } else {
                                    lp.setMargins(margin_left_right + 10, 0, margin_left_right + 10, 0);
                                }
                                buddyBarItem.setLayoutParams(lp);
                            } else {
                                FeatureButtonItem buddyBarItem = (FeatureButtonItem) mLayoutBuddyBarMenuContent.getChildAt(i);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buddyBarItem.getWidth(), buddyBarItem.getHeight());
                                buddyBarItem.setLayoutParams(lp);
                            }

                        }

                    }
                }
            });
        }
    }

    private void updateBuddyBarBadgeStatus(int idBuddyBarItem) {
        BuddyBarItem buddyBarItemObj = null;
        for (int i = 0; i < mLayoutBuddyBarMenuContent.getChildCount(); i++) {
            if (mLayoutBuddyBarMenuContent.getChildAt(i) instanceof BuddyBarItem) {
                buddyBarItemObj = (BuddyBarItem) mLayoutBuddyBarMenuContent.getChildAt(i);
                // The exact class check skips subclasses of BuddyBarItem, so only plain items have
                // their badge cleared.
                if (buddyBarItemObj.getClass().equals(BuddyBarItem.class)) {
                    if (buddyBarItemObj.getId() == idBuddyBarItem && buddyBarItemObj.isShowBadge()) {
                        buddyBarItemObj.setShowBadge(false);
                        buddyBarItemObj.removeBadge();
                    }
                }
            }
        }
    }

    /**
     * Selection is exclusive. The fixed buttons and the bar items are each selected only when
     * their id equals the given one. Id 4022 posts a notification but changes no selection.
     */
    private void updateBuddyBarSelectedStatus(int idBuddyBarItem) {
        if (idBuddyBarItem == 4000)
            mButtonKeyboard.setSelected(true);
        else
            mButtonKeyboard.setSelected(false);

        if (idBuddyBarItem == 4010)
            mButtonMicrophone.setSelected(true);
        else
            mButtonMicrophone.setSelected(false);
        if (idBuddyBarItem == 4022)
            ObservingService.defaultService().postNotification("observerSetTextProcessing", textProcessingItem);
        if (idBuddyBarItem == 4027)
            mButtonCuteFontRightBar.setSelected(true);
        else
            mButtonCuteFontRightBar.setSelected(false);
        BuddyBarItem buddyBarItemObj = null;
        for (int i = 0; i < mLayoutBuddyBarMenuContent.getChildCount(); i++) {
            if (mLayoutBuddyBarMenuContent.getChildAt(i) instanceof BuddyBarItem) {
                buddyBarItemObj = (BuddyBarItem) mLayoutBuddyBarMenuContent.getChildAt(i);
                if (buddyBarItemObj.getClass().equals(BuddyBarItem.class)) {
                    if (idBuddyBarItem == buddyBarItemObj.getId()) {
                        buddyBarItemObj.setSelected(true);
                    } else {
                        buddyBarItemObj.setSelected(false);
                    }
                    if (buddyBarItemObj.getId() == 4005) { //if the Id of item is the id of Cute Font Item
                        buddyBarItemObj.turnOnBadge(isCuteFontOn);
                    }
                }
            }
        }
    }

    @Override
    public void miniAppPushText(String text) {
        Log.d("MainKeyboard", "miniAppPushText --> " + text);
        // Pending composing text is finished first so that it is kept and the pushed text lands
        // after it.
        getCurrentInputConnection().finishComposingText();
        commitText(text, 1);
        commitTyped(getCurrentInputConnection());
        updateSubscriptionLogData();
    }

    @Override
    public void miniAppSentKeyCode(int keyCode) {
        // The key code is passed both as the primary code and as the only entry of the codes
        // array.
        onKey(keyCode, new int[]{keyCode});
    }

    @Override
    public void miniAppGoToApp(String action) {
        // A null or unmatched action does nothing. Only this branch checks that an activity
        // resolves before starting it.
        if (action != null && action.equals("pastelapp-11")) {
            Intent intent = new Intent(this, QuickTextListActivity.class);
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("keyboard_keyword", action);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } else if (action != null && action.equals("pastelapp-20")) {
            // The active mini app is closed before the main activity is brought forward.
            mMiniAppManager.deactivateApp();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getApplicationContext().startActivity(intent);
        } else if (action != null && action.equals("pastelapp-12")) {
            Intent intent = new Intent(getApplicationContext(), ArrangeBuddyBarAppsActivity.class);
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isArrangeBuddyBar", true);
            getApplicationContext().startActivity(intent);
        } else if (action != null && action.equals("pastelapp-13")) {
            Intent intent = new Intent(getApplicationContext(), ArrangeBuddyBarAppsActivity.class);
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isArrangeBuddyBar", false);
            getApplicationContext().startActivity(intent);
        }
    }

    @Override
    public void miniAppSelectedCuteFont(int cuteFontId, String internalId) {
        // The font id is reread from preferences, defaulting to 0. Zero turns cute font off and
        // hides the right bar button.
        mSelectedCuteFontId = AppPreferences.defaultPreferences(getApplicationContext()).getInt("SettingSelectedCuteFontId", 0);
        if (mSelectedCuteFontId != 0){
            this.isCuteFontOn = true;
        } else {
            this.isCuteFontOn = false;
            if(mButtonCuteFontRightBar.getVisibility() == View.VISIBLE) {
                mButtonCuteFontRightBar.setVisibility(View.GONE);
            }
        }
        UnicodeFontManger cuteFont = UnicodeFontManger.getInstance(getApplicationContext());
        cuteFont.prepareFont(mSelectedCuteFontId);
        mMiniAppManager.deactivateApp();
        // The keyboard button's tag must hold a numeric id. Integer.valueOf throws
        // NumberFormatException otherwise.
        updateBuddyBarSelectedStatus(Integer.valueOf(mButtonKeyboard.getTag().toString()));
        // internalId must be non-null. A different language switches keyboards, while the same one
        // just returns to the letter keyboard.
        if (!internalId.equals(currentSelectedKeyboardLanguage)) {
            switchToLanguage(internalId);
        } else {
            switchToLetterKeyboardFromMenu();
        }
        updateSubscriptionLogData();
    }

    @Override
    public void miniAppSentContent(String description, String mimeType, File file) {
        updateSubscriptionLogData();
        doCommitContent(description, mimeType, file);
    }

    @Override
    public void miniAppEditText(boolean append, String text) {
        // When append is false, the current composing region is finished first, so the text starts
        // a new region. When it is true, setComposingText replaces the existing composing region
        // with text.
        if (!append) {
            getCurrentInputConnection().finishComposingText();
        }
        getCurrentInputConnection().setComposingText(text, 1);
        updateSubscriptionLogData();
    }

    @Override
    public void miniAppChangeTheme(KeyboardTheme theme) {
        handleChangeTheme(theme);
    }

    @Override
    public void miniAppUpdatePreference() {
        updatePreferenceValue();
    }

    @Override
    public void miniAppChangeBuddyBarDefault(int type) {
        mMiniBuddyBarAppManager.deactivateApp();
        mMiniBuddyBarAppManager.getCurrentViewApp();
        mMiniAppManager.openGiphyAppOldPage(7019, "en_us");
    }

    @Override
    public void miniAppChangeBuddyBar(int type) {
        mMiniBuddyBarAppManager.activateKeyboardApp(7020, "en_us");
        mGiphyOn = true;
        switchToLetterKeyboardFromMenu();
        // The cast throws ClassCastException if the current buddy bar view is not a
        // GiphySearchBar.
        mTranslationBar = (GiphySearchBar) mMiniBuddyBarAppManager.getCurrentViewApp();
        setLayoutKeyboard(mQwertyKeyboard);
        // The letter keyboard's action key is switched to search while the Giphy search bar is
        // active.
        mCurrentKeyboard.setImeOptions(getResources(), EditorInfo.IME_ACTION_SEARCH, null);
    }

    @Override
    public void miniAppOpenKeyboard(int typeKeyboard, String contentSearch) {
        // Clears the flag set when the search bar opened, before the search is handed to the Giphy
        // app.
        mGiphyOn = false;
        mMiniAppManager.keyboardAppOpenGiphy(typeKeyboard, contentSearch);
        ((Giphy) mMiniAppManager.keyboardApp).searchGiphy(contentSearch);
    }

    @Override
    public void miniAppkeyboardAppUpdateTextProcessing() {
        countWordProcessing("");
    }

    @Override
    public void miniAppSelectedMoreSuggestionText(String suggestion) {
        mMiniAppManager.deactivateApp();
        // Double quotes are stripped before the suggestion is inserted.
        if (suggestion.contains("\"")) {
            suggestion = suggestion.replace("\"", "");
        }
        getCurrentInputConnection().setComposingText(suggestion, 1);
        // mComposing is cleared before the composing region is finished, so getOutputText receives
        // an empty string.
        mComposing.setLength(0);
        getCurrentInputConnection().finishComposingText();
        setComposingText("", 1);
        updateSubscriptionLogData();
        getOutputText(mComposing.toString());
        closeSuggestBar(false);
    }

    private void doCommitContent(final String description, final String mimeType, File tmpFile) {
        doCommitContent(MainKeyboard.this, description, mimeType, tmpFile);
    }

    private void doCommitContent(Context context, final String description, final String mimeType, File tmpFile) {
        final EditorInfo editorInfo = getCurrentInputEditorInfo();
        if (!validatePackageName(editorInfo)) {
            return;
        }
        // The authority string must match the FileProvider declared for this app. getUriForFile
        // throws IllegalArgumentException for a file outside its configured paths.
        final Uri contentUri =
                FileProvider.getUriForFile(
                        context, "com.veldaro.pastelkeyboardfree.inputcontent", tmpFile);
        final int flags;
        // From N_MR1, read access travels with commitContent via the flag. Before that, the
        // editor's package gets an explicit URI grant. A failed grant is only logged, and the
        // commit is still attempted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // Read access is granted through commitContent() on newer platforms
            flags = InputContentInfoCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
        } else {
            flags = 0;
            try {
                grantUriPermission(
                        editorInfo.packageName, contentUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                Log.e("MainKeyboard", "grantUriPermission failed packageName=" + editorInfo.packageName
                        + " contentUri=" + contentUri, e);
            }
        }
        final ClipDescription clipDescription = new ClipDescription(description, new String[]{mimeType});
        final InputContentInfoCompat imageInfo = new InputContentInfoCompat(contentUri, clipDescription, null);
        final boolean supported = InputConnectionCompat.commitContent(getCurrentInputConnection(), getCurrentInputEditorInfo(), imageInfo, flags, null);
        // When the editor does not accept the content, the file is offered through a share chooser
        // instead. The chooser always declares image/png.
        if (!supported) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(getPackageManager()) != null) {
                // NEW_TASK is set again on the chooser intent itself, because it is started from a
                // service context.
                startActivity(Intent.createChooser(intent, "share image").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    @Override
    public void miniAppSendNewsFeedEmptyStatus(boolean isEmptyNewsFeed) {
        if (isEmptyNewsFeed) {
            this.hideBuddyBarMicrophone();
            // The microphone button is hidden even when the keyboard button does not exist yet.
            // The switch back to letters needs mButtonKeyboard.
            if (mButtonKeyboard != null) {
                clearUnWantedViewByFocusIn("");
                switchToLetterKeyboardFromMenu();
                updateBuddyBarSelectedStatus(Integer.valueOf(mButtonKeyboard.getTag().toString()));
            }
        }
    }

    @Override
    public void miniAppOpenMiniApp(int idMiniApp) {
        buddyBarItemClicked(String.valueOf(idMiniApp),true);
    }

    private boolean isCommitContentSupported(
            EditorInfo editorInfo,
            String mimeType) {
        if (editorInfo == null) {
            return false;
        }

        if (getCurrentInputConnection() == null) {
            return false;
        }
        if (!validatePackageName(editorInfo)) {
            return false;
        }

        final String[] supportedMimeTypes = EditorInfoCompat.getContentMimeTypes(editorInfo);
        for (String supportedMimeType : supportedMimeTypes) {
            if (ClipDescription.compareMimeTypes(mimeType, supportedMimeType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * From M onward, a non-null package name is accepted. On older platforms, the bound client's
     * uid must own that package before content is shared with it.
     */
    private boolean validatePackageName(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return false;
        }
        final String packageName = editorInfo.packageName;
        if (packageName == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }

        final InputBinding inputBinding = getCurrentInputBinding();
        if (inputBinding == null) {
            Log.e("MainKeyboard", "inputBinding should not be null here. "
                    + "You are likely to be hitting b.android.com/225029");
            return false;
        }
        final int packageUid = inputBinding.getUid();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final AppOpsManager appOpsManager =
                    (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            try {
                // checkPackage throws when the uid does not own the package name, and that is
                // treated as a failed match.
                appOpsManager.checkPackage(packageUid, packageName);
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        final String possiblePackageNames[] = getPackageManager().getPackagesForUid(packageUid);
        for (final String possiblePackageName : possiblePackageNames) {
            if (packageName.equals(possiblePackageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Showing or hiding the microphone changes which items occupy the bar, so margins are
     * recomputed.
     */
    private void displayBuddyBarMicrophone() {
        this.mButtonMicrophone.setVisibility(View.VISIBLE);
        this.updateBuddyBarItemMargin();
    }

    private void hideBuddyBarMicrophone() {
        this.mButtonMicrophone.setVisibility(View.GONE);
        this.updateBuddyBarItemMargin();
    }

    private void displayBuddyBarMicrophoneBadge() {
        this.mButtonMicrophone.setShowCautionBadge(true);
        // Invalidated so the caution badge is drawn. Hiding uses removeBadge instead.
        this.mButtonMicrophone.invalidate();
    }

    private void hideBuddyBarMicrophoneBadge() {
        this.mButtonMicrophone.setShowCautionBadge(false);
        this.mButtonMicrophone.removeBadge();
    }
}
