/*
 * Builds a keyboard panel that lists stored quick-text snippets in a grid, sends a tapped snippet
 * as text, and offers space, enter and backspace keys plus a confirm-before-leaving button that
 * opens the app. The constructor inflates and themes the views, registers two observers on
 * ObservingService, then starts SelectQuickTextAsync, which reads all rows on a background thread
 * and, on the main thread, either creates the adapter (first load) or refills the shared
 * mQuickTextItems list in place. After each load, a pending quick-add text from preferences is
 * placed at index 0 as a QUICK_ADD item, and a prepared text is stored as a real row.
 * InsertQuickTextAsync writes one row and then starts SelectQuickTextAsync again, so an insert
 * from the panel ends with a refreshed list.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.veldaro.adapter.QuickTextAppDataAdapter;
import com.veldaro.component.ItemOffsetDecoration;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.room.AppDatabase;
import com.veldaro.room.QuickTextItem;
import com.veldaro.services.ObservingService;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/**
 * The panel's height is fixed by the constructor's maxHeight, and its list state is shared between
 * the async tasks, the adapter and the observers.
 */
public class QuickTextApp extends KeyboardApp {

    /**
     * Used as both the id and the title of the temporary quick-add item; isAlreadyHaveQuickAdd
     * recognises that item by this id, and only at index 0.
     */
    public static final String QUICK_ADD = "QuickAdd";

    // Views
    private RecyclerView mRecyclerView;
    private ImageView
            imageBackSpace,
            imageEnter,
            imageSpace;
    private ImageView buttonGoToAppBar;
    private ConstraintLayout
            buttonBackSpace,
            buttonEnter,
            buttonSpace,
            layoutBar,
            layoutNoQuickText;
    private ImageButton buttonGoToApp;
    private ConstraintLayout
            layoutConfirmGotoApp,
            layoutConfirmGotoAppBar;
    private Button buttonConfirmGoToApp;
    private ImageButton buttonCloseConfirm;
    private View
            divider2,
            divider3;

    private StaggeredGridLayoutManager mLayoutManager;
    private QuickTextAppDataAdapter mDataAdapter;
    private KeyboardThemeColor mKeyboardTheme;
    /**
     * The same list instance is handed to the adapter, so later loads must clear and refill it
     * rather than replace it; index 0 holds the quick-add item when one is shown.
     */
    private List<QuickTextItem> mQuickTextItems;
    private KeyboardAppListener mListener;

    private Context mContext;
    /**
     * Lets anonymous listeners and observers pass this panel to the async tasks.
     */
    private QuickTextApp mQuickTextApp;

    /**
     * Static with weak references so a pending query does not keep the panel or context alive;
     * onPostExecute runs on the main thread and touches the panel's fields directly.
     */
    private static class SelectQuickTextAsync extends AsyncTask<Void, Void, List<QuickTextItem>> {
        WeakReference<Context> mContext;
        WeakReference<QuickTextApp> mApp;

        public SelectQuickTextAsync(Context context, QuickTextApp app) {
            super();
            this.mContext = new WeakReference<>(context);
            this.mApp = new WeakReference<>(app);
        }

        @Override
        protected List<QuickTextItem> doInBackground(Void... args) {
            return AppDatabase.getAppDatabase(mContext.get()).quickTextDao().getAllQuickText();
        }

        @Override
        protected void onPostExecute(List<QuickTextItem> quickTextItems) {
            // If the panel has already been collected, the loaded rows are discarded.
            if (mApp.get() != null) {
                // First load: the adapter wraps the list itself, and click handling is attached
                // only after mDataAdapter is assigned, because handleAdapterOnTouch calls a method
                // on it.
                if (mApp.get().mDataAdapter == null) {
                    mApp.get().mQuickTextItems = quickTextItems;
                    mApp.get().mDataAdapter = new QuickTextAppDataAdapter(mContext.get(), mApp.get().mQuickTextItems);
                    mApp.get().mDataAdapter.setKeyboardTheme(mApp.get().mKeyboardTheme);
                    mApp.get().mRecyclerView.setAdapter(mApp.get().mDataAdapter);
                    mApp.get().handleAdapterOnTouch();
                }
                else {
                    // Later loads refill in place so the adapter keeps seeing the current list.
                    mApp.get().mQuickTextItems.clear();
                    mApp.get().mQuickTextItems.addAll(quickTextItems);
                }
                // The quick-add item is inserted before the adapter is notified; addQuickText runs
                // last because it may start an insert that triggers yet another load.
                mApp.get().addQuickAddItem();
                mApp.get().updateQuickTextAdapter();
                mApp.get().addQuickText();
            }
        }
    }

