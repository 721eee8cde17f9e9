// Stand-in for the sticky-header grid library's StickyHeaderGridAdapter (com.codewaves.stickyheadergrid, not served
// here): a RecyclerView adapter of sections, each a header followed by its items. Adapter positions run through the
// sections in order; subclasses see sections and positions within a section only.
package com.codewaves.stickyheadergrid;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class StickyHeaderGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A view type holds the subclass's header type shifted left by one, and this bit for header or item.
     */
    private static final int KIND_ITEM = 1;

    /**
     * The section layout the RecyclerView last heard of: each section's header position and item count.
     * Null until it is needed after a change it was not told about.
     */
    private int[] sectionStarts;
    private int[] sectionItemCounts;
    private int itemCount;
    private boolean notifyingSection;

    public StickyHeaderGridAdapter() {
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                forgetSections();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                forgetSections();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                forgetSections();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                forgetSections();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                forgetSections();
            }
        });
    }

    public abstract int getSectionCount();

    public abstract int getSectionItemCount(int section);

    public int getSectionHeaderViewType(int section) {
        return 0;
    }

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section);

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int position);

    /**
     * Every section may have changed, in count as well as content.
     */
    public void notifyAllSectionsDataSetChanged() {
        forgetSections();
        notifyDataSetChanged();
    }

    /**
     * One section's items changed, and maybe their count: its header and the items it kept are rebound, and
     * the items it gained or lost are inserted or removed at its end.
     */
    public void notifySectionDataSetChanged(int section) {
        knowSections();
        int headerPosition = sectionStarts[section];
        int oldCount = sectionItemCounts[section];
        int newCount = getSectionItemCount(section);
        sectionItemCounts[section] = newCount;
        for (int s = section + 1; s < sectionStarts.length; s++) {
            sectionStarts[s] += newCount - oldCount;
        }
        itemCount += newCount - oldCount;

        notifyingSection = true;
        notifyItemRangeChanged(headerPosition, 1 + Math.min(oldCount, newCount));
        if (newCount > oldCount) {
            notifyItemRangeInserted(headerPosition + 1 + oldCount, newCount - oldCount);
        } else if (newCount < oldCount) {
            notifyItemRangeRemoved(headerPosition + 1 + newCount, oldCount - newCount);
        }
        notifyingSection = false;
    }

    @Override
    public int getItemCount() {
        knowSections();
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        int section = getAdapterPositionSection(position);
        if (position == sectionStarts[section]) {
            return getSectionHeaderViewType(section) << 1;
        }
        return KIND_ITEM;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if ((viewType & KIND_ITEM) == KIND_ITEM) {
            return onCreateItemViewHolder(parent, viewType >> 1);
        }
        return onCreateHeaderViewHolder(parent, viewType >> 1);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int section = getAdapterPositionSection(position);
        if (position == sectionStarts[section]) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, section);
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, section, getItemSectionOffset(section, position));
        }
    }

    // ---- Section layout, for the layout manager ----

    int getAdapterPositionSection(int position) {
        knowSections();
        int low = 0;
        int high = sectionStarts.length - 1;
        while (low < high) {
            int middle = (low + high + 1) >>> 1;
            if (sectionStarts[middle] <= position) {
                low = middle;
            } else {
                high = middle - 1;
            }
        }
        return low;
    }

    int getItemSectionOffset(int section, int position) {
        knowSections();
        return position - sectionStarts[section] - 1;
    }

    boolean isSectionHeader(int position) {
        return position == getSectionHeaderPosition(getAdapterPositionSection(position));
    }

    int getSectionHeaderPosition(int section) {
        knowSections();
        return sectionStarts[section];
    }

    int getKnownSectionCount() {
        knowSections();
        return sectionStarts.length;
    }

    int getKnownSectionItemCount(int section) {
        knowSections();
        return sectionItemCounts[section];
    }

    private void knowSections() {
        if (sectionStarts != null) {
            return;
        }
        int count = getSectionCount();
        sectionStarts = new int[count];
        sectionItemCounts = new int[count];
        int position = 0;
        for (int section = 0; section < count; section++) {
            sectionStarts[section] = position;
            sectionItemCounts[section] = getSectionItemCount(section);
            position += 1 + sectionItemCounts[section];
        }
        itemCount = position;
    }

    private void forgetSections() {
        if (!notifyingSection) {
            sectionStarts = null;
            sectionItemCounts = null;
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
