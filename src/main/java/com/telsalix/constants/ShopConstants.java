/*
 * Shared shop constants: a debug switch and log tag, the call names sent to the server, and
 * user-facing message strings.
 */
package com.telsalix.constants;

import android.util.Log;

public class ShopConstants {

	
	public static boolean SHOW_DEBUG = true;
	public static final String DEBUG_TAG = "shop_detail";

	/**
	 * Writes at error level under DEBUG_TAG, and only while SHOW_DEBUG is true. Because the flag
	 * is a mutable static, setting it false silences every caller.
	 */
	public static void showLogs(String debug) {

		if (SHOW_DEBUG)
			Log.e(DEBUG_TAG, debug);

	}
	
	// server call name
	public static final String CALLNAME_GET_SHOP_DETAIL = "getShopDetail";
	public static final String CALLNAME_GET_SHOP_IDS = "g_shop_ids";

	// messages 
	public static final String whileFetchingContentInProgress = "Please wait.";
	public static final String whenNoInternetConnection = "Please check your internet connetion.";
	public static final String somethingWentWrong = "Something went wrong please try later.";
	public static final String errorOnFireBase = "Something went wrong on server please try later.";
}
