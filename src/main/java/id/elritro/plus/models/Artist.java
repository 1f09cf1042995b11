/*
 * Gson-mapped artist record. Each field takes the JSON key of the same name, and all values are
 * strings, including the id.
 */
package id.elritro.plus.models;

import com.google.gson.annotations.SerializedName;

public class Artist {
    @SerializedName("artist_id")
    public String artist_id;
    @SerializedName("artist_name")
    public String artist_name;
    @SerializedName("artist_cover")
    public String artist_cover;
    @SerializedName("artist_image")
    public String artist_image;
}
