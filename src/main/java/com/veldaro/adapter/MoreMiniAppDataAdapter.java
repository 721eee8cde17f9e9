/*
 * Fills a RecyclerView with "more" entries, one per map in appItems, each identified by its "name"
 * value. Binding picks theme colors, then either shows a fixed drawable for a known name or, for
 * custom and weather widgets, hides the image and inflates a live widget preview into iconView,
 * with a crown on subscriber-only widgets while no subscription is active. Every entry takes its
 * display name from Setting and is tinted with the chosen colors. setKeyboardTheme must be called
 * before items bind, since the constructor leaves the theme unset.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.customview.CustomWidgetBuddyBarView;
import com.veldaro.helper.MenuBuddyBarHelper;
import com.veldaro.helper.Utils;
import com.veldaro.manager.Setting;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelkeyboard.R;

import java.util.List;
import java.util.Map;

/**
 * This class is {@link RecyclerView.Adapter} that display List More app item
 */
public class MoreMiniAppDataAdapter extends RecyclerView.Adapter<MoreMiniAppDataAdapter.ItemViewHolder> {
    /**
     * Each map must hold a non-null "name"; the list is kept by reference, so getItemCount reads
     * its current size.
     */
    private final List<Map> appItems;
    private final Context mContext;
    private KeyboardThemeColor keyboardTheme;
    /**
     * Fixed for the adapter's lifetime; decides whether subscriber-only widgets show the crown.
     */
    private final boolean isSubActive;
    public void setKeyboardTheme(KeyboardThemeColor keyboardThemeColor) {
        this.keyboardTheme = keyboardThemeColor;
    }

    public MoreMiniAppDataAdapter(Context context, List<Map> listAppItem, boolean isSubActive) {
        this.appItems = listAppItem;
        this.mContext = context;
        this.isSubActive = isSubActive;
    }

