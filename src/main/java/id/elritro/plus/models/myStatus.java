/*
 * Gson-mapped reply carrying only a status string and an error string.
 */
package id.elritro.plus.models;

import com.google.gson.annotations.SerializedName;

public class myStatus {
    @SerializedName("status")
    public String status;

    @SerializedName("error")
    public String error;
}
