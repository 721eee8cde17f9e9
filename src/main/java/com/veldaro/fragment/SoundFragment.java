/*
 * Lets the user pick and preview a keyboard click sound, either a single sound from a pack or a
 * song whose notes play one per tap. onCreate parses two JSON assets into lists of HashMaps.
 * onCreateView restores the saved choice, builds a SoundPool and binds the list to a two-tab
 * toggle. Samples load in two chained AsyncTasks: the pack task loads the default raw sound and
 * the click_sound assets, and its onPostExecute starts the note_sound task. Both append
 * fileName-to-sample-id maps to clickSoundMap, and a load-complete counter decides when each tab's
 * loading popup is dismissed.
 */
package com.veldaro.fragment;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.veldaro.adapter.SoundDataAdapter;
import com.veldaro.component.PopupLoading;
import com.veldaro.component.RecyclerDividerItemDecoration;
import com.veldaro.manager.AppPreferences;
import com.veldaro.pastelapp.InAppPreviewDialog;
import com.veldaro.pastelkeyboard.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundFragment extends Fragment {

    private ConstraintLayout soundButtonBar;
    private ConstraintLayout musicButtonBar;
    private Button soundButton;
    private Button musicButton;
    private ConstraintLayout musicDescribbeLayout;
    private RecyclerView recyclerViewSoundList;
    private SoundFragment soundFragment;

    /**
     * One map per loaded sample, holding "fileName" and "id" (the SoundPool sample id).
     * loadSoundPack fills it, then loadSong, and onItemClicked searches it by file name.
     */
    private ArrayList<HashMap> clickSoundMap;
    private SoundDataAdapter soundDataAdapter;
    private SoundPool soundPool;
    /**
     * The selected item, with the same keys as the list entries. It is saved under
     * "SettingKeyboardClickSound" and compared by content in onItemClicked.
     */
    private HashMap currentSound;

    /**
     * Songs hold their notes under "songFileName"; pack sounds hold a single "soundFileName".
     */
    private ArrayList<HashMap> songList;
    private ArrayList<HashMap> soundPackList;
    /**
     * Points at soundPackList or songList, whichever tab is showing; it is the same list object,
     * not a copy.
     */
    private ArrayList<HashMap> soundList;
    private ArrayList<HashMap> clickSongMap;
    private AppPreferences preferences;
    private ColorStateList textColors;
    private ColorStateList buttonColors;
    private LoadSoundPackAsyncTask loadSoundPackAsyncTask;
    private LoadSongAsyncTask loadSongAsyncTask;
    private String TAG = "SoundFragment";
    /**
     * Index into the current song's note list. playClickedSound advances it, and it resets to 0
     * when a different item is chosen.
     */
    private int currentNote = 0;
    /**
     * Either "soundPack" or "song"; the tab handlers use it so that tapping the already active tab
     * does nothing.
     */
    private String currentSoundTypePage;
    private PopupLoading loadingIndicator;
    /**
     * File names under note_sound. Their count, added to the pack size, gives the number of load
     * callbacks that marks song loading as finished.
     */
    String[] noteAssets;
    /**
     * Counts load-complete callbacks from both tasks together; it is never reset.
     */
    private int currentLoadSoundCount;
    private AudioManager audioManager;
    private float mediaVolume;
    private float appVolume;
    /**
     * True selects sonification audio attributes and full-volume playback; false selects media
     * attributes and playback scaled by appVolume.
     */
    private boolean volumeSameAsAlert;

    boolean isLoadSoundFinish = false;
    boolean isLoadSongFinish = false;

    public SoundFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingIndicator = new PopupLoading(getContext());
        preferences = AppPreferences.defaultPreferences();
        soundList = new ArrayList<>();
        clickSoundMap = new ArrayList<>();
        clickSongMap = new ArrayList<>();
        currentLoadSoundCount = 0;

        // Both loaders return null if their asset cannot be opened.
        soundPackList = loadSoundPackJSON(getContext()); //Sound Pack
        songList = loadSongJSON(getContext()); //Music
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView.LayoutManager layoutManager;
        Drawable mDivider;

        View root_view = inflater.inflate(R.layout.fragment_sound, container, false);
        soundButtonBar = root_view.findViewById(R.id.button_sound_bar);
        musicButtonBar = root_view.findViewById(R.id.button_music_bar);
        soundButton = root_view.findViewById(R.id.button_sound);
        musicButton = root_view.findViewById(R.id.button_music);
        recyclerViewSoundList = root_view.findViewById(R.id.list_sound);
        musicDescribbeLayout = (ConstraintLayout) root_view.findViewById(R.id.layout_text_music);
        musicDescribbeLayout.setVisibility(View.GONE);

        // Mirrors the first entry built by loadSoundPackJSON. The id is the double 0.0, like the
        // ids parsed from JSON, and the file name is the raw resource int.
        HashMap default_sound = new HashMap();
        default_sound.put("id",0.0);
        default_sound.put("soundName","Default");
        default_sound.put("soundFileName",R.raw.default_tock_sound);
        default_sound.put("soundType","soundPack");

        // TypeToken captures HashMap as a runtime Type for the preferences object accessors.
        java.lang.reflect.Type hashmap_type = new TypeToken<HashMap>(){}.getType();
        currentSound = (HashMap) preferences.getObject("SettingKeyboardClickSound",hashmap_type);
        // On first run nothing is saved, so the default is both used and persisted.
        if(currentSound == null){
            currentSound = default_sound;
            preferences.setObject("SettingKeyboardClickSound",currentSound,hashmap_type);
        }

        appVolume = preferences.getFloat("SettingClickSoundVolume",1);
        volumeSameAsAlert = preferences.getBoolean("SettingClickSoundSameAsAlert",true);

        // Chooses the pool's audio attributes once per view, so changing the preference takes
        // effect only when the view is created again.
        if(volumeSameAsAlert) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(audioAttributes).build();
        } else{
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(audioAttributes).build();
        }
        // Sound pack is the initial tab, so the adapter starts with the same list object as
        // soundPackList.
        soundList = soundPackList;
        soundDataAdapter = new SoundDataAdapter(getContext(),soundList,getTag());

        mDivider = getContext().getDrawable(R.drawable.list_divider);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerViewSoundList.setLayoutManager(layoutManager);
        recyclerViewSoundList.setHasFixedSize(true);
        recyclerViewSoundList.addItemDecoration(new RecyclerDividerItemDecoration(getContext(), 1, 0, mDivider));
        recyclerViewSoundList.setAdapter(soundDataAdapter);

        currentSoundTypePage = "soundPack";
        soundButton.setBackgroundResource(R.drawable.sound_button_curve_left_selected);
        musicButton.setBackgroundResource(R.drawable.music_button_curve_right);
        musicButton.setTextColor(Color.parseColor("#007aff"));
        soundButton.setTextColor(Color.WHITE);
        // Acts only when leaving the song tab. If the pack samples are not yet counted as loaded,
        // the popup reappears until the load listener dismisses it.
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentSoundTypePage.equals("song")){
                    soundButton.setBackgroundResource(R.drawable.sound_button_curve_left_selected);
                    musicButton.setBackgroundResource(R.drawable.music_button_curve_right);
                    musicButton.setTextColor(Color.parseColor("#007aff"));
                    soundButton.setTextColor(Color.WHITE);
                    musicDescribbeLayout.setVisibility(View.GONE);
                    soundList = soundPackList;
                    soundDataAdapter.setListSound(soundList);
                    currentSoundTypePage = "soundPack";
                    if(!isLoadSoundFinish){
                        loadingIndicator.showPopup();
                    }
                }
            }
        });

        // Mirror of the sound tab handler, with a separate finished flag and the music description
        // shown.
        musicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentSoundTypePage.equals("soundPack")){
                    soundList = songList;
                    soundDataAdapter.setListSound(soundList);
                    currentSoundTypePage = "song";
                    musicDescribbeLayout.setVisibility(View.VISIBLE);
                    soundButton.setBackgroundResource(R.drawable.sound_button_curve_left);
                    musicButton.setBackgroundResource(R.drawable.music_button_curve_right_selected);
                    musicButton.setTextColor(Color.WHITE);
                    soundButton.setTextColor(Color.parseColor("#007aff"));
                    if(!isLoadSongFinish){
                        loadingIndicator.showPopup();
                    }
                }
            }
        });

        // Read synchronously before any task runs, so the load listener can use its length. If
        // listing fails, the exception is swallowed and noteAssets stays null.
        try {
            noteAssets = getContext().getAssets().list("note_sound");
        } catch (Exception e) {
        }

        // SoundPool invokes this once per load call, and every callback is counted whatever its
        // status. Pack samples are queued first, so the first soundPackList.size() callbacks
        // finish the pack tab. For example, 10 JSON items give a list size of 11, and with 20 note
        // files the song tab finishes at 31.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                currentLoadSoundCount = currentLoadSoundCount + 1;
                if(isLoadSoundFinish == false){
                    // The threshold assumes one click_sound asset per JSON item, plus the default
                    // raw sound matching the extra default entry.
                    if(currentLoadSoundCount >= soundPackList.size()){
                        isLoadSoundFinish = true;
                        loadingIndicator.dismiss();
                    }
                }

                if(isLoadSongFinish == false){
                    if(currentLoadSoundCount >= (noteAssets.length + soundPackList.size())){
                        isLoadSongFinish = true;
                        loadingIndicator.dismiss();
                    }
                }
            }
        });

        // Only the pack task starts here. The song task is created now but executed in
        // loadSoundPack, because an AsyncTask runs once and the note ids must follow the pack ids.
        loadSoundPackAsyncTask = new LoadSoundPackAsyncTask(this);
        loadSoundPackAsyncTask.execute();
        loadSongAsyncTask = new LoadSongAsyncTask(this);

        soundDataAdapter.setSoundClicked(new SoundDataAdapter.Listener() {
            @Override
            public void onItemClicked(HashMap sound, int position, boolean isUnlock) {
                String soundType = (String) sound.get("soundType");

                // HashMap.equals compares contents, so re-tapping the selected song keeps
                // currentNote and plays its next note. A locked item becomes current for preview
                // but is not saved.
                if(!sound.equals(currentSound)) {
                    if(isUnlock){
                        java.lang.reflect.Type hashmap_type = new TypeToken<HashMap>(){}.getType();
                        preferences.setObject("SettingKeyboardClickSound",sound,hashmap_type); //Save New Current Sound
                    }
                    currentNote = 0;
                    currentSound = sound;
                }

                // -1 means no sample was found, and nothing plays.
                int id = -1;
                // Until the pack task has delivered its ids, a click only changes the selection.
                if(!clickSoundMap.isEmpty()) {
                    // The default raw sound is the first sample loaded on this pool by
                    // LoadSoundPackAsyncTask, and id 1 is taken as its sample id.
                    if(currentSound.get("soundName").equals("Default")) {
                        id = 1;
                    } else {
                        if(soundType.equals("song")) {
                            // Builds the note file name from the current index. For example, notes
                            // ["n1","n2"] with currentNote 1 look up "n2.m4a" among the note_sound
                            // entries.
                            String soundName = ((List<String>)currentSound.get("songFileName")).get(currentNote) + ".m4a";
                            for (HashMap sound_hashmap : clickSoundMap) {
                                // containsValue scans every value; the ids are Integers, so only
                                // the String fileName can match.
                                if (sound_hashmap.containsValue(soundName)) {
                                    id = (int) sound_hashmap.get("id");
                                    break;
                                }
                            }
                        } else {
                            // Pack names were stored with whitespace removed and must equal a
                            // click_sound asset name exactly.
                            String soundName = (String)currentSound.get("soundFileName");
                            for (HashMap sound_hashmap : clickSoundMap) {
                                if (sound_hashmap.containsValue(soundName)) {
                                    id = (int) sound_hashmap.get("id");
                                    break;
                                }
                            }
                        }
                    }
                    // The id is an int taken from the map; only a positive id is played.
                    if(id > 0){
                        playClickedSound(id,soundType);
                    }
                }
            }

            @Override
            public void onLockIconClicked() {
                // Tapping a locked item's icon opens the preview dialog instead of selecting the
                // item.
                InAppPreviewDialog previewDialog = new InAppPreviewDialog();
                previewDialog.show(getFragmentManager(),"InappPreview");
            }
        });

        return root_view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the pool's native resources; onCreateView builds a new pool each time the view is
        // created.
        if (soundPool != null) {
            soundPool.release();
        }
    }

    /**
     * Plays a loaded sample. For songs it then moves currentNote to the next note, wrapping to the
     * start.
     */
    public void playClickedSound(int id,String soundType){
        if(volumeSameAsAlert){
            // Arguments are left and right volume 1, priority 1, no loop and normal playback rate.
            soundPool.play(id, 1, 1, 1, 0, 1.0f);
        }else{
            audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
            float currentMediaVolume = audioManager.getStreamVolume (AudioManager.STREAM_MUSIC);
            float maxMediaVolume = audioManager.getStreamMaxVolume (AudioManager.STREAM_MUSIC);
            // appVolume comes from "SettingClickSoundVolume", default 1, and scales both channels.
            soundPool.play(id, appVolume, appVolume, 1, 0, 1.0f);
       }

        if(soundType.equals("song")){
            List<String> soundName = (List<String>)currentSound.get("songFileName");
            // Wraps at the end. With 3 notes, index 2 goes back to 0, while indexes 0 and 1 step
            // up by one.
            currentNote = (currentNote < (soundName.size() -1))? currentNote + 1 : 0;
        }
    }

    /**
     * Returns the default entry followed by one map per CatItem across all categories. It returns
     * null if the asset cannot be read, and a JSON error keeps the entries parsed before it.
     */
    public ArrayList loadSoundPackJSON(Context context) {
        ArrayList clickSound = new ArrayList();
        HashMap default_sound = new HashMap();
        default_sound.put("id",0.0);
        default_sound.put("soundName","Default");
        default_sound.put("soundFileName",R.raw.default_tock_sound);
        default_sound.put("soundType","soundPack");
        clickSound.add(default_sound);

        String json = null;
        try {
            InputStream is = context.getAssets().open("keyboard_sound_pack.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        //Read Json String
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray soundPack = obj.getJSONArray("SoundPack");
            for (int i = 0; i < soundPack.length(); i++) {
                JSONObject category_object = soundPack.getJSONObject(i);
                JSONArray catItem = (JSONArray) category_object.get("CatItem");
                for (int h = 0; h < catItem.length(); h++) {
                    JSONObject item_object = catItem.getJSONObject(h);
                    // The id is kept as a Double, the same type as the default entry's 0.0.
                    double soundId = item_object.getDouble("ItemId");
                    String soundName = item_object.getString("ItemName");
                    // All whitespace is stripped, so "soft click.wav" becomes "softclick.wav" and
                    // must match an asset named that way.
                    String soundFileName = item_object.getString("ItemFileName").replaceAll("\\s","");
                    HashMap sound = new HashMap();
                    sound.put("id",soundId);
                    sound.put("soundName",soundName);
                    sound.put("soundFileName",soundFileName);
                    sound.put("soundType","soundPack");
                    clickSound.add(sound);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json parsing error: " + e.getMessage());
        }

        return clickSound;
    }

    /**
     * Returns one map per KeyboardSong entry. It returns null if the asset cannot be read, and a
     * JSON error keeps the songs parsed so far.
     */
    public ArrayList loadSongJSON(Context context){
        ArrayList listSong = new ArrayList();
        String json = null;
        try {
            InputStream is = context.getAssets().open("keyboard_song.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        try {
            JSONObject obj = new JSONObject(json);
            JSONArray keyboardSong = obj.getJSONArray("KeyboardSong");

            for (int i = 0; i < keyboardSong.length(); i++) {
                JSONObject song_object = keyboardSong.getJSONObject(i);
                double songId = song_object.getDouble("SongID");
                String songName = song_object.getString("SongName");
                String songNote = song_object.getString("SongNote");
                // Splits on commas and trims the spaces around them, so "a, b ,c" gives [a, b, c].
                // The result is a fixed-size list.
                List<String> songNoteList =  Arrays.asList(songNote.split("\\s*,\\s*"));
                HashMap song = new HashMap();
                song.put("id",songId);
                song.put("soundName",songName);
                song.put("songFileName",songNoteList); //Contains all note of each song in String list
                song.put("soundType","song");
                listSong.add(song);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json parsing error: " + e.getMessage());
        }
        return listSong;
    }

    /**
     * Loads the default raw sound first, then each click_sound asset. A file that fails to open is
     * skipped without stopping the rest. The fragment is held through a WeakReference.
     */
    private static class LoadSoundPackAsyncTask extends AsyncTask<Void, Void, ArrayList<HashMap>> {

        WeakReference<SoundFragment> context;
        public LoadSoundPackAsyncTask(SoundFragment context) {
            this.context = new WeakReference<>(context);
        }

        @Override
        protected ArrayList<HashMap> doInBackground(Void... voids) {
            ArrayList<HashMap> soundIds = new ArrayList<>();

            HashMap default_sound = new HashMap();
            // A label, not an asset name; onItemClicked finds the default by id 1, not by this
            // name.
            default_sound.put("fileName", "R.raw.default_tock_sound");
            default_sound.put("id", context.get().soundPool.load(context.get().getContext(), R.raw.default_tock_sound,1));
            soundIds.add(default_sound);

            try {
                String[] assets = context.get().getContext().getAssets().list("click_sound");
                for (String path: assets) {
                    try {
                        AssetFileDescriptor afd1 = context.get().getContext().getAssets().openFd("click_sound/" + path );
                        HashMap sound = new HashMap();
                        sound.put("fileName",path);
                        // load returns at once with the sample id, and the sample finishes loading
                        // later, reported through the fragment's load-complete listener.
                        sound.put("id",context.get().soundPool.load(afd1, 1));
                        soundIds.add(sound);
                        afd1.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return soundIds;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap> soundIds) {
            // Runs on the main thread and hands the ids to the fragment, which then starts the
            // song task.
            context.get().loadSoundPack(soundIds);
        }
    }

    /**
     * Appends the pack ids first and only then starts the note task, so pack entries precede note
     * entries in clickSoundMap.
     */
    private void loadSoundPack(ArrayList soundIds){
        clickSoundMap.addAll(soundIds);
        loadSongAsyncTask.execute();
    }

    /**
     * Same procedure as the pack task, for every file under note_sound.
     */
    public static class LoadSongAsyncTask extends AsyncTask<Void, Void, ArrayList<HashMap>> {
        WeakReference<SoundFragment> context;

        public LoadSongAsyncTask(SoundFragment context) {
            this.context = new WeakReference<>(context);
        }

        @Override
        protected ArrayList<HashMap> doInBackground(Void... voids) {
            ArrayList<HashMap> soundIds = new ArrayList<>();

            try {
                String[] assets = context.get().getContext().getAssets().list("note_sound");
                for (String path: assets) {
                    try {
                        AssetFileDescriptor afd1 = context.get().getContext().getAssets().openFd("note_sound/" + path );
                        HashMap sound = new HashMap();
                        sound.put("fileName",path);
                        sound.put("id",context.get().soundPool.load(afd1, 1));
                        soundIds.add(sound);
                        afd1.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return soundIds;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap> soundIds) {
            context.get().loadSong(soundIds);
        }
    }

    /**
     * Last step of the loading chain: note sample ids are appended after the pack ids.
     */
    private void loadSong(ArrayList soundIds){
        clickSoundMap.addAll(soundIds);
    }
}
