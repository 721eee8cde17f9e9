/*
 * Lets the user write a quick text (content, plus an optional title and shortcut) and store it in
 * the Room database. In edit mode, onCreate starts SelectQuickTextItemAsync, which reads the row
 * off the main thread; showQuickTextItem then keeps it in mQuickTextItem and fills the fields. The
 * save button runs saveQuickText, which checks the content and fills either that loaded row or a
 * new item. It then hands the item to SaveQuickTextItemAsync, which inserts or updates it and
 * finishes the screen with RESULT_OK. Whether a save inserts or updates depends only on whether
 * mQuickTextItem is set when the button is tapped.
 */
package com.veldaro.pastelapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veldaro.manager.AppPreferences;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.room.AppDatabase;
import com.veldaro.room.QuickTextItem;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Adds a quick text (MODE_ADD) or edits the one whose id is passed in ARG_QUICK_TEXT_ID
 * (MODE_EDIT). Saving writes the Room row, marks the list for the next server sync and closes the
 * screen.
 */
public class QuickTextDetailActivity extends AppCompatActivity {

    /**
     * Intent extra keys and mode values; an intent without ARG_MODE is treated as MODE_ADD.
     */
    public static final String ARG_MODE = "ARG_MODE";
    public static final String ARG_QUICK_TEXT_ID = "ARG_QUICK_TEXT_ID";
    public static final int MODE_ADD = 0;
    public static final int MODE_EDIT = 1;

    private EditText mEditTextTitle;
    private EditText mEditTextContent;
    private EditText mEditTextShortcut;
    private Button mButtonSave;
    /**
     * The row being edited. Null while adding, or until the row has been read.
     */
    private QuickTextItem mQuickTextItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_text_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mEditTextTitle = findViewById(R.id.edit_text_quick_text_title);
        mEditTextContent = findViewById(R.id.edit_text_quick_text_content);
        mEditTextShortcut = findViewById(R.id.edit_text_quick_text_shortcut);
        mButtonSave = findViewById(R.id.button_save_quick_text);

        int mode = getIntent().getIntExtra(ARG_MODE, MODE_ADD);
        String quickTextId = getIntent().getStringExtra(ARG_QUICK_TEXT_ID);
        // Edit mode needs both MODE_EDIT and a non-null id; a MODE_EDIT intent without an id gets
        // the add title, no row is read, and a save inserts a new row.
        if (mode == MODE_EDIT && quickTextId != null) {
            getSupportActionBar().setTitle(getString(R.string.text_quicktext));
            // The fields stay empty until the background read returns in onPostExecute.
            new SelectQuickTextItemAsync(this).execute(quickTextId);
        } else {
            getSupportActionBar().setTitle(getString(R.string.quick_text_add_title));
        }

        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveQuickText();
            }
        });
    }

    private void saveQuickText() {
        String content = mEditTextContent.getText().toString();
        // Whitespace-only content is rejected: "   " trims to length 0. The content itself is
        // stored untrimmed.
        if (content.trim().length() == 0) {
            Toast.makeText(this, R.string.quick_text_empty_content, Toast.LENGTH_LONG).show();
            return;
        }
        String title = mEditTextTitle.getText().toString();
        // The shortcut is trimmed, so " hi " is stored as "hi" and an all-space shortcut becomes
        // null; the title is not trimmed.
        String shortcut = mEditTextShortcut.getText().toString().trim();

        // Decided by whether a loaded row is present, not by the intent's mode.
        boolean isNewItem = mQuickTextItem == null;
        QuickTextItem item = isNewItem ? new QuickTextItem() : mQuickTextItem;
        // Empty fields are stored as null: the list shows no subtitle for a null title, and the
        // keyboard's shortcut queries never match a null keyword (an empty one would match
        // every typed word).
        item.setTitle(title.length() == 0 ? null : title);
        item.setContent(content);
        item.setShortcut(shortcut.length() == 0 ? null : shortcut);
        // The flag always agrees with the stored shortcut: true exactly when a non-null shortcut
        // is written.
        item.setHaveShortcut(shortcut.length() > 0);
        // Locale.ENGLISH keeps the digits ASCII whatever the device language, giving a
        // 19-character local-time string.
        item.setModifiedDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));

        // Picked up by StoreManager.saveQuickText, which uploads the list.
        AppPreferences.defaultPreferences(getApplicationContext()).setBoolean("SaveQuickTextToServerKey", true);
        // Stops a second tap from starting another save task, which for a new item would insert a
        // second row; the screen finishes once the save completes.
        mButtonSave.setEnabled(false);
        new SaveQuickTextItemAsync(this, isNewItem).execute(item);
    }

    /**
     * A null result (no row with that id) leaves the fields empty and mQuickTextItem null, so a
     * later save inserts.
     */
    private void showQuickTextItem(QuickTextItem item) {
        mQuickTextItem = item;
        if (item == null) {
            return;
        }
        mEditTextTitle.setText(item.getTitle());
        mEditTextContent.setText(item.getContent());
        mEditTextShortcut.setText(item.getShortcut());
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The weak reference lets a closed screen be collected while the read runs; the application
     * context used for the database does not depend on the activity.
     */
    private static class SelectQuickTextItemAsync extends AsyncTask<String, Void, QuickTextItem> {
        WeakReference<QuickTextDetailActivity> mActivity;
        Context mContext;

        public SelectQuickTextItemAsync(QuickTextDetailActivity activity) {
            mActivity = new WeakReference<>(activity);
            mContext = activity.getApplicationContext();
        }

        @Override
        protected QuickTextItem doInBackground(String... params) {
            return AppDatabase.getAppDatabase(mContext).quickTextDao().getQuickTextItemById(params[0]);
        }

        @Override
        protected void onPostExecute(QuickTextItem item) {
            // If the activity is already gone, the loaded row is dropped.
            if (mActivity.get() != null) {
                mActivity.get().showQuickTextItem(item);
            }
        }
    }

    /**
     * A new item goes after the existing rows and gets a random id, as the keyboard's quick add
     * does; an edited item keeps its id and order.
     */
    private static class SaveQuickTextItemAsync extends AsyncTask<QuickTextItem, Void, Void> {
        WeakReference<QuickTextDetailActivity> mActivity;
        Context mContext;
        boolean mIsNewItem;

        public SaveQuickTextItemAsync(QuickTextDetailActivity activity, boolean isNewItem) {
            mActivity = new WeakReference<>(activity);
            mContext = activity.getApplicationContext();
            mIsNewItem = isNewItem;
        }

        @Override
        protected Void doInBackground(QuickTextItem... params) {
            QuickTextItem item = params[0];
            AppDatabase db = AppDatabase.getAppDatabase(mContext);
            if (mIsNewItem) {
                // Order is the current row count plus one, read before the insert: with 3 rows the
                // new item gets order 4.
                item.setItemOrder(db.quickTextDao().getItemCount() + 1);
                item.setQuickTextId(UUID.randomUUID().toString());
                db.quickTextDao().addQuickText(item);
            } else {
                db.quickTextDao().updateQuickText(item);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The result is set only after the database write has finished; if the activity is
            // gone, nothing more happens.
            if (mActivity.get() != null) {
                mActivity.get().setResult(RESULT_OK);
                mActivity.get().finish();
            }
        }
    }
}
