/*
 * Shows the user's downloaded keyboard packs in a vertical list headed by a placeholder entry. A
 * tap opens a pack or the store, and a swipe offers to remove a pack. The activity itself is
 * passed to the swipe callback as its ItemTouchHelperAdapter, so a dismissed row reaches
 * onItemDismiss. That method asks for confirmation and hands the row position to DeletePackAsync.
 * The task deletes the stored pack off the main thread, then removes the entry from
 * mDownloadedKeyboardPacks, updates the adapter and posts removal notifications.
 */
package com.veldaro.pastelapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.adapter.MyPacksDataAdapter;
import com.veldaro.component.ItemTouchHelperAdapter;
import com.veldaro.component.PopupDialog;
import com.veldaro.component.SimpleItemTouchHelperCallback;
import com.veldaro.helper.Helper;
import com.veldaro.listener.RecyclerItemClickListener;
import com.veldaro.manager.Setting;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;

import java.lang.ref.WeakReference;

public class MyPackActivity extends AppCompatActivity implements ItemTouchHelperAdapter
{
    /**
     * Pack id of the placeholder entry that addAllThemes inserts at index 0; every other row holds
     * a downloaded pack.
     */
    public static final int ALL_PACKS_ID = 9999999;
    /**
     * Downloaded packs plus the placeholder at index 0; RecyclerView positions index straight into
     * this list, so it must change in step with adapter notifications.
     */
    private KeyboardPacks mDownloadedKeyboardPacks;
    private MyPacksDataAdapter mMyPacksDataAdapter;
    private RecyclerView mRecyclerView;
    private Toolbar mToolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pack);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getString(R.string.toolbar_my_packs_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The placeholder is added before the adapter is built, so row 0 is the placeholder and
        // every later position matches the list index.
        mDownloadedKeyboardPacks = Helper.getAllDownloadedThemePack(getApplicationContext());
        addAllThemes();

        mRecyclerView = findViewById(R.id.recycler_view_my_packs);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        mMyPacksDataAdapter = new MyPacksDataAdapter(getApplicationContext(), mDownloadedKeyboardPacks.getPacks(), false, true);

        mRecyclerView.setAdapter(mMyPacksDataAdapter);
        // The activity acts as the callback's ItemTouchHelperAdapter; onItemMove returns false, so
        // drags are not accepted as reorders.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(this, true);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), mRecyclerView, new RecyclerItemClickListener.OnItemClickListener()
        {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position)
            {
               // Positions below getTotalPacks() map to a pack and open ThemePackActivity with its
               // id; any other position opens StoreActivity with Storeindex "0".
               if(position < mDownloadedKeyboardPacks.getTotalPacks())
               {
                   KeyboardPack keyboardPack = mDownloadedKeyboardPacks.getPacks().get(position);

                   Intent intent = new Intent(MyPackActivity.this.getApplicationContext(), ThemePackActivity.class);
                   intent.putExtra("selectedPackId", keyboardPack.getPackId());
                   MyPackActivity.this.setResult(Activity.RESULT_OK, intent);
                   // FLAG_ACTIVITY_NEW_TASK is required because the activity is started through
                   // the application context rather than an activity context.
                   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   getApplicationContext().startActivity(intent);
               }
               else
               {
                   Intent intent = new Intent(MyPackActivity.this.getApplicationContext(), StoreActivity.class);
                   intent.putExtra("Storeindex", "0");
                   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   getApplicationContext().startActivity(intent);
               }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
    }

    private void addAllThemes()
    {
        // Only the id is set; every other field keeps the defaults of a new KeyboardPack.
        KeyboardPack keyboardPack = new KeyboardPack();
        keyboardPack.setPackId(ALL_PACKS_ID);

        mDownloadedKeyboardPacks.getPacks().add(0, keyboardPack);
    }
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returning false refuses every drag, so rows keep their order.
        return false;
    }

    @Override
    public void onItemDismiss(int position) {
        // A size above 1 means at least one downloaded pack besides the placeholder; otherwise a
        // full refresh puts the swiped row back.
        if(mDownloadedKeyboardPacks.getPacks().size() > 1)
        {
            PopupDialog popupDialog =
                    new PopupDialog(this, "Do you want to remove " + mDownloadedKeyboardPacks.getPacks().get(position).getPackName() + "?");
            popupDialog.alertDialogBuilder.setTitle("Remove");
            popupDialog.alertDialogBuilder.setPositiveButton("Remove", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The position captured here is read again by the task when it runs, so the
                    // list must not shift while the dialog is open.
                    new DeletePackAsync(getApplicationContext(), MyPackActivity.this).execute(position);
                }
            });
            popupDialog.alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling redraws the list so that the row hidden by the swipe comes back.
                    mMyPacksDataAdapter.notifyDataSetChanged();
                }
            });
            popupDialog.DialogShow();
        }
        else
        {
            mMyPacksDataAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemFinishMoved() {

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * A static nested class holding weak references, so a pending task does not keep the activity
     * alive.
     */
    private static class DeletePackAsync extends AsyncTask<Integer, Void, Boolean>
    {
        WeakReference<Context> mContext;
        WeakReference<MyPackActivity> mThis;
        int packPosition;
        public DeletePackAsync(Context context, MyPackActivity thisClass)
        {
            mContext = new WeakReference<>(context);
            mThis = new WeakReference<>(thisClass);
        }
        @Override
        protected Boolean doInBackground(Integer... integers)
        {
            boolean isRemoved = false;
            packPosition = integers[0];
            // The placeholder is subtracted and at least two downloaded packs must exist. For
            // example, size 3 (placeholder plus two) gives 2 > 1, so the pack is deleted. Size 2
            // gives 1 > 1, which is false, so the last pack stays and onPostExecute shows the
            // warning.
            if(mThis.get().mDownloadedKeyboardPacks.getPacks().size() - 1 > 1)
            {
                KeyboardPack keyboardPack = mThis.get().mDownloadedKeyboardPacks.getPacks().get(packPosition);

                Helper.removeDownloadedPack(mContext.get(), keyboardPack.getPackInappId());
                // The list is only shortened in onPostExecute, after the stored copy is removed,
                // so the pack's in-app id is still available for both calls.
                if (Setting.getUserProfile() != null)
                {
                    Setting.getUserProfile().removeSubscriptionDownloadedPack(keyboardPack.getPackInappId());
                }

                isRemoved = true;
            }
            return isRemoved;
        }

        @Override
        protected void onPostExecute(Boolean isRemoved)
        {
            MyPackActivity activity = mThis.get();
            if(isRemoved)
            {
                if (activity != null)
                {
                    // The entry is removed at the same index that doInBackground read, and the
                    // adapter is notified of that index, so positions stay aligned.
                    activity.mDownloadedKeyboardPacks.getPacks().remove(packPosition);
                    activity.mMyPacksDataAdapter.updateThemesCount(true);
                    activity.mMyPacksDataAdapter.notifyItemRemoved(packPosition);
                }

                ObservingService observingService = ObservingService.defaultService();
                // These notifications are posted even when the activity is gone, so other
                // observers still learn of the removal.
                observingService.postNotification("pack_remove_completed", null);
                observingService.postNotification("OBSERVING_UPDATE_FAVORITE_DATA", "favorite");
            }
            else
            {
                if (activity != null)
                {
                    // A refresh restores the swiped row, because no pack was deleted.
                    activity.mMyPacksDataAdapter.notifyDataSetChanged();
                }
                Toast.makeText(mContext.get(), mContext.get().getString(R.string.text_warning_my_packs), Toast.LENGTH_LONG).show();
            }
        }
    }
}
