/*
 * Backs a reorderable list of toggleable bar entries, where each entry is a Map holding a "name"
 * and a boolean "status". Each row shows the entry's icon, display name, switch, drag handle and
 * crown. Flipping a switch or dragging a row changes the list passed to the constructor in place.
 * The whole list is then written through AppPreferences as a Gson-typed List<Map>, under the
 * menubar key or the selection bar key depending on isArrangeBuddyBar. When isSubActive is false,
 * turning on an entry that MenuBuddyBarHelper marks sub-only is undone, and
 * ArrangeSettingListener.toInAppPage is called instead.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.veldaro.component.EditableViewHolder;
import com.veldaro.component.ItemTouchHelperAdapter;
import com.veldaro.component.ItemTouchHelperViewHolder;
import com.veldaro.component.OnStartDragListener;
import com.veldaro.helper.MenuBuddyBarHelper;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.Setting;
import com.veldaro.pastelkeyboard.R;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter itself is the switch listener for every row, so the row's identity travels in each
 * switch's tag rather than in a per-row closure.
 */
public class ArrangeBuddyBarAppDataAdapter extends RecyclerView.Adapter<ArrangeBuddyBarAppDataAdapter.ArrangeAppHolder>
        implements CompoundButton.OnCheckedChangeListener, ItemTouchHelperAdapter {

    public static final String TAG = "ArrangeBuddyBarAppDataAdapter";

    /**
     * Kept by reference, not copied, so the caller sees every toggle and reorder. Each Map needs a
     * "name", read through toString, and a non-null Boolean "status", because onBindViewHolder
     * unboxes it with a cast.
     */
    private List<Map> mListAppItems;
    private Context mContext;

    /**
     * Receives the holder whose drag handle was pressed, so an item touch helper can start
     * dragging that row.
     */
    private final OnStartDragListener mDragStartListener;

    /**
     * isArrangeBuddyBar chooses which preference key the list is saved under; isSubActive decides
     * whether sub-only entries may be switched on.
     */
    private boolean isArrangeBuddyBar, isSubActive;

    /**
     * Called when a sub-only entry is switched on while isSubActive is false.
     */
    private ArrangeSettingListener mListener;

    public interface ArrangeSettingListener{
        void toInAppPage();
    }

    public ArrangeBuddyBarAppDataAdapter(Context context, List<Map> itemList, OnStartDragListener dragListener, boolean isArrangeBuddyBar, boolean isSubActive, ArrangeSettingListener listener) {
        mContext = context;
        mListAppItems = itemList;
        mDragStartListener = dragListener;
        this.isArrangeBuddyBar = isArrangeBuddyBar;
        this.isSubActive = isSubActive;
        mListener = listener;
    }

    /**
     * Also fills layoutForeground, a field declared by EditableViewHolder, with the row's
     * foreground layout.
     */
    public class ArrangeAppHolder extends EditableViewHolder implements ItemTouchHelperViewHolder {
        public TextView title;
        public ImageView thumbnail, reorderItem, crownImageView;
        public Switch switchApp;

        public ArrangeAppHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.textview_title);
            thumbnail = (ImageView) view.findViewById(R.id.imageview_thumbnail);
            switchApp = (Switch) view.findViewById(R.id.switch_status);
            reorderItem = (ImageView) view.findViewById(R.id.imageview_reorder);
            crownImageView = (ImageView) view.findViewById(R.id.arrange_setting_crown_image);
            layoutForeground = itemView.findViewById(R.id.layout_foreground);
        }

        /**
         * No visual change while a row is being dragged.
         */
        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }
    }

    @Override
    public ArrangeAppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_arrange_app_item, parent, false);
        return new ArrangeAppHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final ArrangeAppHolder holder, int i) {

        //prevent previous listener setChecked on recycle view holder
        holder.switchApp.setOnCheckedChangeListener(null);

        // The cast throws if "status" is missing or is not a Boolean.
        Map data = mListAppItems.get(i);
        boolean status = (boolean) data.get("status");
        String name = data.get("name").toString();
        // The raw "name" value picks the icon below, while the text shown comes from Setting's
        // lookup of that name.
        String fullName = Setting.getBuddyBarFullAppName(mContext, name);

        holder.title.setText(fullName);

        // Reset first because holders are recycled; a row that showed the crown before must hide
        // it unless the check below applies again.
        holder.crownImageView.setVisibility(View.INVISIBLE);

        //different task, load different image
        if (data.get("name").equals("cutefont")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_app_cutefont));
        } else if (data.get("name").equals("textart")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_app_textart));
        } else if (data.get("name").equals("quicktext")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_app_quicktext));
        } else if (data.get("name").equals("numberpad")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_app_numpad));
        } else if (data.get("name").equals("calculator")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_app_calculator));
        } else if (data.get("name").equals("sticker")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_app_sticker));
        } else if (data.get("name").equals("photo")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_app_cameraroll));
        } else if (data.get("name").equals("datetime")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_app_datetime));
        } else if (data.get("name").equals("settings")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_app_settings));
        } else if (data.get("name").equals("contact")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_app_contact));
        } else if (data.get("name").equals("symbol")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_app_symbol));
        } else if (data.get("name").equals("giphy")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_app_giphy));
        } else if (data.get("name").equals("textProcessing")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.icon_suggestion_settings));
        } else if (data.get("name").equals("translation")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_app_translation));
        } else if (data.get("name").equals("lotto")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_app_lotto));
        }  else if (data.get("name").equals("theme")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_app_theme));
        } else if (data.get("name").equals("share")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.ic_app_share));
        } else if (data.get("name").equals("suggest")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.selection_suggest));
        } else if (data.get("name").equals("cut")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.selection_cut));
        } else if (data.get("name").equals("copy")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.selection_copy));
        } else if (data.get("name").equals("paste")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.selection_paste));
        } else if (data.get("name").equals("select_all")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.selection_select_all));
        } else if (data.get("name").equals("duplicate")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.selection_duplicate));
        } else if (data.get("name").equals("selection_translate")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.selection_translate));
        } else if (data.get("name").equals("add_qt")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.selection_add_qt));
        } else if (data.get("name").equals("selection_settings")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.selection_settings));
        } else if (data.get("name").equals("copy_all")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.selection_copy_all));
        } else if (data.get("name").equals("delete_all")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.selection_delete_all));
        }else if (data.get("name").equals("adWeather")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.weather_setting_ad));
        }else if (data.get("name").equals("temperature")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.weather_setting_temp));
        }else if (data.get("name").equals("weatherCondition")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.weather_setting_conditions));
        }else if (data.get("name").equals("uv")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.weather_setting_uv));
        }else if (data.get("name").equals("sun")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.weather_setting_sun));
        }else if (data.get("name").equals("moon")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.weather_setting_moon));
        }else if (data.get("name").equals("precipitation")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.weather_setting_rain));
        }else if (data.get("name").equals("wind")) {
            holder.thumbnail.setImageDrawable(mContext.getDrawable(R.drawable.weather_setting_wind));
        }
        //default color
        holder.thumbnail.setColorFilter(mContext.getResources().getColor(R.color.app_items_settings));


        //read back in onCheckedChanged
        Map<String, Object> switchData = new HashMap<String, Object>(2);
        // Only "name" is read back in onCheckedChanged; "position" is stored but never used.
        switchData.put("name", name);
        switchData.put("position", i);
        // The listener was cleared at the top of this method, so setting the bound state here does
        // not fire onCheckedChanged or save anything. The listener is attached only after this
        // line.
        holder.switchApp.setChecked(status);
        holder.switchApp.setTag(switchData);
        holder.switchApp.setOnCheckedChangeListener(this);

        // The crown marks an entry that is off, sub-only, and viewed without an active
        // subscription, which is the case where switching it on would be refused.
        if(!status && !isSubActive){
            if(MenuBuddyBarHelper.isForSubOnly(name)){
                holder.crownImageView.setVisibility(View.VISIBLE);
            }
        }


        // A new touch listener is set on every bind, replacing the one left on a recycled holder,
        // so it always captures the current holder.
        holder.reorderItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() ==
                        MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                // Returning false leaves the touch unconsumed, so the handle's normal touch
                // handling still runs after the drag has been requested.
                return false;
            }
        });

    }

    @Override
    public int getItemCount() {
        return mListAppItems.size();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //get name to update on lists data
        Map<String, Object> switchData = (Map<String, Object>) buttonView.getTag();
        // The tag was set in onBindViewHolder, so it holds the name of the row this switch was
        // last bound to.
        String name = (String) switchData.get("name");

        // Calling setChecked(false) here runs this method again with isChecked false. That call
        // takes the else branch and stores the entry's status as false before toInAppPage is
        // called.
        if(!isSubActive && MenuBuddyBarHelper.isForSubOnly(name) && isChecked){
            buttonView.setChecked(false);
            mListener.toInAppPage();
        }else {
            //update status on lists
            for (int i = 0; i < mListAppItems.size(); i++) {
                // Every entry whose name matches is updated, so duplicate names all change
                // together.
                if (mListAppItems.get(i).get("name").toString().equals(name)) {
                    mListAppItems.get(i).put("status", isChecked);
                }
            }

            //save new data
            AppPreferences pref = AppPreferences.defaultPreferences(mContext);
            // The anonymous TypeToken subclass keeps the generic type List<Map> at runtime, so
            // Gson can serialize the list with it.
            Type collectionType = new TypeToken<List<Map>>() {
            }.getType();
            if (isArrangeBuddyBar) {
                pref.setObject("SettingArrangeMenubar", mListAppItems, collectionType);
            } else {
                pref.setObject("SettingArrangeSelectionBar", mListAppItems, collectionType);
            }
        }
    }

    @Override
    public void onItemDismiss(int position) {
        notifyItemRemoved(position);
    }

    //save new order if user moved apps
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moving one place at a time carries the item to its target and shifts the others by one.
        // For example, moving from 1 to 3 in A,B,C,D swaps (1,2) to give A,C,B,D, then (2,3) to
        // give A,C,D,B.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mListAppItems, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mListAppItems, i, i - 1);
            }
        }

        //update new data
        AppPreferences pref = AppPreferences.defaultPreferences(mContext);
        Type collectionType = new TypeToken<List<Map>>() {
        }.getType();
        if (isArrangeBuddyBar) {
            pref.setObject("SettingArrangeMenubar", mListAppItems, collectionType);
        } else {
            pref.setObject("SettingArrangeSelectionBar", mListAppItems, collectionType);
        }

        // Runs after the list is swapped, so RecyclerView rebinds from the updated order.
        notifyItemMoved(fromPosition, toPosition);

        // Returning true tells the touch helper that the move was accepted.
        return true;
    }

    @Override
    public void onItemFinishMoved() {

    }


}
