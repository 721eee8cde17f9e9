/*
 * RecyclerView holder with separate foreground and background views and a canDelete flag that
 * starts as true.
 */
package com.veldaro.component;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EditableViewHolder extends RecyclerView.ViewHolder {
    public boolean canDelete = true;
    public View layoutBackground;
    public View layoutForeground;
    public EditableViewHolder(View view) {
        super(view);
    }
}
