/*
 * Response holder for Movies items: status starts as "0" and both count fields start at -1.
 */
package id.elritro.plus.callbacks;

import id.elritro.plus.models.Movies;

import java.util.ArrayList;
import java.util.List;

public class MoviesCallback {
    public String status = "0";
    public int count = -1;
    public int count_total = -1;
    public List<Movies> data = new ArrayList<>();
}
