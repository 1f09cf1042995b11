/*
 * Response holder: a status string defaulting to "0" and an initially empty Artist list.
 */
package id.elritro.plus.callbacks;

import id.elritro.plus.models.Artist;

import java.util.ArrayList;
import java.util.List;

public class ArtistCallback {
    public String status = "0";
    public List<Artist> data = new ArrayList<>();
}
