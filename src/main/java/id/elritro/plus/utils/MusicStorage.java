/*
 * Saves the playlist as a Gson JSON string and the current index as an int in one private
 * preferences file, so that another component can read both back, even after a restart. Every
 * write uses commit, which returns only after the data is written, so a read right afterwards sees
 * it. clearCachedAudioPlaylist wipes the whole file, both entries at once.
 */
package id.elritro.plus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import id.elritro.plus.models.Music;

/**
 * The OST playlist and the index of the current track, kept in prefs so that OstDetailActivity
 * and MediaPlayerService share them.
 */
public class MusicStorage {
    private static final String STORAGE = "id.elritro.plus.MUSIC_STORAGE";
    private final SharedPreferences preferences;

    public MusicStorage(Context context) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    public void storeAudio(ArrayList<Music> list) {
        preferences.edit().putString("audioArrayList", new Gson().toJson(list)).commit();
    }

    /** The stored playlist, or null when none is stored. */
    public ArrayList<Music> loadAudio() {
        String json = preferences.getString("audioArrayList", null);
        // The TypeToken carries the element type that generics erase; without it, Gson would build
        // maps instead of Music objects.
        return new Gson().fromJson(json, new TypeToken<ArrayList<Music>>() {}.getType());
    }

    public void storeAudioIndex(int index) {
        preferences.edit().putInt("audioIndex", index).commit();
    }

    /** The stored index, or -1 when none is stored. */
    public int loadAudioIndex() {
        return preferences.getInt("audioIndex", -1);
    }

    public void clearCachedAudioPlaylist() {
        preferences.edit().clear().commit();
    }
}
