/*
 * Parses a purchase's JSON once, at construction, into the fields the getters return, and keeps
 * the raw text for toString.
 */
package id.elritro.plus.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase, read from the JSON the billing service hands back.
 */
public class Purchase {
    String mOrderId;
    String mSku;
    String mDeveloperPayload;
    String mToken;
    String mOriginalJson;

    public Purchase(String json) throws JSONException {
        mOriginalJson = json;
        // Only malformed JSON throws; optString turns each missing field into an empty string, so
        // the getters never return null.
        JSONObject o = new JSONObject(json);
        mOrderId = o.optString("orderId");
        // Inventory keys its map on this productId value, and consumeAsync uses it in its result
        // message.
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getOrderId() { return mOrderId; }

    public String getSku() { return mSku; }

    public String getDeveloperPayload() { return mDeveloperPayload; }

    public String getToken() { return mToken; }

    @Override
    public String toString() { return "PurchaseInfo:" + mOriginalJson; }
}
