/*
 * Parses one listing's JSON once in the constructor and keeps the raw text for toString. Inventory
 * stores listings under getSku.
 */
package com.telsalix.billing.utill;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one product, parsed from an entry of the store's DETAILS_LIST.
 */
public class SkuDetails {
    private final String itemType;
    private final String sku;
    private final String price;
    private final String title;
    private final String description;
    private final String json;

    SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        // Only malformed JSON throws. optString returns an empty string for any missing key
        // instead of failing.
        JSONObject o = new JSONObject(jsonSkuDetails);
        this.itemType = itemType;
        this.sku = o.optString("productId");
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
        this.json = jsonSkuDetails;
    }

    public String getPrice() {
        return price;
    }

    String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "SkuDetails(type " + itemType + "): " + json;
    }
}
