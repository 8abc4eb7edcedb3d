/*
 * Loads the shop item list for one config key, keeps it in memory and in a SQLite table, and fills
 * in store prices. The constructor calls startConfigFetch, which asks the server for the key's
 * current config id. When that id differs from the one saved in shared preferences, or the table
 * is empty, fetchDataFromServer clears the table, downloads the items on a new thread and passes
 * them to getSkuDetails. getSkuDetails prices them through the billing helper, then caches, stores
 * and reports them through GetShopList. getShopData reads the shared isFetchGoingOn flag so it
 * starts a new fetch only when none is marked running.
 */
package com.telsalix;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.telsalix.billing.utill.IabHelper;
import com.telsalix.billing.utill.IabResult;
import com.telsalix.billing.utill.Inventory;
import com.telsalix.billing.utill.MyIllegalStateException;
import com.telsalix.billing.utill.SkuDetails;
import com.telsalix.com.telsalix.utility.Common;
import com.telsalix.com.telsalix.utility.DBHelper;
import com.telsalix.constants.ShopConstants;
import com.telsalix.listener.GetShopList;
import com.telsalix.servicehandler.BswShopServerInteraction;
import com.telsalix.structure.Callback;
import com.telsalix.structure.GetPrice;
import com.telsalix.structure.ResponseObject;
import com.telsalix.structure.ShopData;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class BswShopSdk_Amazon implements Serializable {

    /**
     * Key used for the preferences entry, for the rows in the shop table and for the lookup in the
     * server's id map.
     */
    String config;
    DBHelper dbHelper;
    /**
     * In-memory cache of the items; getShopDataArrayList hands it out only as a shallow clone.
     */
    private ArrayList<ShopData> shopDatas;
    Context context;
    IabHelper mHelper;
    /**
     * True while a config or data fetch is in flight; the offline, failure and finish branches set
     * it back to false. It starts true, so with a null config, which skips the fetch, getShopData
     * never starts one.
     */
    boolean isFetchGoingOn = true;
    String appName = "";
    /**
     * Receives each freshly downloaded item list; may be null.
     */
    GetShopList getShopList;

    /**
     * The config check starts at once, so a fetch may already be running when the caller first
     * calls getShopData.
     */
    public BswShopSdk_Amazon(Context ctx, IabHelper mHelper, String appName, String config, GetShopList getShopList) {
        this.context = ctx;
        this.mHelper = mHelper;
        this.appName = appName;
        this.config = config;
        this.getShopList = getShopList;

        // With a null config nothing is fetched and dbHelper stays null.
        if (config == null) {
            showToast("Need atleast 1 config id");
        } else {
            isFetchGoingOn = true;
            // The helper is bound to this config key before the fetch, since the fetch callbacks
            // read and write through it.
            dbHelper = DBHelper.getInstance(ctx, config);
            startConfigFetch();
        }
    }

    /**
     * Asks the server which config id is current for this key. The saved id and table are reused
     * when both match; otherwise the new id is saved and the data downloaded.
     */
    private void startConfigFetch() {
        if (!Common.checkHasIntenetConnection(context)) {
            isFetchGoingOn = false;
        } else {
            isFetchGoingOn = true;
            new BswShopServerInteraction(context).getShopIds(new Callback() {
                @Override
                public void responseRecieved(String jsonString) throws Exception {
                    ResponseObject responseObject = new Gson().fromJson(jsonString, ResponseObject.class);
                    if (responseObject != null) {
                        if (responseObject.getErrorCode() == 0) {
                            HashMap<String, Object> extraParams = responseObject.getExtra_params();
                            String shopIds = new Gson().toJson(extraParams.get("ids"));
                            // Gson decodes JSON numbers inside an untyped Hashtable as Double,
                            // hence the Double values and intValue; for example, 12.0 becomes 12.
                            Hashtable<String, Double> ids = new Gson().fromJson(shopIds, Hashtable.class);
                            int configId = ids.get(config).intValue();
                            ShopConstants.showLogs("Config Id" + configId);

                            // Both conditions must hold to skip the download: a matching saved id
                            // with an empty table still refetches, and a new id refetches even
                            // when rows exist.
                            if (configId == ShopSharedPrefrences.getConfigId(config, context) && hasDataInSqlite(config)) {
                                isFetchGoingOn = false;
                            } else {
                                // The id is saved before the download finishes, so later
                                // getShopData calls retry fetchDataFromServer with this id instead
                                // of asking for the config again.
                                ShopSharedPrefrences.setConfigId(config, configId, context);
                                fetchDataFromServer(configId);
                            }

                        } else {
                            isFetchGoingOn = false;
                        }
                    } else {
                        isFetchGoingOn = false;
                    }
                }

                @Override
                public void error(VolleyError error) {
                    isFetchGoingOn = false;
                }
            }, appName);
        }
    }

    /**
     * Does not block: returns the cached list, or the table's rows after loading them into the
     * cache, or null while data is still on its way. A successful download is also passed to
     * GetShopList.
     */
    public ArrayList<ShopData> getShopData() {
        ArrayList<ShopData> sd = getShopDataArrayList();
        if (sd != null && sd.size() > 0) {
            return sd;
        } else {
            // The table feeds an empty cache, for example on a new instance when rows were stored
            // by an earlier run.
            if (hasDataInSqlite(config)) {
                setShopData(dbHelper.getShopDataFromTable(config));
                sd = getShopDataArrayList();
                if (sd != null) {
                    return sd;
                }
            }

            // Runs only when no fetch is marked running: a saved id above zero goes straight to
            // the download, while -1, meaning nothing saved, asks the server for the id first.
            if (!isFetchGoingOn) {
                if (ShopSharedPrefrences.getConfigId(config, context) > 0) {
                    fetchDataFromServer(ShopSharedPrefrences.getConfigId(config, context));
                } else{
                    startConfigFetch();
                }
            }
            return null;
        }
    }

    /**
     * False when dbHelper is null, as after a null config or clearData, so callers then treat the
     * table as empty.
     */
    private boolean hasDataInSqlite(String config) {
        return dbHelper != null && dbHelper.shoptableHasdata(config);
    }

    /**
     * Downloads the item list for the given config id on a background thread and passes it to
     * getSkuDetails for pricing.
     */
    private void fetchDataFromServer(final int configId) {
        if (!Common.checkHasIntenetConnection(context)) {
            isFetchGoingOn = false;
        } else {
            isFetchGoingOn = true;
            ShopConstants.showLogs("Config Id" + configId);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    //deleting old data
                    dbHelper.deleteAllDataFromShopTable(config);

                    // The delete above runs before the request, so a failed request leaves the
                    // table empty until a later fetch succeeds, and getShopData will then try
                    // again.
                    new BswShopServerInteraction(context).getShopDataFromServer(new Callback() {
                        @Override
                        public void responseRecieved(String jsonString) throws Exception {
                            ResponseObject responseObject = new Gson().fromJson(jsonString, ResponseObject.class);
                            if (responseObject != null) {
                                if (responseObject.getErrorCode() == 0) {

                                    HashMap<String, Object> params = responseObject.getExtra_params();
                                    if (params != null && params.containsKey("shopDetail")) {
                                        // The shopDetail value is turned back into JSON and parsed
                                        // as a ShopData array, converting Gson's generic maps into
                                        // typed objects.
                                        String shopDetailJson = new Gson().toJson(params.get("shopDetail"));
                                        if (shopDetailJson != null) {
                                            ShopData[] shopDetail = new Gson().fromJson(shopDetailJson, ShopData[].class);
                                            getSkuDetails(shopDetail);
                                        } else {
                                            isFetchGoingOn = false;
                                        }
                                    } else {
                                        isFetchGoingOn = false;
                                    }
                                } else {
                                    isFetchGoingOn = false;
                                }
                            } else {
                                isFetchGoingOn = false;
                            }
                        }

                        @Override
                        public void error(VolleyError error) {
                            isFetchGoingOn = false;
                        }
                    }, appName, configId);
                }
            }).start();

        }
    }

    void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The old list is cleared before it is replaced, so a list passed in here earlier is emptied
     * too, while clones from getShopDataArrayList keep their items.
     */
    void setShopData(ArrayList<ShopData> shopData) {
        if (this.shopDatas != null && this.shopDatas.size() > 0) {
            this.shopDatas.clear();
        }
        this.shopDatas = shopData;
    }

    /**
     * Adding to or removing from the copy leaves the cache unchanged, but the ShopData objects are
     * shared; a null or empty cache gives null.
     */
    ArrayList<ShopData> getShopDataArrayList() {
        return this.shopDatas != null && this.shopDatas.size() > 0 ? (ArrayList<ShopData>) this.shopDatas.clone() : null;
    }

    /**
     * Sets prices on the downloaded items, then caches, stores and reports them. With no billing
     * helper the items go through with the prices they arrived with, and an empty array is only
     * dropped.
     */
    private void getSkuDetails(final ShopData[] shopDetail) {
        List<String> sku = new ArrayList<>();
        for (int i = 0; i < shopDetail.length; i++) {
            sku.add(shopDetail[i].getSkuId());
        }

        if (mHelper != null && sku.size() > 0) {
            try {
                // The result arrives later in the listener, so isFetchGoingOn stays true until it
                // runs.
                mHelper.queryInventoryAsync(true, sku, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        Log.e("price finished.", "" + result.isSuccess());
                        // Items are stored and reported only when an inventory comes back; a failed
                        // query ends the fetch so that getShopData can start another. SKUs it does
                        // not know keep the price they arrived with.
                        if (inv != null) {
                            for (int i = 0; i < shopDetail.length; i++) {
                                SkuDetails skuDetails = inv.getSkuDetails(shopDetail[i].getSkuId());
                                if (skuDetails != null) {
                                    String price = skuDetails.getPrice();
                                    shopDetail[i].setItemPrice(price);
                                }
                            }

                            // The new list holds the same ShopData objects as the array that is
                            // stored and passed to onSuccess.
                            setShopData(new ArrayList<ShopData>(Arrays.asList(shopDetail)));
                            dbHelper.insertInShopDataTable(shopDetail, config);

                            if (getShopList != null) {
                                getShopList.onSuccess(shopDetail);
                            }
                        }
                        isFetchGoingOn = false;

                    }
                });
            } catch (MyIllegalStateException e) {
                // The helper refused the query: the items are neither stored nor reported, and the
                // cleared flag lets getShopData retry.
                e.printStackTrace();
                isFetchGoingOn = false;
            }
        } else {
            if (shopDetail.length > 0) {
                setShopData(new ArrayList<ShopData>(Arrays.asList(shopDetail)));
                dbHelper.insertInShopDataTable(shopDetail, config);
                if (getShopList != null) {
                    getShopList.onSuccess(shopDetail);
                }
                isFetchGoingOn = false;
            } else {
                isFetchGoingOn = false;
            }
        }

    }


    /**
     * Looks up prices for the given SKUs, saves the found ones to the table and into matching
     * cached items, then hands the map to GetPrice. A non-null helper replaces the stored one for
     * later calls; with no helper or an empty SKU list nothing happens and GetPrice is not called.
     */
    public void getPrice(final List<String> sku, IabHelper helper, final GetPrice getPrice) {
        if (helper != null) {
            mHelper = helper;
        }
        if (mHelper != null && sku.size() > 0) {
            try {
                mHelper.queryInventoryAsync(true, sku, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        Log.e("price finished.", "" + result.isSuccess());
                        // A missing inventory skips storing and the callback. SKUs without details
                        // are left out of the map, so GetPrice may receive an empty one.
                        if (inv != null) {
                            HashMap<String, String> priceList = new HashMap<>();
                            for (int i = 0; i < sku.size(); i++) {
                                SkuDetails skuDetails = inv.getSkuDetails(sku.get(i));
                                if (skuDetails != null) {
                                    String price = skuDetails.getPrice();
                                    priceList.put(sku.get(i), price);
                                }
                            }
                            if (priceList.size() > 0) {
                                dbHelper.insertPrice(priceList, config);
                            }
                            // Cached items are changed in place, so lists already handed out by
                            // getShopDataArrayList see the new prices too, as they share the
                            // objects.
                            if (shopDatas != null && shopDatas.size() > 0) {
                                for (ShopData shopData : shopDatas) {
                                    if (priceList.containsKey(shopData.getSkuId())) {
                                        shopData.setItemPrice(priceList.get(shopData.getSkuId()));
                                    }
                                }
                            }

                            if (getPrice != null) {
                                getPrice.responseRecieved(priceList);
                            }
                        }
                    }
                });
            } catch (MyIllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases the context, helpers, cache and config, and clears the fetch flag.
     */
    public void clearData() {
        isFetchGoingOn = false;
        this.shopDatas = null;
        this.dbHelper = null;
        this.context = null;
        this.mHelper = null;
        this.config = null;
    }
}
