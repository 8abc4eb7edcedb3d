/*
 * Reads and writes small values in one private SharedPreferences file, keyed by the caller's
 * string; BswShopSdk_Amazon stores each config key's current id here. Each setter saves with
 * apply, which writes to disk in the background while later reads in the same process already see
 * the new value. Getters return -1 for ints, null for strings and 0 for the sale start time when a
 * key is absent.
 */
package com.telsalix;

import android.content.Context;
import android.content.SharedPreferences;

public class ShopSharedPrefrences {
    private static final String SHARED_PREFS_STORE = "com.telsalix.shop_store";


    static void setConfigId(String configKey, int configId, Context c) {
        SharedPreferences myStore = c.getSharedPreferences(SHARED_PREFS_STORE, 0); // 0 - for private mode
        SharedPreferences.Editor editor = myStore.edit();
        editor.putInt(configKey, configId);
        editor.apply();
    }

    static int getConfigId(String configKey, Context c) {
        SharedPreferences myStore = c.getSharedPreferences(SHARED_PREFS_STORE, 0);
        // -1 means no id has been saved yet; BswShopSdk_Amazon treats only values above zero as a
        // saved id.
        return myStore.getInt(configKey, -1);
    }

    static void setHours(String configKey, int configId, Context c) {
        SharedPreferences myStore = c.getSharedPreferences(SHARED_PREFS_STORE, 0); // 0 - for private mode
        SharedPreferences.Editor editor = myStore.edit();
        // All setters write to the same file under the caller's key, so a key used here and in
        // setConfigId holds one shared value.
        editor.putInt(configKey, configId);
        editor.apply();
    }

    static int getHours(String configKey, Context c) {
        SharedPreferences myStore = c.getSharedPreferences(SHARED_PREFS_STORE, 0);
        return myStore.getInt(configKey, -1);
    }

    static void setLevel(String configKey, String configId, Context c) {
        SharedPreferences myStore = c.getSharedPreferences(SHARED_PREFS_STORE, 0); // 0 - for private mode
        SharedPreferences.Editor editor = myStore.edit();
        editor.putString(configKey, configId);
        editor.apply();
    }

    static String getLevel(String configKey, Context c) {
        SharedPreferences myStore = c.getSharedPreferences(SHARED_PREFS_STORE, 0);
        return myStore.getString(configKey, null);
    }

    public static void setStartTimeofSale(String key,long time,Context c) {
        SharedPreferences preferences = c.getSharedPreferences(SHARED_PREFS_STORE, 0); // 0 - for private mode
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, time);
        editor.apply();
    }

    public static long getStartTimeofSale(String key,Context c) {
        SharedPreferences myStore = c.getSharedPreferences(SHARED_PREFS_STORE, 0);
        return myStore.getLong(key, 0);
    }

}
