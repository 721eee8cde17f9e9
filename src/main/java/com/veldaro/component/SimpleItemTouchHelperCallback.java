package com.veldaro.component;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reorders editable rows by dragging them up or down, and removes them by a sideways swipe when
 * swiping is enabled. Drags start from the rows' handles through OnStartDragListener, not from a
 * long press. Only EditableViewHolder rows move, and a row with canDelete false cannot be swiped.
 * While a row is swiped only its foreground view slides, uncovering its background.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;
    private final boolean mSwipeEnabled;
    private boolean mMoved;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter, boolean swipeEnabled) {
        mAdapter = adapter;
        mSwipeEnabled = swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return mSwipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!(viewHolder instanceof EditableViewHolder)) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ((EditableViewHolder) viewHolder).canDelete ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (!(target instanceof EditableViewHolder)) {
            return false;
        }
        boolean moved = mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        mMoved |= moved;
        return moved;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View foreground = getSwipeForeground(viewHolder, actionState);
        if (foreground != null) {
            getDefaultUIUtil().onDraw(c, recyclerView, foreground, dX, dY, actionState, isCurrentlyActive);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof EditableViewHolder && ((EditableViewHolder) viewHolder).layoutForeground != null) {
            getDefaultUIUtil().clearView(((EditableViewHolder) viewHolder).layoutForeground);
        }
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
        if (mMoved) {
            mMoved = false;
            mAdapter.onItemFinishMoved();
        }
    }

    /**
     * The view that slides during a swipe: the row's foreground when it has one, else null so the
     * whole row moves.
     */
    static View getSwipeForeground(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && viewHolder instanceof EditableViewHolder) {
            return ((EditableViewHolder) viewHolder).layoutForeground;
        }
        return null;
    }
}
