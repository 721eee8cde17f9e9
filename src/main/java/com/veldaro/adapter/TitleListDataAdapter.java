/*
 * Lists quick-text entries using HeaderRecyclerView, filling in its header, item and footer
 * factories; only item rows are built, and the header and footer factories return null. A mode
 * flag switches rows between plain viewing and edit mode. In edit mode a reorder handle appears,
 * and pressing it asks the OnStartDragListener to begin dragging that row. Rows carry the
 * background and foreground layers that EditableViewHolder uses.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.component.EditableViewHolder;
import com.veldaro.component.HeaderRecyclerView;
import com.veldaro.component.ItemTouchHelperViewHolder;
import com.veldaro.component.OnStartDragListener;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.room.QuickTextItem;

import java.util.List;

public class TitleListDataAdapter extends HeaderRecyclerView<QuickTextItem> {

    /**
     * Values for mListMode; any value other than MODE_EDIT hides the reorder handle.
     */
    public static final int MODE_VIEW = 0;
    public static final int MODE_EDIT = 1;

    public int mListMode = MODE_VIEW;

    OnStartDragListener mStartDragListener;

    public TitleListDataAdapter(Context context, List<QuickTextItem> itemsList, OnStartDragListener dragListener) {
        super(itemsList, false, false);
        this.mStartDragListener = dragListener;
    }

    /**
     * Rebinds every row, because handle visibility is decided in onBindViewHolder and not stored
     * in the holders.
     */
    public void setListMode(int mode) {
        this.mListMode = mode;
        this.notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder getHeaderView(LayoutInflater layoutInflater, ViewGroup parent) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder getItemView(LayoutInflater layoutInflater, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.list_title_item, parent, false);
        return new TitleListDataAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final QuickTextItem quickTextItem;

        // Holders that are not item rows get no binding.
        if (viewHolder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
            quickTextItem = getItem(position);
            // The main line shows the item's content, and the smaller line shows its title. The
            // title line is hidden only when the title is null, so an empty title still takes up
            // an empty line.
            itemViewHolder.textViewTitle.setText(quickTextItem.getContent());

            if (quickTextItem.getTitle() == null) {
                itemViewHolder.textViewSubtitle.setVisibility(View.GONE);
            } else {
                itemViewHolder.textViewSubtitle.setText(quickTextItem.getTitle());
                itemViewHolder.textViewSubtitle.setVisibility(View.VISIBLE);
            }

            if (mListMode == MODE_EDIT) {
                itemViewHolder.imageViewReorder.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.imageViewReorder.setVisibility(View.GONE);
            }

            // Set on every bind regardless of mode, but a GONE handle receives no touches, so
            // dragging can only start in edit mode. ACTION_DOWN starts the drag immediately, and
            // returning false leaves the event unconsumed.
            itemViewHolder.imageViewReorder.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        mStartDragListener.onStartDrag(viewHolder);
                    }
                    return false;
                }
            });

        }
    }

    @Override
    protected RecyclerView.ViewHolder getFooterView(LayoutInflater layoutInflater, ViewGroup parent) {
        return null;
    }

    public class ItemViewHolder extends EditableViewHolder implements ItemTouchHelperViewHolder {
        protected TextView textViewTitle;
        protected TextView textViewSubtitle;
        protected ImageView imageViewReorder;

        public ItemViewHolder(View itemView) {
            super(itemView);

            this.imageViewReorder = (ImageView) itemView.findViewById(R.id.imageview_reorder);
            this.textViewTitle = (TextView) itemView.findViewById(R.id.textview_title);
            this.textViewSubtitle = (TextView) itemView.findViewById(R.id.textview_subtitle);

            // Background and foreground layers used by EditableViewHolder.
            this.layoutBackground = itemView.findViewById(R.id.layout_background);
            this.layoutForeground = itemView.findViewById(R.id.layout_foreground);
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
            // Resets the row to a transparent background once a drag or swipe on it ends.
            itemView.setBackgroundColor(0);
        }
    }
}
