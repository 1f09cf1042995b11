/*
 * Gson-mapped record in which every field, from metode and total to due_date and
 * status_konfirmasi, arrives as a string. The total and dates therefore need parsing before
 * arithmetic or comparison.
 */
package id.elritro.plus.models;

import com.google.gson.annotations.SerializedName;

public class Tagihan {
    @SerializedName("id")
    public String id;

    @SerializedName("metode")
    public String metode;

    @SerializedName("siklus")
    public String siklus;
    @SerializedName("total")
    public String total;
    @SerializedName("due_date")
    public String due_date;

    @SerializedName("created")
    public String created;

    @SerializedName("active")
    public String active;
    @SerializedName("status")
    public String status;
    @SerializedName("status_konfirmasi")
    public String status_konfirmasi;
    @SerializedName("tanggal")
    public String tanggal;

}
