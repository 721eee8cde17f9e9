/*
 * Shows a mixed list of language-settings entries in a RecyclerView: section headers, selected
 * languages, other languages that can be added, and footers. Each entry's getType value picks the
 * layout, and onBindViewHolder casts the entry to the class that matches the holder. A view/edit
 * mode toggles the delete and drag controls on selected rows. User actions go out through
 * onItemClickedListener and drag starts go to OnStartDragListener. Moves and swipes arrive through
 * ItemTouchHelperAdapter; moves change the local list here, but removals are left to the listener.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.component.EditableViewHolder;
import com.veldaro.component.ItemTouchHelperAdapter;
import com.veldaro.component.ItemTouchHelperViewHolder;
import com.veldaro.component.OnStartDragListener;
import com.veldaro.object.LanguageSettingDetailItem;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LanguageSettingsDataAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter{

    /**
     * Values for currentMode. View mode hides the delete and reorder controls on selected rows,
     * and edit mode shows them.
     */
    public static final int SELECTED_MODE_VIEW = 0;
    public static final int SELECTED_MODE_EDIT = 1;

    List<LanguageSettingDetailItem> languagesList;

    Context context;
    String parentTag;
    /**
     * When null, binding applies no colors at all, backgroundColor included, and rows keep their
     * layouts' own colors.
     */
    ColorDrawable titleColor;
    int backgroundColor;
    onItemClickedListener itemClickedListener;

    OnStartDragListener dragListener;
    private int currentMode;
    public static String PARENT_LANGUAGE_BAR = "parent_language_bar";

    /**
     * Leaves languagesList unset, so setLanguagesList must be called before the RecyclerView asks
     * for the item count.
     */
    public LanguageSettingsDataAdapter(Context context, String parentTag, ColorDrawable titleColor, int backgroundColor, onItemClickedListener itemClickedListener, OnStartDragListener dragListener) {
        this.context = context;
        this.parentTag = parentTag;
        this.titleColor = titleColor;
        this.backgroundColor = backgroundColor;
        this.itemClickedListener = itemClickedListener;
        this.dragListener = dragListener;
    }

    /**
     * Starts with an empty list and no colors or parent tag, so rows keep their layout colors.
     */
    public LanguageSettingsDataAdapter(onItemClickedListener itemClickedListener, OnStartDragListener dragListener) {
        languagesList = new ArrayList<>();
        this.itemClickedListener = itemClickedListener;
        this.dragListener = dragListener;
    }

    /**
     * Replaces the list by reference and sends no change notification, so the caller must notify
     * the adapter afterwards.
     */
    public void setLanguagesList(List<LanguageSettingDetailItem> languagesList){
        this.languagesList = languagesList;
    }

    /**
     * Removes by index, not by item, and like setLanguagesList leaves notification to the caller.
     */
    public void deleteItem(int id){

        languagesList.remove(id);
    }

    public int getCurrentMode() {
        return currentMode;
    }

    /**
     * Every visible row is rebound, so selected rows pick up the new mode in setupDownloadOrAdd.
     */
    public void setCurrentMode(int currentMode) {
        this.currentMode = currentMode;
        notifyDataSetChanged();
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {

        private TextView sectionName;

        public SectionViewHolder(View itemView) {
            super(itemView);
            sectionName = (TextView) itemView.findViewById(R.id.language_section_text);
        }

        public void setSectionName(String sectionName) {
            this.sectionName.setText(sectionName);
        }

        public void setSectionNameColor(int color) {
            this.sectionName.setTextColor(color);
        }
    }

    /**
     * Row for a selected language. Its foreground layout is found here and colored by
     * setViewBackgroundColor, while drag feedback colors the whole itemView.
     */
    public class SelectedItemViewHolder extends EditableViewHolder implements ItemTouchHelperViewHolder {

        private ImageView imageDelete;
        private ImageView reOrder;
        private TextView title;
        private TextView subtitle;
        private String dictName;

        public SelectedItemViewHolder(View itemView) {
            super(itemView);
            imageDelete = (ImageView) itemView.findViewById(R.id.imageview_delete);
            title = (TextView) itemView.findViewById(R.id.textview_title);
            subtitle = (TextView) itemView.findViewById(R.id.textview_subtitle);
            reOrder = (ImageView) itemView.findViewById(R.id.imageview_reorder_or_download);
            layoutForeground = itemView.findViewById(R.id.layout_foreground);
        }

        public void setViewBackgroundColor (int color) {layoutForeground.setBackgroundColor(color); }

        /**
         * The click reads getAdapterPosition when it happens, not a position captured at bind
         * time, so it stays correct after rows are dragged. Hiding the icon also drops its
         * listener, so a recycled row keeps no click tied to an old item.
         */
        public void setShowImageDelete(boolean showDelete, final LanguageSettingDetailItem.LanguagesItem languagesItem) {
            if (showDelete) {
                imageDelete.setVisibility(View.VISIBLE);
                imageDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClickedListener.onRemoveSelectedLanguage(languagesItem, getAdapterPosition());
                    }
                });
            } else {
                imageDelete.setVisibility(View.GONE);
                imageDelete.setOnClickListener(null);
            }
        }

        public void setDictName(String dictName) {
            this.dictName = dictName;
        }

        /**
         * In edit mode, touching the reorder handle starts a drag at once on ACTION_DOWN, without
         * waiting for a long press.
         */
        public void setupDownloadOrAdd(final LanguageSettingDetailItem.LanguagesItem languagesItem, int position) {
            if (getCurrentMode() == SELECTED_MODE_VIEW) {
                reOrder.setVisibility(View.GONE);
                setShowImageDelete(false, languagesItem);
                reOrder.setOnLongClickListener(null);
            } else {
                    setShowImageDelete(true, languagesItem);
                    reOrder.setVisibility(View.VISIBLE);

                    final SelectedItemViewHolder holder = this;
                    reOrder.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // getActionMasked strips the pointer index bits, so the comparison
                            // also holds for multi-touch events.
                            int action = MotionEventCompat.getActionMasked(event);
                            if (action == MotionEvent.ACTION_DOWN) {
                                dragListener.onStartDrag(holder);
                            }
                            // Returning false leaves the touch unconsumed, so the view's other
                            // handling still runs.
                            return false;
                        }
                    });
            }
        }

        public void setTitle(String text) {
            title.setText(text);
        }

        public void setTitleColor(int color) {
            title.setTextColor(color);
        }

        public void setSubtitle(String subtitle) {
            this.subtitle.setText(subtitle);
        }

        public void setSubtitleColor(int color){subtitle.setTextColor(color);}

        /**
         * Highlights the whole row while it is the active item; onItemClear resets it with 0,
         * which is fully transparent.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }


    }

    /**
     * Row for a language not yet selected; its add icon reports the item through
     * onAddSelectedLanguage.
     */
    public class OtherItemViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView subtitle;
        private ImageView addImage;
        private String dictName;
        private ConstraintLayout layoutForeground;


        public OtherItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.textview_title);
            subtitle = (TextView) itemView.findViewById(R.id.textview_subtitle);
            addImage = (ImageView) itemView.findViewById(R.id.imageview_add_language);
            layoutForeground = (ConstraintLayout) itemView.findViewById(R.id.layout_foreground);
        }

        public void setViewBackgroundColor (int color) { layoutForeground.setBackgroundColor(color); }

        public void setTitle(String text) {
            title.setText(text);
        }

        public void setTitleColor(int color){
            title.setTextColor(color);
        }

        public void setSubtitle(String subtitle) { this.subtitle.setText(subtitle);}

        public void setDictName(String dictName) {
            this.dictName = dictName;
        }

        public void setSubtitleColor(int color){subtitle.setTextColor(color);}

        public void setAddImageColor(int color){addImage.setColorFilter(color);}

        /**
         * Rebinding replaces the listener, so each click reports the item last bound to this
         * holder.
         */
        public void setAddImageOnClicked(final LanguageSettingDetailItem.LanguagesItem item) {
            addImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickedListener.onAddSelectedLanguage(item);
                }
            });
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        private TextView footerText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerText = (TextView) itemView.findViewById(R.id.footer_text);
        }

        public void setFooterText(String text) {
            footerText.setText(text);
        }

        public void setFooterTextColor(int color) {
            footerText.setTextColor(color);
        }

        public String getFooterText() {
            return footerText.getText().toString();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // 0: section, 1: selected item, 2: other item, 3: footer
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_language_section_item, viewGroup, false);

                return new SectionViewHolder(view);
            case 3:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_language_footer, viewGroup, false);

                return new FooterViewHolder(view);
            case 2:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_languages_other_item, viewGroup, false);

                return new OtherItemViewHolder(view);
            case 1:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.list_languages_selected_item, viewGroup, false);

                return new SelectedItemViewHolder(view);
        }
        // Any view type outside 0 to 3 ends here. The types come from the entries' getType, so
        // every entry must return one of those four values.
        throw new NullPointerException("View Type " + viewType + " doesn't match with any existing type");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder class. The entry casts hold because each holder was created from
        // that same entry's getType; for example, an entry of type 1 gets a SelectedItemViewHolder
        // and must be a LanguagesItem.
        if (holder instanceof SectionViewHolder) {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            LanguageSettingDetailItem.Section section = (LanguageSettingDetailItem.Section) languagesList.get(position);
            sectionViewHolder.setSectionName(section.getSectionName());

            // set colors
            if (titleColor != null) {
                sectionViewHolder.setSectionNameColor(titleColor.getColor());
            }
        } else if (holder instanceof SelectedItemViewHolder) {
            SelectedItemViewHolder otherItemViewHolder = (SelectedItemViewHolder) holder;
            LanguageSettingDetailItem.LanguagesItem item = (LanguageSettingDetailItem.LanguagesItem) languagesList.get(position);
            otherItemViewHolder.setTitle(item.getLanguageTitle());
            otherItemViewHolder.setSubtitle(item.getLanguageSubtitle());
            otherItemViewHolder.setDictName(item.getLanguageDict());
            // Applies the current mode to this row's delete and reorder controls.
            otherItemViewHolder.setupDownloadOrAdd(item, position);

            if (titleColor != null) {
                otherItemViewHolder.setViewBackgroundColor(backgroundColor);
                otherItemViewHolder.setTitleColor(titleColor.getColor());
                otherItemViewHolder.setSubtitleColor(titleColor.getColor());
            }

        } else if (holder instanceof OtherItemViewHolder) {
            OtherItemViewHolder otherItemViewHolder = (OtherItemViewHolder) holder;
            final LanguageSettingDetailItem.LanguagesItem item = (LanguageSettingDetailItem.LanguagesItem) languagesList.get(position);
            otherItemViewHolder.setTitle(item.getLanguageTitle());
            otherItemViewHolder.setSubtitle(item.getLanguageSubtitle());
            otherItemViewHolder.setDictName(item.getLanguageDict());

            otherItemViewHolder.setAddImageOnClicked(item);
            if (parentTag != null) {
                if (parentTag.equals(PARENT_LANGUAGE_BAR)) {
                    // set colors don't change
                }
            }

            // set colors
            if (titleColor != null) {
                otherItemViewHolder.setViewBackgroundColor(backgroundColor);
                otherItemViewHolder.setTitleColor(titleColor.getColor());
                otherItemViewHolder.setSubtitleColor(titleColor.getColor());
                otherItemViewHolder.setAddImageColor(titleColor.getColor());
            }

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            LanguageSettingDetailItem.FooterItem footer = (LanguageSettingDetailItem.FooterItem) languagesList.get(position);
            footerViewHolder.setFooterText(footer.getFooter());

            if (titleColor != null) {
                footerViewHolder.setFooterTextColor(titleColor.getColor());
            }
        }
    }

    /**
     * Delegates to the entry, so each entry decides its own layout.
     */
    @Override
    public int getItemViewType(int position) {
        return languagesList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return languagesList.size();
    }

    /**
     * The listener gets both positions shifted down by one, while the local list uses them
     * unshifted. For example, moving row 2 to row 3 reports 1 and 2 to the listener and swaps
     * entries 2 and 3. The listener is told before the swap.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        itemClickedListener.onSwapSelectedLanguage(fromPosition -1, toPosition -1);

        // Collections.swap exchanges the two entries, which for neighbouring rows is the same as
        // moving one. notifyItemMoved then reports the move without rebinding the rows.
        Collections.swap(languagesList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        return true;
    }

    /**
     * Neither removes the entry nor notifies. The listener gets the item and position and must do
     * both, for example through deleteItem. The swiped row must hold a LanguagesItem for the cast
     * to succeed.
     */
    @Override
    public void onItemDismiss(int position) {
        LanguageSettingDetailItem.LanguagesItem item = (LanguageSettingDetailItem.LanguagesItem) languagesList.get(position);
        itemClickedListener.onRemoveSelectedLanguage(item, position);
    }

    @Override
    public void onItemFinishMoved() {

    }

    /**
     * Callbacks for user actions. onRemoveSelectedLanguage receives adapter positions, while
     * onSwapSelectedLanguage receives them shifted down by one.
     */
    public interface onItemClickedListener {

        void onDownloadSelectedLanguage(LanguageSettingDetailItem.LanguagesItem item);

        void onRemoveSelectedLanguage(LanguageSettingDetailItem.LanguagesItem item, int position);

        void onAddSelectedLanguage(LanguageSettingDetailItem.LanguagesItem item);

        void onSwapSelectedLanguage(int fromPosition, int toPosition);
    }

}
