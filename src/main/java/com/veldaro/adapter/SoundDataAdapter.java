/*
 * Lists keyboard click sounds, each a map with "soundName", "soundType" and "id", and puts a check
 * mark on the sound saved under "SettingKeyboardClickSound". Without an active subscription,
 * sounds that are not free show a lock icon. Tapping a row moves the check mark when the sound is
 * available and always reports the tap to the Listener; tapping the lock reports separately. The
 * Listener set through setSoundClicked must be in place before rows can be tapped.
 */
package com.veldaro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.StoreManager;
import com.veldaro.pastelkeyboard.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class SoundDataAdapter extends RecyclerView.Adapter<SoundDataAdapter.SoundViewHolder> {

    public interface Listener {
        void onLockIconClicked();

        void onItemClicked(HashMap sound, int position, boolean isAvailable);
    }

    private ArrayList<HashMap> listSound;
    private Context context;
    private String parentTag;
    private Listener soundClickedListener;
    /**
     * The icon that currently shows the check mark, so that tapping another available row can hide
     * it.
     */
    private ImageView currentInUseSoundIcon;
    private static String SOUND_TYPE_SOUND = "soundPack";
    private static String SOUND_TYPE_SONG = "song";
    /**
     * Ids of the sounds that are free without a subscription, read from a resource array.
     */
    private int availableSoundList[];
    private HashMap currentInUseSound;
    /**
     * A Gson type token so the stored setting is read back as a raw HashMap.
     */
    private Type hashMapType;
    private final AppPreferences preferences;

    public SoundDataAdapter(Context context, ArrayList<HashMap> listSound, String parentTag){
        super();
        this.listSound = listSound;
        this.context = context;
        this.parentTag = parentTag;
        this.availableSoundList = context.getResources().getIntArray(R.array.available_sound_click_free_version);
        hashMapType = new TypeToken<HashMap>(){}.getType();
        preferences = AppPreferences.defaultPreferences(this.context);
        // Read once here; after that, taps change it only in memory and do not save it.
        currentInUseSound = (HashMap) preferences.getObject("SettingKeyboardClickSound", hashMapType);
    }

    public class SoundViewHolder extends RecyclerView.ViewHolder {

        public TextView soundName;
        public ImageView enableIcon, imageViewLock;
        public ColorStateList iconColor;

        public SoundViewHolder(View itemView) {
            super(itemView);

            soundName = (TextView) itemView.findViewById(R.id.text_sound_name);

            enableIcon = (ImageView) itemView.findViewById(R.id.image_enable_icon);
            imageViewLock = (ImageView) itemView.findViewById(R.id.imageview_lock);
            imageViewLock.setVisibility(View.GONE);
            // The icon's background tint from the layout is reused to tint the check drawable.
            iconColor = enableIcon.getBackgroundTintList();
        }

        public void setImage(int imageRes) {
            enableIcon.setImageResource(imageRes);
        }

        public void setSoundName(String text) {
            soundName.setText(text);
        }

        public void setSoundClickedListener(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }

        public void setIconLockClickedListener(View.OnClickListener listener) {
            imageViewLock.setOnClickListener(listener);
        }
    }

    @NonNull
    @Override
    public SoundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sound_item, parent, false);
        return new SoundViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SoundViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        final HashMap sound = listSound.get(position);
        final String soundType = sound.get("soundType").toString();

        boolean isAvailable;

        // Sounds are matched to the saved one by soundName only.
        if(sound.get("soundName").equals(currentInUseSound.get("soundName"))){
            holder.enableIcon.setImageResource(R.drawable.ic_check);
            holder.enableIcon.setVisibility(View.VISIBLE);
            holder.enableIcon.getDrawable().setTintList(holder.iconColor);
            currentInUseSoundIcon = holder.enableIcon;
        }
        else {
            holder.enableIcon.setVisibility(View.GONE);
        }
        holder.setSoundName((String) sound.get("soundName"));
        holder.setSoundClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Availability is checked again at tap time, so a subscription that starts after
                // binding takes effect. The id is cast to Double, the type Gson gives JSON numbers
                // in raw maps.
                boolean isAvailable = StoreManager.isUserSubscriptionActive() ? true : checkAvailableSound((Double) sound.get("id"), soundType);
                if (isAvailable) {
                    if (currentInUseSoundIcon != null) {
                        currentInUseSoundIcon.setVisibility(View.GONE);
                    }
                    holder.enableIcon.setImageResource(R.drawable.ic_check);
                    holder.enableIcon.getDrawable().setTintList(holder.iconColor);
                    holder.enableIcon.setVisibility(View.VISIBLE);
                    currentInUseSoundIcon = holder.enableIcon;
                    currentInUseSound = sound;
                }
                // Called even when the sound is unavailable, with isAvailable false, so the
                // listener decides how to respond.
                soundClickedListener.onItemClicked(sound, position, isAvailable);
            }
        });

        holder.setIconLockClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundClickedListener.onLockIconClicked();
            }
        });

        // A locked sound also hides its check mark, even when it is the saved sound.
        if (StoreManager.isUserSubscriptionActive()) {
            holder.imageViewLock.setVisibility(View.GONE);
        } else {
            isAvailable = checkAvailableSound((Double) sound.get("id"), soundType);
            if (isAvailable) {
                holder.imageViewLock.setVisibility(View.GONE);
            } else {
                holder.imageViewLock.setVisibility(View.VISIBLE);
                holder.enableIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return listSound.size();
    }

    /**
     * Swaps in the new list and rebinds every row; the sound in use stays as it was.
     */
    public void setListSound(ArrayList<HashMap> listSound) {
        this.listSound = listSound;
        notifyDataSetChanged();
    }

    /**
     * An id of 0.0 is always free, songs are never free, and other sounds are free only when their
     * id is in the resource array. For example, a sound pack with id 3 is free only if 3 is
     * listed. Each int is widened to double for the comparison, and the loop continues after a
     * match without changing the result.
     */
    private boolean checkAvailableSound(double soundId, String soundType) {
        boolean isAvailable = false;
        if (soundId == 0.0) {
            isAvailable = true;
        } else {
            if (soundType.equals(SOUND_TYPE_SONG)) {
                isAvailable = false;
            } else {
                for (int i = 0; i < availableSoundList.length; i++) {
                    if (availableSoundList[i] == soundId) {
                        isAvailable = true;
                    }
                }
            }
        }

        return isAvailable;
    }

    public void setSoundClicked(Listener soundClicked) {
        soundClickedListener = soundClicked;
    }
}
