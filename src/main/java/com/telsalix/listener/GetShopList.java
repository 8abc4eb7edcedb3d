package com.telsalix.listener;

import com.telsalix.structure.ShopData;

/**
 * Receives a shop config's items once they are loaded and priced.
 */
public interface GetShopList {
    public void onSuccess(ShopData[] shopData);
}
