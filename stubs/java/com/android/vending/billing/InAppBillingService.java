// Stand-in for the Google Play in-app billing service (the Play Store's side of in-app purchases),
// which can't be had here. It keeps, for this process, the items the user owns. It answers unpaid:
// nothing is owned and a purchase ends cancelled, unless a test's own call (setNextPurchaseSucceeds,
// addOwned) says otherwise.
package com.android.vending.billing;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class InAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Extras of the purchase result: the response code and the purchase as JSON. */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    /** Owned purchases (JSON), by sku. */
    private static final Map<String, String> owned = new LinkedHashMap<>();
    /** Sku of each owned purchase, by purchase token. */
    private static final Map<String, String> tokens = new LinkedHashMap<>();
    private static boolean nextPurchaseSucceeds = false;
    private static int orderCount = 0;

    private InAppBillingService() {
    }

    /**
     * Ignores the package name and always answers RESULT_OK, whereas the Play billing service's
     * check also takes an API version and item type and can report billing unavailable.
     */
    public static int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    public static synchronized List<String> getPurchases(String packageName) {
        return new ArrayList<>(owned.values());
    }

    /** The result the purchase screen hands back: cancelled, unless a test has let this one through. */
    public static synchronized Intent buy(String packageName, String sku, String developerPayload) {
        // No purchase screen is shown: the result comes back at once and never carries an
        // INAPP_DATA_SIGNATURE extra, unlike the Play purchase flow, whose result also holds the
        // purchase's signature.
        Intent result = new Intent();
        if (owned.containsKey(sku)) {
            return result.putExtra(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
        }
        if (!nextPurchaseSucceeds) {
            return result.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
        }
        nextPurchaseSucceeds = false;
        String json = own(packageName, sku, developerPayload);
        if (json == null) {
            return result.putExtra(RESPONSE_CODE, RESULT_ERROR);
        }
        return result.putExtra(RESPONSE_CODE, RESULT_OK).putExtra(INAPP_PURCHASE_DATA, json);
    }

    public static synchronized int consumePurchase(String packageName, String purchaseToken) {
        String sku = tokens.remove(purchaseToken);
        if (sku == null) {
            return RESULT_ITEM_NOT_OWNED;
        }
        owned.remove(sku);
        return RESULT_OK;
    }

    private static String own(String packageName, String sku, String developerPayload) {
        orderCount++;
        try {
            JSONObject purchase = new JSONObject();
            purchase.put("orderId", "GPA.STANDIN-" + orderCount);
            purchase.put("packageName", packageName);
            purchase.put("productId", sku);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", developerPayload);
            String token = "token-" + sku + "-" + orderCount;
            purchase.put("purchaseToken", token);
            String json = purchase.toString();
            owned.put(sku, json);
            tokens.put(token, sku);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Test only: the next purchase goes through (and its item is owned until consumed). */
    public static synchronized void setNextPurchaseSucceeds(boolean succeeds) {
        nextPurchaseSucceeds = succeeds;
    }

    /** Test only: the user already owns this item. */
    public static synchronized void addOwned(String packageName, String sku, String developerPayload) {
        own(packageName, sku, developerPayload);
    }

    /** Test only: nothing owned, purchases cancelled. */
    public static synchronized void reset() {
        owned.clear();
        tokens.clear();
        nextPurchaseSucceeds = false;
    }
}
