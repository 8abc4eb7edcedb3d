/*
 * Loads shop items for one remote-config key, keeping them in memory and in a SQLite table via
 * DBHelper. The constructor reads the key from Firebase Remote Config as a numeric config id; a
 * changed id, or missing table data, leads to fetchDataFromServer, which on a worker thread clears
 * the table, requests items, saves limited-sale hours and level, and passes items to getSkuDetails
 * to attach store prices, save them and call GetShopList.onSuccess. isFetchGoingOn is true while
 * this chain runs and cleared at its ends, so getShopData restarts loading only when idle. A sale
 * timer in ShopSharedPrefrences is checked against those hours.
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
import com.telsalix.listener.GetPriceList;
import com.telsalix.listener.GetShopList;
import com.telsalix.servicehandler.BswShopServerInteraction;
import com.telsalix.structure.Callback;
import com.telsalix.structure.GetPrice;
import com.telsalix.structure.ResponseObject;
import com.telsalix.structure.ShopData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BswShopSdk implements Serializable, GetPriceList {

    Context context;
    String appName = "";
    IabHelper mHelper;
    DBHelper dbHelper;
    GetShopList getShopList;
    /**
     * In-memory copy of the items; callers only get shallow clones of it from
     * getShopDataArrayList, so the ShopData objects themselves are shared with them.
     */
    private ArrayList<ShopData> shopDatas;
    FirebaseRemoteConfig remoteConfig;
    /**
     * The remote-config key; it also selects this SDK's SQLite rows and, with the suffixes _hours,
     * _level and _limited_sales, forms the preference keys.
     */
    String config;
    /**
     * Starts true and is set true whenever a remote-config or server fetch begins; the ending
     * branches of that chain set it false. With a null config it stays true, so getShopData starts
     * no fetch.
     */
    boolean isFetchGoingOn = true;


    /**
     * A null config only shows a toast and leaves dbHelper and remoteConfig unset; otherwise
     * defaults come from R.xml.remote_config_defaults and the first config fetch starts at once.
     */
    public BswShopSdk(Context context, IabHelper mHelper, String appName,String config,GetShopList getShopList) {
        this.context = context;
        this.mHelper = mHelper;
        this.appName = appName;
        this.config = config;
        this.getShopList = getShopList;
        if(config==null){
            showToast("Need atleast 1 config id");
        }else{
            isFetchGoingOn = true;
            dbHelper = DBHelper.getInstance(context,config);

            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
            remoteConfig.setConfigSettings(configSettings);
            remoteConfig.setDefaults(R.xml.remote_config_defaults);

            startConfigFetch();
        }
    }

    private void startConfigFetch() {
        // Results are served from the local cache for 3600 seconds unless developer mode reports
        // enabled, in which case 0 forces a fresh fetch.
        long cacheExpiration = 3600; // 1 hour in seconds.
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        // Without a connection no fetch is attempted and the flag is cleared, so a later
        // getShopData call can try again.
        if(!Common.checkHasIntenetConnection(context)){
            isFetchGoingOn = false;
        }else{
            isFetchGoingOn = true;
            remoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        remoteConfig.activateFetched();
                        int counfigId = 0 ;
                        String configVal = remoteConfig.getString(config);
                        // An empty or non-numeric value leaves the id at 0: for example 12 parses
                        // to 12, while abc logs a stack trace and stays 0.
                        if(configVal.length()>0) {
                            try {
                                counfigId = Integer.parseInt(configVal);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        ShopConstants.showLogs("Config Id"+counfigId);
                        // Download is skipped only when the id equals the stored one and the table
                        // already has rows for this key.
                        if(counfigId==ShopSharedPrefrences.getConfigId(config,context) && hasDataInSqlite(config)){
                            //no need to download data as it is previous data
                            isFetchGoingOn = false;
                        }else{
                            // Only a positive id is stored and fetched; 0 or a negative id ends
                            // loading with nothing fetched.
                            if(counfigId>0) {
                                ShopSharedPrefrences.setConfigId(config, counfigId, context);
                                fetchDataFromServer(counfigId);
                            }else{
                                isFetchGoingOn = false;
                            }
                        }
                    } else {
                        isFetchGoingOn = false;
                    }
                }
            });
        }
    }

    /**
     * Returns a clone of the in-memory list when it has items, otherwise tries to load the table
     * into memory; if both are empty it returns null and, when no fetch is running, starts one
     * from the stored config id or from remote config. Results of such a fetch reach the caller
     * later through GetShopList.onSuccess, not through this return value.
     */
    public ArrayList<ShopData> getShopData(){
        ArrayList<ShopData> shopDataArrayList = null;
        ArrayList<ShopData> shopDatas = getShopDataArrayList();
        if(shopDatas!=null && shopDatas.size()>0){
            shopDataArrayList = shopDatas;
        }else{
            if(hasDataInSqlite(config)) {
                setShopData(dbHelper.getShopDataFromTable(config));
                shopDatas = getShopDataArrayList();
                if (shopDatas != null) {
                    shopDataArrayList = shopDatas;
                    return shopDataArrayList;
                }
            }
            if(!isFetchGoingOn){
                if(ShopSharedPrefrences.getConfigId(config,context)>0){
                    fetchDataFromServer(ShopSharedPrefrences.getConfigId(config,context));
                }else{
                    startConfigFetch();
                }
            }
        }
        return shopDataArrayList;
    }

    private boolean hasDataInSqlite(String config) {
        return dbHelper != null && dbHelper.shoptableHasdata(config);
    }

    /**
     * Offline, it only clears the flag; otherwise the request and its parsing run on a new thread
     * while the server callback decides the outcome.
     */
    private void fetchDataFromServer(final int config_id) {
        if(!Common.checkHasIntenetConnection(context)){
            isFetchGoingOn = false;
        }else{
            isFetchGoingOn = true;
            ShopConstants.showLogs("Config Id"+config_id);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Rows for this key are deleted before the request is sent, so a failed
                    // request leaves the table empty until a later fetch succeeds.
                    dbHelper.deleteAllDataFromShopTable(config);
                    new BswShopServerInteraction(context).getShopDataFromServer(new Callback() {
                        @Override
                        public void responseRecieved(String response) throws Exception {
                            Gson gson = new Gson();
                            ResponseObject responseObject = gson.fromJson(response,ResponseObject.class);
                            if(responseObject!=null) {
                                if (responseObject.getErrorCode() == 0) {
                                    HashMap<String,Object> extraParams = responseObject.getExtra_params();
                                    if(extraParams!=null && extraParams.containsKey("isLimited")){
                                        // Gson parses JSON numbers inside an Object-typed map as
                                        // Double, hence the cast before intValue; a nonzero
                                        // isLimited value stores hours and level under the key
                                        // plus _hours and _level.
                                        int lim_s = ((Double) extraParams.get("isLimited")).intValue();
                                        if(lim_s!=0){
                                            int hours = ((Double) extraParams.get("hours")).intValue();
                                            ShopSharedPrefrences.setHours(config+"_hours",hours,context);
                                            String level = (String) extraParams.get("level");
                                            ShopSharedPrefrences.setLevel(config+"_level",level,context);
                                        }
                                    }
                                    if (extraParams!=null && extraParams.containsKey("shopDetail")) {
                                        // shopDetail arrives as a generic Gson map or list, so it
                                        // is written back to JSON and parsed again to get typed
                                        // ShopData objects.
                                        String shopDetailJson = new Gson().toJson(extraParams.get("shopDetail"));
                                        if(shopDetailJson!=null) {
                                            ShopData shopDetail[] = new Gson().fromJson(shopDetailJson, ShopData[].class);
                                            getSkuDetails(shopDetail);
                                        }else{
                                            isFetchGoingOn = false;
                                        }
                                    }else{
                                        isFetchGoingOn = false;
                                    }
                                }else{
                                    isFetchGoingOn = false;
                                }
                            }else{
                                isFetchGoingOn = false;
                            }
                        }

                        @Override
                        public void error(VolleyError volleyError) {
                            isFetchGoingOn = false;
                        }
                    }, appName,config_id);
                }
            });
            thread.start();
        }
    }


    void showToast(String msg){
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public int getHours(){
        return ShopSharedPrefrences.getHours(config+"_hours",context);
    }

    public String getLevel(){
        return ShopSharedPrefrences.getLevel(config+"_level",context);
    }

    /**
     * Clears the previous list object before swapping in the new one; clones handed out earlier
     * are separate lists and keep their items.
     */
    void setShopData(ArrayList<ShopData> shopDatas){
        if(this.shopDatas!=null && this.shopDatas.size()>0){
            this.shopDatas.clear();
        }
        this.shopDatas = shopDatas;
    }

    ArrayList<ShopData> getShopDataArrayList(){
        if(shopDatas!=null && shopDatas.size()>0){
            return (ArrayList<ShopData>) shopDatas.clone();
        }else{
            return null;
        }
    }

    /**
     * Collects one SKU per item, then either queries the billing helper for prices or, with no
     * helper, saves the items without prices. The items are put in memory, inserted into the table
     * and reported to GetShopList only after this step.
     */
    private void getSkuDetails(final ShopData shopDetail[]) {
        List<String> sku = new ArrayList<>();
        for (int i = 0; i < shopDetail.length; i++) {
            sku.add(shopDetail[i].getSkuId());
        }

        if(mHelper!=null && sku.size()>0) {
            try {
                mHelper.queryInventoryAsync(true, sku, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        Log.e("price finished.", "" + result.isSuccess());
                        // A null inventory saves nothing and reports nothing; items whose SKU has
                        // no details keep the price they came with.
                        if (inv != null) {
                            for (int i = 0; i < shopDetail.length; i++) {
                                SkuDetails skuDetails = inv.getSkuDetails(shopDetail[i].getSkuId());
                                if (skuDetails != null) {
                                    String price = skuDetails.getPrice();
                                    shopDetail[i].setItemPrice(price);
                                }
                            }

                            setShopData(new ArrayList<ShopData>(Arrays.asList(shopDetail)));
                            dbHelper.insertInShopDataTable(shopDetail, config);
                            if(getShopList!=null){
                                getShopList.onSuccess(shopDetail);
                            }
                        }
                        isFetchGoingOn = false;
                    }
                });
            } catch (MyIllegalStateException e) {
                e.printStackTrace();
                isFetchGoingOn = false;
            }
        }else if(shopDetail.length>0){
            setShopData(new ArrayList<ShopData>(Arrays.asList(shopDetail)));
            dbHelper.insertInShopDataTable(shopDetail, config);
            if(getShopList!=null){
                getShopList.onSuccess(shopDetail);
            }
            isFetchGoingOn = false;
        }else{
            isFetchGoingOn = false;
        }
    }

    /**
     * Queries prices for the given SKUs, using the passed helper when non-null and the stored one
     * otherwise, and stores that helper. Found prices go to the table, onto matching in-memory
     * items and into the GetPrice callback as a map from SKU to price; a null inventory or a
     * billing exception means the callback is not called.
     */
    @Override
    public void getPrice(final List<String> sku,IabHelper mHelper, final GetPrice getPrice) {
        if(mHelper!=null){
            this.mHelper = mHelper;
        }
        if(this.mHelper!=null && sku.size()>0) {
            try {
                this.mHelper.queryInventoryAsync(true, sku, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        Log.e("price finished.", "" + result.isSuccess());
                        if (inv != null) {
                            HashMap<String,String> prices = new HashMap<String,String>();
                            for (int i = 0; i < sku.size(); i++) {
                                SkuDetails skuDetails = inv.getSkuDetails(sku.get(i));
                                if (skuDetails != null) {
                                    String price = skuDetails.getPrice();
                                    prices.put(sku.get(i),price);
                                }
                            }

                            if(prices.size()>0) {
                                dbHelper.insertPrice(prices, config);
                            }
                            if(shopDatas!=null && shopDatas.size()>0){
                                for(ShopData shopData:shopDatas){
                                    if(prices.containsKey(shopData.getSkuId())){
                                        shopData.setItemPrice(prices.get(shopData.getSkuId()));
                                    }
                                }
                            }
                            if (getPrice != null) {
                                getPrice.responseRecieved(prices);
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
     * Returns true while a sale start time is stored and fewer whole hours have passed than
     * getHours; once the limit is reached the start time is reset to 0, so later calls return
     * false until startSale runs again.
     */
    public boolean checkIsSaleStarted(){

        boolean isSaleStarted = false;
        if(ShopSharedPrefrences.getStartTimeofSale(config+"_limited_sales",context)>0){
            long p_time = ShopSharedPrefrences.getStartTimeofSale(config+"_limited_sales",context);
            long c_time = System.currentTimeMillis();
            long mills = Math.abs(c_time - p_time);
            long Seconds = mills / 1000;
            long Minutes = Seconds / 60;
            Minutes = Minutes % 60;
            long Hours = mills / (1000 * 60 * 60);
            // The whole elapsed hours are compared: after 26 hours elapsed the compared value is 26.
            if (Hours>=getHours()) {
                stopSale();
            } else {
                isSaleStarted = true;
            }
        }

        return isSaleStarted;

    }

    public void startSale(){
        ShopSharedPrefrences.setStartTimeofSale(config+"_limited_sales",System.currentTimeMillis(),context);
    }
    private void stopSale(){
        ShopSharedPrefrences.setStartTimeofSale(config+"_limited_sales",0,context);
    }

    public long getRemainingHours(){
        long hour = 0;
        if(ShopSharedPrefrences.getStartTimeofSale(config+"_limited_sales",context)>0){
            long p_time = ShopSharedPrefrences.getStartTimeofSale(config+"_limited_sales",context);
            long c_time = System.currentTimeMillis();
            long mills = Math.abs(c_time - p_time);
            long Seconds = mills / 1000;
            long Minutes = Seconds / 60;
            Minutes = Minutes % 60;
            long Hours = mills / (1000 * 60 * 60);
            if (Hours>=getHours()) {
                stopSale();
            } else {
                // Counts the current partial hour as a whole one, and getRemainingMins supplies
                // the minutes: with hours 24 and 2.5 hours elapsed, Hours is 2, this returns 24 -
                // 3 = 21 and the minutes call returns 60 - 30 = 30, giving 21 h 30 min.
                hour = getHours() - (Hours + 1);
            }
        }
        return hour;
    }

    public long getRemainingMins(){
        long mins = 0;
        if(ShopSharedPrefrences.getStartTimeofSale(config+"_limited_sales",context)>0){
            long p_time = ShopSharedPrefrences.getStartTimeofSale(config+"_limited_sales",context);
            long c_time = System.currentTimeMillis();
            long mills = Math.abs(c_time - p_time);
            long Seconds = mills / 1000;
            long Minutes = Seconds / 60;
            Minutes = Minutes % 60;
            long Hours = mills / (1000 * 60 * 60);
            if (Hours>=getHours()) {
                stopSale();
            } else {
                mins = 60 - Minutes;
            }
        }
        return mins;
    }

    /**
     * Clears the flag and sets the list, DB helper, context, billing helper and config fields to
     * null.
     */
    public void clearData() {
        isFetchGoingOn = false;
        shopDatas = null;
        dbHelper = null;
        context = null;
        mHelper = null;
        config = null;
    }
}
