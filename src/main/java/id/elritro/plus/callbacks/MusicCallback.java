/*
 * Response holder listing Music items in music_list, with a single count that starts at -1.
 */
package id.elritro.plus.callbacks;

import id.elritro.plus.models.Music;

import java.util.ArrayList;
import java.util.List;

public class MusicCallback {
    public String status = "0";
    public int count = -1;
    public List<Music> music_list = new ArrayList<>();
}
