/*
 * Gson-mapped rating entry linking artist_id and user_id. The rating, comment and waktu_komentar
 * all arrive as strings, so rating needs parsing before any numeric use; missing keys leave fields
 * null.
 */
package id.elritro.plus.models;

import com.google.gson.annotations.SerializedName;

public class ArtistRating {
    @SerializedName("id")
    public String id;
    @SerializedName("artist_id")
    public String artist_id;
    @SerializedName("user_id")
    public String user_id;
    @SerializedName("nama_pengguna")
    public String nama_pengguna;
    @SerializedName("gambar_pengguna")
    public String gambar_pengguna;
    @SerializedName("rating")
    public String rating;
    @SerializedName("comment")
    public String comment;
    @SerializedName("waktu_komentar")
    public String waktu_komentar;
}
