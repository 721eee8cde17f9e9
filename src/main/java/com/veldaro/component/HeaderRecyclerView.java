/*
 * Abstract RecyclerView adapter that wraps a data list with an optional header at position 0 and
 * an optional footer at the last position. getItemViewType picks one of three types, and
 * onCreateViewHolder passes that type to the matching abstract factory a subclass supplies.
 * getItem and updateItemChange convert between adapter positions and data indexes by shifting one
 * slot when a header is present. The no-argument constructor leaves data null, so setData must run
 * before getItemCount is called.
 */
package com.veldaro.component;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class HeaderRecyclerView<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static int TYPE_HEADER = 0;// Can tweak those cases to your liking
    private final static int TYPE_ITEM = 1;
    private final static int TYPE_FOOTER = 2;
    private List<T> data;
    private boolean mWithHeader;
    private boolean mWithFooter;


    public HeaderRecyclerView(List<T> data, boolean mWithHeader, boolean mWithFooter) {
        this.data = data;
        this.mWithHeader = mWithHeader;
        this.mWithFooter = mWithFooter;
    }

    public HeaderRecyclerView() {
    }

    public boolean isWithHeader() {
        return mWithHeader;
    }

    public boolean isWithFooter() {
        return mWithFooter;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_ITEM) {
            // Here inflate your layout
            return getItemView(inflater, parent);
        } else if (viewType == TYPE_HEADER) {
            // Here Inflate any header if you want and use it
            return getHeaderView(inflater, parent);

        } else if (viewType == TYPE_FOOTER) {
            // Here Inflate footer
            return getFooterView(inflater, parent);
        } else
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
    }


    @Override
    public int getItemCount() {
        // Each enabled header or footer adds one slot: 3 items with both give 5.
        int size = data.size();
        if (mWithHeader)
            size++;
        if (mWithFooter)
            size++;
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // The header is tested first. With both enabled and 3 items, position 0 is the header, 4
        // is the footer and 1 to 3 are items. With both enabled and an empty list, 0 is the header
        // and 1 the footer.
        if (mWithHeader && isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        if (mWithFooter && isPositionFooter(position)) return TYPE_FOOTER;
        return TYPE_ITEM;
    }


    private boolean isPositionFooter(int position) {
        // Depends on getItemCount, so it follows the current size of the data list.
        return position == getItemCount() - 1;
    }


    protected T getItem(int position) {

        // With a header, adapter position 1 maps to data index 0. Calling this with the header
        // position would ask for index -1.
        return mWithHeader ? data.get(position - 1) : data.get(position);
    }

    public void updateItemChange(int position){
        // Takes a data index and, with a header, notifies the position one higher to skip the
        // header slot. Index 2 notifies position 3.
        notifyItemChanged(mWithHeader ? position + 1 : position);
    }


    private boolean isPositionHeader(int position) {
        return position == 0;
    }


    protected abstract RecyclerView.ViewHolder getFooterView(LayoutInflater inflater, ViewGroup parent);

    protected abstract RecyclerView.ViewHolder getHeaderView(LayoutInflater inflater, ViewGroup parent);

    protected abstract RecyclerView.ViewHolder getItemView(LayoutInflater inflater, ViewGroup parent);
}
