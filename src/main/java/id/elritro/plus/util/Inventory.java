/*
 * Maps each sku to its purchase; only package code can fill it, and a repeated sku keeps the last
 * purchase added.
 */
package id.elritro.plus.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by sku.
 */
public class Inventory {
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    Inventory() {
    }

    /** The owned purchase of this sku, or null. */
    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }

    void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
}
