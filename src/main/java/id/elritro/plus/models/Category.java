/*
 * Gson-mapped category. Unlike the string fields, jumlah is an int and stays 0 when its key is
 * missing.
 */
package id.elritro.plus.models;

import com.google.gson.annotations.SerializedName;

public class Category {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("jumlah")
    public int jumlah;
    @SerializedName("link")
    public String link;
}
