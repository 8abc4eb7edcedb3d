package com.telsalix.structure;

import java.util.HashMap;

/**
 * Receives the store prices fetched for a list of skus, keyed by sku.
 */
public interface GetPrice {
    public void responseRecieved(HashMap<String, String> hashMap);
}
