/*
 * Decides which moves ItemTouchHelper allows for each row of the language list and hands the
 * results to ItemTouchHelperAdapter: drags become onItemMove with adapter positions, and left
 * swipes become onItemDismiss. The mode is read from LanguageSettingsDataAdapter each time flags
 * are asked for, so switching into or out of edit mode turns dragging on or off without rebuilding
 * the callback. Swipe drawing uses SimpleItemTouchHelperCallback's foreground lookup.
 */
package com.veldaro.component;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.adapter.LanguageSettingsDataAdapter;

/**
 * Touch handling for the language list. A selected language can be swiped left to remove it and,
 * in edit mode, dragged by its reorder handle among the other selected languages. Headers, the
 * footer and the other languages never move.
 */
public class SwipeToDeleteCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;
    private final LanguageSettingsDataAdapter mLanguageAdapter;

    public SwipeToDeleteCallback(ItemTouchHelperAdapter adapter, LanguageSettingsDataAdapter languageAdapter) {
        mAdapter = adapter;
        mLanguageAdapter = languageAdapter;
    }

    /**
     * With long-press dragging off, a drag begins only when the helper's startDrag is called for a
     * row.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!(viewHolder instanceof LanguageSettingsDataAdapter.SelectedItemViewHolder)) {
            return 0;
        }
        // Outside edit mode the drag flags are 0, so selected rows can still be swiped but not
        // dragged.
        int dragFlags = mLanguageAdapter.getCurrentMode() == LanguageSettingsDataAdapter.SELECTED_MODE_EDIT
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        return makeMovementFlags(dragFlags, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning false leaves the dragged row in place, so it never crosses a row of another
        // kind.
        if (!(target instanceof LanguageSettingsDataAdapter.SelectedItemViewHolder)) {
            return false;
        }
        // The adapter's boolean tells ItemTouchHelper whether the swap really happened.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // onItemSelected is sent for both the drag and swipe states; the idle state is handled by
        // onItemClear in clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // In the swipe state only an EditableViewHolder's layoutForeground slides; when it is
        // null, or for any other state, the whole row moves.
        View foreground = SimpleItemTouchHelperCallback.getSwipeForeground(viewHolder, actionState);
        if (foreground != null) {
            getDefaultUIUtil().onDraw(c, recyclerView, foreground, dX, dY, actionState, isCurrentlyActive);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The foreground was moved through the default UI util, so it is reset there too;
        // otherwise a reused row could keep its offset.
        if (viewHolder instanceof EditableViewHolder && ((EditableViewHolder) viewHolder).layoutForeground != null) {
            getDefaultUIUtil().clearView(((EditableViewHolder) viewHolder).layoutForeground);
        }
        // Unlike SimpleItemTouchHelperCallback, no onItemFinishMoved follows a drag, so the
        // adapter learns of moves only through onItemMove.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