    /**
     * With the one-argument constructor mApp stays null, so onPostExecute skips the reload and
     * only the database write happens.
     */
    public static class InsertQuickTextAsync extends AsyncTask<QuickTextItem, Void, Void> {
        WeakReference<Context> mContext;
        WeakReference<QuickTextApp> mApp;

        public InsertQuickTextAsync(Context context, QuickTextApp app) {
            super();
            this.mContext = new WeakReference<>(context);
            this.mApp = new WeakReference<>(app);
        }

        public InsertQuickTextAsync(Context context) {
            super();
            this.mContext = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(QuickTextItem... args) {
            // Only the first item passed to execute is stored.
            QuickTextItem item = args[0];
            // The new row is ordered after the current count: with 3 stored rows it gets order 4.
            // The id set by the caller, such as QUICK_ADD or the prepared text, is replaced by a
            // random UUID before the write.
            item.setItemOrder(AppDatabase.getAppDatabase(mContext.get()).quickTextDao().getItemCount() + 1);
            item.setQuickTextId(UUID.randomUUID().toString());
            AppDatabase.getAppDatabase(mContext.get())
                    .quickTextDao().addQuickText(item);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Reloading rebuilds mQuickTextItems from the database, which also drops any displayed
            // quick-add item unless preferences still hold its text.
            if (mApp != null) {
                new SelectQuickTextAsync(mContext.get(), mApp.get()).execute();
            }
        }
    }

    public QuickTextApp(Context context, int maxHeight, KeyboardThemeColor theme, KeyboardAppListener listener) {
        super(context);
        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, maxHeight));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot set to true, inflate returns this panel, so view and this refer to the
        // same layout.
        View view = inflater.inflate(R.layout.layout_quicktext_app, this, true);

        mKeyboardTheme = theme;
        mListener = listener;
        mContext = context;
        mQuickTextApp = this;

        Helper.setBackgroundWithTheme(context, theme, view);

        // Initial Views
        mRecyclerView = view.findViewById(R.id.recycler_view_quicktext);
        imageBackSpace = view.findViewById(R.id.image_backspace);
        imageEnter = view.findViewById(R.id.image_enter);
        imageSpace = view.findViewById(R.id.image_space);
        buttonBackSpace = view.findViewById(R.id.button_backspace);
        buttonEnter = view.findViewById(R.id.button_enter);
        buttonSpace = view.findViewById(R.id.button_space);
        buttonGoToAppBar = view.findViewById(R.id.button_edit);
        divider2 = view.findViewById(R.id.divider2);
        divider3 = view.findViewById(R.id.divider3);
        layoutBar = view.findViewById(R.id.layout_bar);
        layoutNoQuickText = view.findViewById(R.id.layout_no_quicktext);
        buttonGoToApp = view.findViewById(R.id.button_go_to_app);
        layoutConfirmGotoApp = view.findViewById(R.id.layout_go_app);
        layoutConfirmGotoAppBar = view.findViewById(R.id.layout_go_app_bar);
        buttonConfirmGoToApp = view.findViewById(R.id.button_confirm_go_app);
        buttonCloseConfirm = view.findViewById(R.id.button_close_confirm);

        // Observers are registered before the first load starts, so a notification can arrive
        // while the adapter is still null; updateQuickTextAdapter tolerates that.
        handleQuickTextObserver();

