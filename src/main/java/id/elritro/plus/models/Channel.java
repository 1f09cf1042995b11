/*
 * Gson-mapped channel entry with its category. Both ids are ints that default to 0 if absent,
 * while the name, description, image and URL are strings left null when their keys are missing.
 */
package id.elritro.plus.models;

import com.google.gson.annotations.SerializedName;

public class Channel {
    @SerializedName("category_id")
    public int category_id;
    @SerializedName("category_name")
    public String category_name;
    @SerializedName("channel_id")
    public int channel_id;
    @SerializedName("channel_name")
    public String channel_name;
    @SerializedName("channel_description")
    public String channel_description;
    @SerializedName("channel_image")
    public String channel_image;
    @SerializedName("channel_url")
    public String channel_url;
}
