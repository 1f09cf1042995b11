/*
 * Plain record of a download, holding download_biasa_aid and download_biasa_title with an int id
 * set separately through setId. Both strings default to empty, and the no-argument constructor
 * leaves them that way.
 */
package id.elritro.plus.models;

import java.util.ArrayList;
import java.util.List;

public class Download_biasa {

    private static List<Download_biasa> audioSamples = new ArrayList<>();
    public int id;
    public String download_biasa_aid = "";
    public String download_biasa_title = "";

    public Download_biasa() {
    }

    public Download_biasa(String download_biasa_aid, String download_biasa_title) {
        this.download_biasa_aid = download_biasa_aid;
        this.download_biasa_title = download_biasa_title;

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String get_download_biasa_aid() {
        return download_biasa_aid;
    }

    public String get_download_biasa_title() {
        return download_biasa_title;
    }

}
