/*
 * Gson-mapped user response: status and error strings around a nested Data object that holds the
 * account fields, including the expiry values and login_token.
 */
package id.elritro.plus.models;

import com.google.gson.annotations.SerializedName;

public class DUsers {
    @SerializedName("status")
    public String status;
    @SerializedName("data")
    public Data data;
    @SerializedName("error")
    public String error;

    /**
     * DUsers.data stays null when the response has no data key, so check it before reading these
     * fields.
     */
    public static class Data{
        @SerializedName("id")
        public String id;
        @SerializedName("type")
        public String type;
        @SerializedName("name")
        public String name;
        @SerializedName("username")
        public String username;
        @SerializedName("image")
        public String image;
        @SerializedName("gender")
        public String gender;
        @SerializedName("email")
        public String email;
        @SerializedName("expirated")
        public String expirated;
        /**
         * A boxed Boolean, so a missing key leaves null rather than false, and unboxing it
         * directly would then throw.
         */
        @SerializedName("is_expirated")
        public Boolean is_expirated;
        @SerializedName("teks_expirated")
        public String teks_expirated;
        @SerializedName("user_age_18_plus")
        public String user_age_18_plus;
        @SerializedName("login_token")
        public String login_token;
    }
}