    @Override
    public int getItemCount() {
        return appItems.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_more_app_item, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Map appItem = appItems.get(position);
        int bgColor;
        int textColor;
        // A theme without a default color falls back to the button background and text colors;
        // otherwise the default colors are used.
        if (keyboardTheme.getDefaultColor() == null) {
            bgColor = keyboardTheme.getButtonBackgroundColorDrawable().getColor();
            textColor = keyboardTheme.getButtonTextColorDrawable().getColor();
        } else {
            bgColor = keyboardTheme.getDefaultColorDrawable().getColor();
            textColor = keyboardTheme.getDefaultTextColorDrawable().getColor();
        }

        // Holders are recycled and the widget branch hides imageContent and may show iconView and
        // the crown, so each bind resets all three before choosing.
        holder.iconView.setVisibility(View.INVISIBLE);
        holder.imageContent.setVisibility(View.VISIBLE);
        holder.imageCrown.setVisibility(View.INVISIBLE);

        //Custom image buddy bar icon
        String key = appItem.get("name").toString();
        // Names match exactly and case-sensitively; the widget checks are reached only when no
        // fixed name matches.
        if (key.equals("cutefont")) {
            holder.imageContent.setImageDrawable(mContext.getDrawable(R.drawable.ic_more_cutefont));
        } else if (key.equals("textart")) {
            holder.imageContent.setImageDrawable(mContext.getDrawable(R.drawable.ic_more_textart));
        } else if (key.equals("quicktext")) {
            holder.imageContent.setImageDrawable(mContext.getDrawable(R.drawable.ic_more_quicktext));
        } else if (key.equals("numberpad")) {
            holder.imageContent.setImageDrawable(mContext.getDrawable(R.drawable.ic_more_numpad));
        } else if (key.equals("calculator")) {
            holder.imageContent.setImageDrawable(mContext.getDrawable(R.drawable.ic_more_calculator));
        } else if (key.equals("sticker")) {
            holder.imageContent.setImageDrawable(mContext.getDrawable(R.drawable.ic_more_sticker));
        } else if (key.equals("photo")) {
            holder.imageContent.setImageDrawable(mContext.getDrawable(R.drawable.ic_more_photo));
        } else if (key.equals("datetime")) {
            holder.imageContent.setImageDrawable(mContext.getDrawable(R.drawable.ic_more_datetime));
        } else if (key.equals("settings")) {
            holder.imageContent.setImageDrawable(mContext.getDrawable(R.drawable.ic_more_settings));
        } else if (key.equals("contact")) {
            holder.imageContent.setImageDrawable(mContext.getDrawable(R.drawable.ic_more_contact));
        } else if (key.equals("symbol")) {
            holder.imageContent.setImageDrawable(mContext.getDrawable(R.drawable.ic_more_symbol));
        } else if (key.equals("giphy")) {
            holder.imageContent.setImageDrawable(mContext.getDrawable(R.drawable.ic_app_giphy));
        } else if (key.equals("textProcessing")) {
            holder.imageContent.setImageDrawable(mContext.getDrawable(R.drawable.icon_suggestion_settings));
        } else if (key.equals("translation")) {
            holder.imageContent.setImageDrawable(mContext.getDrawable(R.drawable.ic_more_translation));
        } else if (key.equals("lotto")) {
            holder.imageContent.setImageDrawable(mContext.getDrawable(R.drawable.ic_more_lotto));
        } else if (key.equals("share")) {
            holder.imageContent.setImageDrawable(mContext.getDrawable(R.drawable.ic_more_share));
        } else if (MenuBuddyBarHelper.isCustomWidget(key) || MenuBuddyBarHelper.isWeatherWidget(key)) {
            // The crown shows only for subscriber-only widgets while isSubActive is false; every
            // other widget case hides it.
            if (MenuBuddyBarHelper.isForSubOnly(key)) {
                if (!isSubActive) {
                    holder.imageCrown.setVisibility(View.VISIBLE);
                } else {
                    holder.imageCrown.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.imageCrown.setVisibility(View.INVISIBLE);
            }
            holder.imageContent.setVisibility(View.INVISIBLE);
            // This single 78 dp value serves as both width and height of the preview.
            int padding = Utils.dpToPixel(mContext, 78);
            holder.iconView.setVisibility(View.VISIBLE);
            // Clearing iconView first keeps a recycled holder from stacking a second widget over
            // the previous one.
            holder.iconView.removeAllViews();
            // With a non-null root, View.inflate attaches the layout to iconView and returns
            // iconView, so customView is the container that createCustomViewFromMore fills.
            View customView = View.inflate(mContext, R.layout.widget_custom_base_view_rounded_corner, holder.iconView);
            CustomWidgetBuddyBarView.WidgetType widgetId = CustomWidgetBuddyBarView.getWidgetType(key);
            Size widgetSize = new Size(padding, padding);
            Size widgetBarSize = getBarSize(mContext, key);
            CustomWidgetBuddyBarView.createCustomViewFromMore(mContext, customView, widgetSize, widgetBarSize, textColor, bgColor, widgetId);
            // Moves the crown to the end of its parent's child order so it draws above the widget
            // added just before.
            holder.imageCrown.bringToFront();
        }

        holder.textViewTitle.setText(Setting.getBuddyBarFullAppName(mContext, key));
        holder.textViewTitle.setTextColor(textColor);
        // Tints whatever drawable imageContent holds, so the fixed icons take textColor.
        holder.imageContent.getDrawable().setTint(textColor);
        // Tinting the existing background recolors the drawable from the layout instead of
        // replacing it.
        holder.layoutBackground.getBackground().setTint(bgColor);
    }

    /**
     * Width comes from MenuBuddyBarHelper for the widget at a 40 dp height and is capped at 72 dp;
     * if the helper returns 200 px and 72 dp converts to 144 px, the result is 144 wide by the 40
     * dp height in pixels.
     */
    private static Size getBarSize(Context context, String widgetName) {
        int maxWidth = Utils.dpToPixel(context, 72);
        int buddyBarHeight = Utils.dpToPixel(context, 40);
        int buddyBarWidth = MenuBuddyBarHelper.getBuddyBarWidth(widgetName, buddyBarHeight, context);
        int itemWidth = Math.min(buddyBarWidth, maxWidth);
        return new Size(itemWidth, buddyBarHeight);
    }

    /**
     * Looks up the five views once per inflated item so binds reuse them.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        // View Component
        TextView textViewTitle;
        ImageView imageContent;
        ImageView imageCrown;
        RelativeLayout iconView;
        ConstraintLayout layoutBackground;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.textview_title);
            imageContent = itemView.findViewById(R.id.image_view_icon);
            imageCrown = itemView.findViewById(R.id.image_view_crown);
            iconView = itemView.findViewById(R.id.more_view_icon);
            layoutBackground = itemView.findViewById(R.id.layout_content);
        }

    }
}
