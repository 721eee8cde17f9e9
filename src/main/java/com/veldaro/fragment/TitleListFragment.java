/*
 * Shows the stored quick-text items in a vertical RecyclerView and lets the user open, reorder and
 * delete them. Loading and searching run on AsyncTasks that read the Room database. Each finished
 * task then, on the main thread, replaces the shared item list, the adapter and the
 * ItemTouchHelper together, so all three come from the same result. Drag callbacks swap the order
 * values of two items and save both rows, while a swipe asks for confirmation in a dialog before
 * deleting. An Edit/Done menu switches mListMode between 0 and 1; the mode is pushed into the
 * adapter and decides which menu item is visible.
 */
package com.veldaro.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldaro.adapter.TitleListDataAdapter;
import com.veldaro.component.ItemTouchHelperAdapter;
import com.veldaro.component.OnStartDragListener;
import com.veldaro.component.PopupDialog;
import com.veldaro.component.SimpleDividerItemDecoration;
import com.veldaro.component.SimpleItemTouchHelperCallback;
import com.veldaro.listener.RecyclerItemClickListener;
import com.veldaro.manager.AppPreferences;
import com.veldaro.pastelapp.QuickTextDetailActivity;
import com.veldaro.pastelapp.QuickTextListActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.room.AppDatabase;
import com.veldaro.room.QuickTextItem;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own drag-and-swipe adapter: each load passes this fragment to
 * SimpleItemTouchHelperCallback and TitleListDataAdapter, and gestures come back through
 * onStartDrag, onItemMove and onItemDismiss.
 */
