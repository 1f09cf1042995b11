/*
 * Response holder pairing a status string with an initially empty list of Category items.
 */
package id.elritro.plus.callbacks;

import id.elritro.plus.models.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryCallback {
    public String status = "0";
    public List<Category> data = new ArrayList<>();
}
