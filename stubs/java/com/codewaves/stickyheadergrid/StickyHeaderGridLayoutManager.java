// Stand-in for the sticky-header grid library's StickyHeaderGridLayoutManager (com.codewaves.stickyheadergrid, not
// served here): a vertical grid in which each section header of a StickyHeaderGridAdapter takes a whole row and
// each item the span its SpanSizeLookup gives. The header of the section at the top stays pinned there until the
// next header pushes it up, and headers are drawn over the first row of their section by the overlap margin.
package com.codewaves.stickyheadergrid;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This stub extends GridLayoutManager and leaves the row layout to it. The library's class extends
 * RecyclerView.LayoutManager and lays out its sections itself, so GridLayoutManager's public
 * methods, such as setOrientation or setSpanCount, can be called here but are not part of the
 * library's class.
 */
public class StickyHeaderGridLayoutManager extends GridLayoutManager {

    /**
     * The span of an item, from its section and its position within the section.
     */
    public abstract static class SpanSizeLookup {
        public abstract int getSpanSize(int section, int position);
    }

    private StickyHeaderGridAdapter adapter;
    private SpanSizeLookup sectionSpanSizeLookup;
    private int headerBottomOverlapMargin;
    private final StickyHeaderDecoration stickyHeaderDecoration = new StickyHeaderDecoration();