        int keyColor;
        int iconColor;
        // Shift-key colours are used when the theme flags an RGB shift background; otherwise the
        // default text colour becomes the key background and the default colour becomes the icon
        // tint.
        if (theme.isButtonShiftRgbBackground()) {
            keyColor = theme.getButtonShiftBackgroundColorDrawable().getColor();
            iconColor = theme.getButtonShiftIconColorDrawable().getColor();
        }
        else {
            keyColor = theme.getDefaultTextColorDrawable().getColor();
            iconColor = theme.getDefaultColorDrawable().getColor();
        }
        int barColor;
        int accentColor;
        // Without a default colour the bar and accent fall back to the theme's button background
        // and button text colours.
        if (theme.getDefaultColor() == null) {
            barColor = theme.getButtonBackgroundColorDrawable().getColor();
            accentColor = theme.getButtonTextColorDrawable().getColor();
        }
        else {
            barColor = theme.getDefaultColorDrawable().getColor();
            accentColor = theme.getDefaultTextColorDrawable().getColor();
        }

        buttonBackSpace.setBackgroundColor(keyColor);
        buttonEnter.setBackgroundColor(keyColor);
        buttonSpace.setBackgroundColor(keyColor);
        layoutBar.setBackgroundColor(barColor);
        layoutConfirmGotoAppBar.setBackgroundColor(barColor);

        imageSpace.getDrawable().setTint(iconColor);
        imageEnter.getDrawable().setTint(iconColor);
        imageBackSpace.getDrawable().setTint(iconColor);
        divider2.setBackgroundColor(iconColor);
        divider3.setBackgroundColor(iconColor);

        buttonGoToAppBar.setBackgroundTintList(ColorStateList.valueOf(accentColor));
        buttonGoToAppBar.setColorFilter(accentColor);
        buttonCloseConfirm.getDrawable().setTint(accentColor);
        buttonConfirmGoToApp.setBackgroundTintList(ColorStateList.valueOf(accentColor));
        buttonConfirmGoToApp.setTextColor(accentColor);