public class TitleListFragment extends Fragment implements OnStartDragListener, ItemTouchHelperAdapter {
    /**
     * 0 is view mode and 1 is edit mode; it starts at 0 and only onOptionsItemSelected and
     * switchToViewMode change it.
     */
    int mListMode;
    RecyclerView mRecyclerViewTitleList;
    TitleListDataAdapter mListAdapter;
    /**
     * Set by each finished load or search and handed to the new adapter; it is null until the
     * first load returns, and adapter positions index into it.
     */
    List<QuickTextItem> mQuickTextItems;
    /**
     * Rebuilt on every load; the previous helper is detached first so only one helper handles
     * gestures on the list.
     */
    ItemTouchHelper mItemTouchHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is never called and the Edit/Done items
        // never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View viewTitleList = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        mRecyclerViewTitleList = viewTitleList.findViewById(R.id.recycler_view);
        SwipeRefreshLayout mRefreshLayout = viewTitleList.findViewById(R.id.swipe_refresh);
        // Pull-to-refresh is turned off; the list reloads only through reloadRecyclerView or
        // searchQuickTextByKeyword.
        mRefreshLayout.setEnabled(false);
        mRecyclerViewTitleList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false)); //Using Linear layout manager

        // The adapter is attached later, in the task's onPostExecute, so mListAdapter and
        // mQuickTextItems stay null until then; the menu handlers check for that.
        reloadRecyclerView();

        mRecyclerViewTitleList.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        mRecyclerViewTitleList.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), mRecyclerViewTitleList, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override public void onItemClick(RecyclerView view, View childView, int position) {
                        Intent intent = new Intent(getActivity(), QuickTextDetailActivity.class);
                        intent.putExtra(QuickTextDetailActivity.ARG_MODE, QuickTextDetailActivity.MODE_EDIT);
                        // Before the first load finishes the list is null and the editor opens in
                        // edit mode without an ID.
                        if (mQuickTextItems != null) {
                            String quickTextId = mQuickTextItems.get(position).getQuickTextId();
                            intent.putExtra(QuickTextDetailActivity.ARG_QUICK_TEXT_ID, quickTextId);
                        }
                        // Request code 110 identifies this editor launch in any result callback.
                        startActivityForResult(intent, 110);

                    }

                    @Override public void onLongItemClick(View view, int position) {
                    }
                })
        );

        return viewTitleList;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_quick_text, menu);
        // invalidateOptionsMenu makes the framework rebuild the menu through this method, so mode
        // 1 shows Done and any other value shows Edit.
        if (this.mListMode == 1) {
            menu.findItem(R.id.menu_edit).setVisible(false);
            menu.findItem(R.id.menu_done).setVisible(true);
        } else {
            menu.findItem(R.id.menu_edit).setVisible(true);
            menu.findItem(R.id.menu_done).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit:
                // Consumes the tap without changing mode when no load has finished yet; past this
                // check the host must be a QuickTextListActivity or the cast throws
                // ClassCastException.
                if (mListAdapter == null) return true;
                ((QuickTextListActivity) getActivity()).hiddenFloatingButton();
                mListMode = 1;
                mListAdapter.setListMode(mListMode);
                //Update action buttons
                getActivity().invalidateOptionsMenu();
                return true;
            case R.id.menu_done:
                switchToViewMode();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Leaves edit mode: shows the host's floating button again, sets mode 0 and rebuilds the menu;
     * does nothing before the first load finishes.
     */
    public void switchToViewMode() {
        if (mListAdapter == null) return;
        ((QuickTextListActivity) getActivity()).showFloatingButton();
        mListMode = 0;
        mListAdapter.setListMode(mListMode);
        //Update action buttons
        getActivity().invalidateOptionsMenu();
    }
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Works only after a load has created mItemTouchHelper.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Marks the quick-text data as changed by setting the SaveQuickTextToServerKey preference;
        // the dismiss handler sets the same flag.
        AppPreferences mPrefs = AppPreferences.defaultPreferences(getContext());
        mPrefs.setBoolean("SaveQuickTextToServerKey", true);

        QuickTextItem itemFrom = mQuickTextItems.get(fromPosition);
        QuickTextItem itemTo = mQuickTextItems.get(toPosition);

        // The two items trade their stored order values: if the item at position 2 has order 5 and
        // the one at position 3 has order 7, they end with 7 and 5.
        int tempFromItemOrder = itemFrom.getItemOrder();
        int tempToItemOrder = itemTo.getItemOrder();

        itemFrom.setItemOrder(tempToItemOrder);
        itemTo.setItemOrder(tempFromItemOrder);

        // Both changed rows are written on a background thread; the list swap and row animation
        // below happen at once without waiting for that write.
        new MoveQuickTextItemAsync(this).execute(itemFrom, itemTo);

        // Keeps the list in step with the new orders, so in the example the item now at position 3
        // carries order 7 and the one at position 2 carries order 5.
        Collections.swap(mQuickTextItems, fromPosition, toPosition);

        mListAdapter.notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    @Override
    public void onItemFinishMoved() {
    }

    @Override
    public void onItemDismiss(final int position) {
        String message = "Do you want to remove this item?";

        // position is captured when the swipe ends; both dialog buttons act on that same index.
        PopupDialog myDialog = new PopupDialog(getContext(), message);
        myDialog.alertDialogBuilder.setTitle("Remove");
        myDialog.alertDialogBuilder.setPositiveButton("Remove",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AppPreferences mPrefs = AppPreferences.defaultPreferences(getContext());
                        mPrefs.setBoolean("SaveQuickTextToServerKey", true);
                        // Removes the item from the in-memory list first, then deletes its row on
                        // a background thread and animates the removal.
                        QuickTextItem item = mQuickTextItems.remove(position);
                        new DeleteQuickTextItemAsync(TitleListFragment.this).execute(item);
                        mListAdapter.notifyItemRemoved(position);
                    }
                });
        myDialog.alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Redraws the swiped row so it returns to its place, since nothing was
                        // removed.
                        mListAdapter.notifyItemChanged(position);
                    }
                });
        myDialog.DialogShow();
    }

    public void searchQuickTextByKeyword(String text) {
        // A null or empty query shows the full list instead of searching.
        if (text == null || text.equals("")) {
            reloadRecyclerView();
        }
        else {
            new SearchQuickTextByKeywordAsync(this).execute(text);
        }
    }
    public void reloadRecyclerView() {
        new SelectQuickTextAsync(this).execute();
    }


    /**
     * Same main-thread steps as SelectQuickTextAsync, but the list comes from a keyword search.
     */
    private static class SearchQuickTextByKeywordAsync extends AsyncTask<String, Void, List<QuickTextItem>> {
        WeakReference<TitleListFragment> mContext;

        public SearchQuickTextByKeywordAsync(TitleListFragment context) {
            mContext = new WeakReference<>(context);
        }

        @Override
        protected List<QuickTextItem> doInBackground(String... params) {
            // Wraps the query in %, the SQL LIKE wildcard, so "tea" becomes "%tea%" and, in a LIKE
            // match, finds items containing tea anywhere.
            String keyword = "%" + params[0] + "%";
            return AppDatabase.getAppDatabase(mContext.get().getContext()).quickTextDao().searchByKeyword(keyword);
        }

        @Override
        protected void onPostExecute(List<QuickTextItem> quickTextItems) {
            mContext.get().mQuickTextItems = quickTextItems;
            // A new adapter wraps each result list and replaces the old one.
            mContext.get().mListAdapter = new TitleListDataAdapter(mContext.get().getContext(), quickTextItems, mContext.get());
            mContext.get().mRecyclerViewTitleList.setAdapter(mContext.get().mListAdapter);
            //Touch helper
            if (mContext.get().mItemTouchHelper != null) {
                // Detaches the previous helper before a new one is attached, so a reload does not
                // leave two helpers reacting to the same gestures.
                mContext.get().mItemTouchHelper.attachToRecyclerView(null);
            }
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mContext.get(), true);
            mContext.get().mItemTouchHelper = new ItemTouchHelper(callback);
            mContext.get().mItemTouchHelper.attachToRecyclerView(mContext.get().mRecyclerViewTitleList);
            //Refresh
            mContext.get().mListAdapter.notifyDataSetChanged();
        }
    }

    private static class SelectQuickTextAsync extends AsyncTask<Void, Void, List<QuickTextItem>> {
        WeakReference<TitleListFragment> mContext;

        public SelectQuickTextAsync(TitleListFragment context) {
            mContext = new WeakReference<>(context);
        }

        @Override
        protected List<QuickTextItem> doInBackground(Void... params) {
            // Runs off the main thread and reads every stored quick-text item.
            return AppDatabase.getAppDatabase(mContext.get().getContext()).quickTextDao().getAllQuickText();
        }

        @Override
        protected void onPostExecute(List<QuickTextItem> quickTextItems) {
            TitleListFragment fragment = mContext.get();
            // Skips the update when the fragment was collected or detached while the query ran,
            // since its views may be gone.
            if (fragment == null || !fragment.isAdded()) return;
            mContext.get().mQuickTextItems = quickTextItems;
            mContext.get().mListAdapter = new TitleListDataAdapter(mContext.get().getContext(), quickTextItems, mContext.get());
            mContext.get().mRecyclerViewTitleList.setAdapter(mContext.get().mListAdapter);
            //Touch helper
            if (mContext.get().mItemTouchHelper != null) {
                mContext.get().mItemTouchHelper.attachToRecyclerView(null);
            }
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mContext.get(), true);
            mContext.get().mItemTouchHelper = new ItemTouchHelper(callback);
            mContext.get().mItemTouchHelper.attachToRecyclerView(mContext.get().mRecyclerViewTitleList);
            //Refresh
            mContext.get().mListAdapter.notifyDataSetChanged();
        }
    }

    private static class DeleteQuickTextItemAsync extends AsyncTask<QuickTextItem, Void, Void> {
        WeakReference<TitleListFragment> mContext;

        public DeleteQuickTextItemAsync(TitleListFragment context) {
            mContext = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(QuickTextItem... params) {
            // Deletes only the first item passed; the dismiss handler passes exactly one.
            AppDatabase.getAppDatabase(mContext.get().getContext()).quickTextDao().deleteQuickText(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    private static class MoveQuickTextItemAsync extends AsyncTask<QuickTextItem, Void, Void> {
        WeakReference<TitleListFragment> mContext;

        public MoveQuickTextItemAsync(TitleListFragment context) {
            mContext = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(QuickTextItem... params) {
            // Expects exactly two items, the pair whose orders onItemMove swapped, and updates
            // each row.
            AppDatabase.getAppDatabase(mContext.get().getContext()).quickTextDao().updateQuickText(params[0]);
            AppDatabase.getAppDatabase(mContext.get().getContext()).quickTextDao().updateQuickText(params[1]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }
}
