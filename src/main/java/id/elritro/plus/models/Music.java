/*
 * Audio record with id, title, image and URL strings that default to empty but are always
 * overwritten by the only constructor, plus an int id assigned separately through setId.
 */
package id.elritro.plus.models;

import java.util.ArrayList;
import java.util.List;

public class Music {
    private static List<Music> audioSamples = new ArrayList<>();
    public int id;
    public String music_id = "";
    public String music_title = "";
    public String music_image = "";
    public String music_url = "";

    /**
     * The sole constructor; null arguments replace the empty defaults, and the getters then return
     * null.
     */
    public Music(String music_id, String music_title, String music_image, String music_url) {
        this.music_id = music_id;
        this.music_title = music_title;
        this.music_image = music_image;
        this.music_url = music_url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String get_music_id() {
        return music_id;
    }

    public String get_music_title() {
        return music_title;
    }

    public String get_music_image() {
        return music_image;
    }

    public String get_music_url() {
        return music_url;
    }
}