        // 4 dp of padding is added above and below the list, not at the sides.
        int spacingInPixels = Utils.dpToPixel(getContext(), 4);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setPadding(0, spacingInPixels, 0, spacingInPixels);
        // One column in portrait, two otherwise.
        int spanCount = getSpanCount();
        mLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Handle other Views Click
        imageBackSpace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // delete key
                listener.keyboardAppSentKeyCode(-5);
            }
        });

        imageEnter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // done / enter key
                listener.keyboardAppSentKeyCode(-4);
            }
        });

        imageSpace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // space character
                listener.keyboardAppSentKeyCode(32);
            }
        });

        // This button opens the app at once, while the bar button first shows the confirmation
        // overlay.
        buttonGoToApp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.keyboardAppGoToApp(null);
            }
        });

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
                listener.keyboardAppGoToApp(null);
            }
        });

        // Tapping the overlay itself, outside its buttons, dismisses it.
        layoutConfirmGotoApp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutConfirmGotoApp.setVisibility(View.GONE);
            }
        });
        layoutConfirmGotoApp.setVisibility(GONE);

        mRecyclerView.addItemDecoration(
                new ItemOffsetDecoration(
                        context,
                        R.dimen.item_offset_1_column_left,
                        R.dimen.item_offset_1_column_top,
                        R.dimen.item_offset_1_column_right,
                        R.dimen.item_offset_1_column_bottom
                )
        );

        // Starts the first load; until it finishes mDataAdapter is null and no items are shown.
        new SelectQuickTextAsync(mContext, this).execute();
    }

    /**
     * Any orientation other than portrait, including an undefined one, yields two columns.
     */
    private int getSpanCount() {
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return 1;
        } else {
            // In landscape
            return 2;
        }
    }

    /**
     * Does nothing before the first load. The quick-add item counts toward the size, so a list
     * holding only that item hides the empty-state view.
     */
    private void updateQuickTextAdapter() {
        if (mDataAdapter != null) {
            mDataAdapter.notifyDataSetChanged();
            if (mQuickTextItems.size() <= 0) {
                layoutNoQuickText.setVisibility(VISIBLE);
            } else {
                layoutNoQuickText.setVisibility(GONE);
            }
        }
    }

    /**
     * A content tap sends the item's text; a quick-add tap clears the stored quick-add text and
     * saves the item as a permanent row, whose reload replaces the list; a delete tap removes
     * index 0 without checking its id, relying on the quick-add item being first.
     */
    private void handleAdapterOnTouch() {
        mDataAdapter.setOnItemClickListener(new QuickTextAppDataAdapter.OnItemClickListener() {
            @Override
            public void onQuickTextContentClick(QuickTextItem item) {
                mListener.keyboardAppSelectedText(item.getContent());
            }

            @Override
            public void onQuickAddContentClick(QuickTextItem item) {
                AppPreferences.clearPreferencesQuickAddText(mContext);
                new InsertQuickTextAsync(mContext, mQuickTextApp).execute(item);
            }

            @Override
            public void onQuickAddDeleteClick(QuickTextItem item) {
                AppPreferences.clearPreferencesQuickAddText(mContext);
                mQuickTextItems.remove(0);
                updateQuickTextAdapter();
            }
        });
    }

    /**
     * Null or empty lists return false; otherwise only the first element's id is compared.
     */
    private boolean isAlreadyHaveQuickAdd() {
        if (mQuickTextItems != null && !mQuickTextItems.isEmpty() && mQuickTextItems.get(0).getQuickTextId().equals(QUICK_ADD)) {
            return true;
        }

        return false;
    }

    /**
     * Quick-add is on unless the setting is false, and needs a non-empty text. An existing
     * quick-add item at index 0 is replaced so at most one is shown. The text key is removed only
     * once the list exists, so text that arrives before the first load is kept and shown by that
     * load.
     */
    private void addQuickAddItem() {
        AppPreferences preferences = AppPreferences.defaultPreferences(mContext);
        boolean quickAddEnabled = preferences.getBoolean("SettingQuickAddEnabled", true);
        String quickAddText = preferences.getString("SettingQuickAddText", "");

        if (quickAddEnabled && !quickAddText.equals("")) {
            QuickTextItem item = prepareQuickAddItem(quickAddText);

            if (isAlreadyHaveQuickAdd()) {
                mQuickTextItems.remove(0);
            }
            if (mQuickTextItems != null) {
                preferences.removeKey("SettingQuickAddText");
                mQuickTextItems.add(0, item);
            }
        }
    }

    /**
     * The prepared text is consumed once: its key is removed before the insert starts, so the
     * reload that insert triggers does not insert it again.
     */
    private void addQuickText() {
        AppPreferences preferences = AppPreferences.defaultPreferences(mContext);
        String quickText = preferences.getString("SettingQuickAddPrepareAddText", "");

        if (quickText != null && !quickText.equals("")) {
            preferences.removeKey("SettingQuickAddPrepareAddText");
            QuickTextItem item = new QuickTextItem();
            // This id is overwritten with a random UUID inside InsertQuickTextAsync.
            item.setQuickTextId(quickText);
            item.setTitle(quickText);
            item.setContent(quickText);
            AppPreferences.clearPreferencesQuickAddText(mContext);
            new InsertQuickTextAsync(mContext, mQuickTextApp).execute(item);
        }
    }

    /**
     * Builds an unsaved item marked with QUICK_ADD; the text goes only into the content.
     */
    public static QuickTextItem prepareQuickAddItem(String text) {
        QuickTextItem item = new QuickTextItem();
        item.setQuickTextId(QUICK_ADD);
        item.setTitle(QUICK_ADD);
        item.setContent(text);

        return item;
    }

    /**
     * Each notification key is cleared before this panel's observer is added to it.
     */
    private void handleQuickTextObserver() {
        Observer quickAddObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // Re-reads the quick-add preferences and redraws, so the item appears without a
                // database load.
                addQuickAddItem();
                updateQuickTextAdapter();
            }
        };
        Observer onlyAddQuickText = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // The notification argument must be a String; it is saved straight to the database
                // as a new row, followed by a reload.
                QuickTextItem item = prepareQuickAddItem((String) arg);
                new InsertQuickTextAsync(mContext, mQuickTextApp).execute(item);
            }
        };

        ObservingService service = ObservingService.defaultService();
        service.deleteAllNotificationKey("OBSERVING_UPDATE_QUICK_ADD_TEXT");
        service.addObserver("OBSERVING_UPDATE_QUICK_ADD_TEXT", quickAddObserver);
        service.deleteAllNotificationKey("OBSERVING_AUTO_ADD_QUICK_TEXT");
        service.addObserver("OBSERVING_AUTO_ADD_QUICK_TEXT", onlyAddQuickText);
    }
}
