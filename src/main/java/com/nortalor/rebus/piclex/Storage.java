/*
 * Keeps two boolean flags in a private SharedPreferences file named after the app_name string
 * resource: whether ads are removed (default false) and whether this is the first run after
 * install (default true).
 */
package com.nortalor.rebus.piclex;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage {

    private final SharedPreferences preferences;
    private static Storage instance;
    private Storage(){
        Context context = AppActivity.getContext();
        preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);

    }

    /**
     * Lazily creates the single instance on first call, which needs AppActivity's context already
     * available.
     */
    public static Storage getInstance(){
        if(instance == null){
            instance = new Storage();
        }
        return instance;
    }

    public void setRemoveAdVal(boolean val){
        preferences.edit().putBoolean("is_remove_ad",val).apply();
    }
    public boolean getRemoveAdVal(){
        return preferences.getBoolean("is_remove_ad",false);
    }

    public boolean getIsFirstTimeOnInstall(){
        return preferences.getBoolean("is_on_first_install",true);
    }

    public void setIsFirstTimeOnInstall(boolean val){
        preferences.edit().putBoolean("is_on_first_install",val).apply();
    }
}