    public StickyHeaderGridLayoutManager(int spanCount) {
        // GridLayoutManager keeps no context.
        super(null, spanCount);
        super.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter == null || adapter.isSectionHeader(position)) {
                    return getSpanCount();
                }
                if (sectionSpanSizeLookup == null) {
                    return 1;
                }
                int section = adapter.getAdapterPositionSection(position);
                int span = sectionSpanSizeLookup.getSpanSize(section, adapter.getItemSectionOffset(section, position));
                return Math.max(1, Math.min(getSpanCount(), span));
            }
        });
    }

    public void setSpanSizeLookup(SpanSizeLookup spanSizeLookup) {
        sectionSpanSizeLookup = spanSizeLookup;
        requestLayout();
    }

    /**
     * How far each header reaches down over the first row of its section (for a shadow at its bottom).
     */
    public void setHeaderBottomOverlapMargin(int margin) {
        headerBottomOverlapMargin = margin;
        requestLayout();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        useAdapter(view.getAdapter());
        view.addItemDecoration(stickyHeaderDecoration);
        view.setChildDrawingOrderCallback(stickyHeaderDecoration);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.setChildDrawingOrderCallback(null);
        view.removeItemDecoration(stickyHeaderDecoration);
        super.onDetachedFromWindow(view, recycler);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        useAdapter(newAdapter);
    }

    @Override
    public void onItemsChanged(@NonNull RecyclerView recyclerView) {
        stickyHeaderDecoration.forgetBindings();
    }

    @Override
    public void onItemsAdded(@NonNull RecyclerView recyclerView, int positionStart, int itemCount) {
        stickyHeaderDecoration.forgetBindings();
    }

    @Override
    public void onItemsRemoved(@NonNull RecyclerView recyclerView, int positionStart, int itemCount) {
        stickyHeaderDecoration.forgetBindings();
    }

    @Override
    public void onItemsUpdated(@NonNull RecyclerView recyclerView, int positionStart, int itemCount) {
        stickyHeaderDecoration.forgetBindings();
    }

    @Override
    public void onItemsMoved(@NonNull RecyclerView recyclerView, int from, int to, int itemCount) {
        stickyHeaderDecoration.forgetBindings();
    }

    private void useAdapter(RecyclerView.Adapter newAdapter) {
        adapter = newAdapter instanceof StickyHeaderGridAdapter ? (StickyHeaderGridAdapter) newAdapter : null;
        stickyHeaderDecoration.forgetHolders();
    }

    /**
     * Lets headers overlap their first row, draws headers after items, and draws the pinned header on top.
     */
    private class StickyHeaderDecoration extends RecyclerView.ItemDecoration
            implements RecyclerView.ChildDrawingOrderCallback {

        /**
         * One header holder per header view type, drawn pinned; and the header position each is bound to.
         */
        private final SparseArray<RecyclerView.ViewHolder> stickyHolders = new SparseArray<>();
        private final SparseArray<Integer> boundPositions = new SparseArray<>();
        private RecyclerView recyclerView;
        private int[] drawingOrder = new int[0];

        void forgetBindings() {
            boundPositions.clear();
        }

        void forgetHolders() {
            stickyHolders.clear();
            boundPositions.clear();
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            recyclerView = parent;
            outRect.set(0, 0, 0, 0);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
            int position = holder.getAdapterPosition();
            if (adapter == null || position == RecyclerView.NO_POSITION
                    || !(holder instanceof StickyHeaderGridAdapter.HeaderViewHolder)) {
                return;
            }
            if (adapter.getKnownSectionItemCount(adapter.getAdapterPositionSection(position)) > 0) {
                outRect.bottom = -headerBottomOverlapMargin;
            }
        }

        @Override
        public int onGetChildDrawingOrder(int childCount, int i) {
            if (i == 0) {
                if (drawingOrder.length != childCount) {
                    drawingOrder = new int[childCount];
                }
                int next = 0;
                for (int pass = 0; pass < 2; pass++) {
                    for (int child = 0; child < childCount; child++) {
                        boolean header = isHeader(getChildAt(child));
                        if (header == (pass == 1)) {
                            drawingOrder[next++] = child;
                        }
                    }
                }
            }
            return drawingOrder[i];
        }

        private boolean isHeader(View child) {
            return child != null && recyclerView != null
                    && recyclerView.getChildViewHolder(child) instanceof StickyHeaderGridAdapter.HeaderViewHolder;
        }

        /**
         * The pinned header is only drawn onto the canvas from a holder kept in this decoration.
         * It is never a child view of the RecyclerView, so it takes no touches or clicks. The
         * library instead keeps its floating header as a laid-out child view.
         */
        @Override
        public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            recyclerView = parent;
            int firstPosition = findFirstVisibleItemPosition();
            if (adapter == null || firstPosition == RecyclerView.NO_POSITION || firstPosition >= adapter.getItemCount()) {
                return;
            }
            int section = adapter.getAdapterPositionSection(firstPosition);
            if (adapter.getKnownSectionItemCount(section) == 0) {
                return;
            }
            int headerPosition = adapter.getSectionHeaderPosition(section);
            View headerInPlace = findViewByPosition(headerPosition);
            if (headerInPlace != null && headerInPlace.getTop() >= parent.getPaddingTop()) {
                return;
            }

            View sticky = bindStickyHeader(parent, headerPosition);
            int top = parent.getPaddingTop();
            if (section + 1 < adapter.getKnownSectionCount()) {
                View nextHeader = findViewByPosition(adapter.getSectionHeaderPosition(section + 1));
                if (nextHeader != null) {
                    top = Math.min(top, nextHeader.getTop() - sticky.getHeight());
                }
            }
            int saveCount = canvas.save();
            canvas.clipRect(parent.getPaddingLeft(), parent.getPaddingTop(),
                    parent.getWidth() - parent.getPaddingRight(), parent.getHeight() - parent.getPaddingBottom());
            canvas.translate(parent.getPaddingLeft(), top);
            sticky.draw(canvas);
            canvas.restoreToCount(saveCount);
        }

        private View bindStickyHeader(RecyclerView parent, int headerPosition) {
            int viewType = adapter.getItemViewType(headerPosition);
            RecyclerView.ViewHolder holder = stickyHolders.get(viewType);
            if (holder == null) {
                holder = adapter.createViewHolder(parent, viewType);
                stickyHolders.put(viewType, holder);
            }
            Integer boundPosition = boundPositions.get(viewType);
            if (boundPosition == null || boundPosition != headerPosition) {
                adapter.onBindViewHolder(holder, headerPosition);
                boundPositions.put(viewType, headerPosition);
            }
            View view = holder.itemView;
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            int height = view.getLayoutParams() != null ? view.getLayoutParams().height : 0;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    height > 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                            : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            return view;
        }
    }
}
