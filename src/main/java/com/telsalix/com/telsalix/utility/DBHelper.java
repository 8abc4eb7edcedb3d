/*
 * Keeps shop item records in one local SQLite table, one row per card id, each tagged with a
 * config id so several configurations share the table. Callers get the shared helper from
 * getInstance and fill the table with insertInShopDataTable. insertPrice later overwrites prices
 * by SKU. getShopDataFromTable reads a config's rows back in ascending id order, and
 * deleteAllDataFromShopTable and shoptableHasdata clear or test one config's rows.
 */
package com.telsalix.com.telsalix.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telsalix.structure.ShopData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class DBHelper extends SQLiteOpenHelper {

	static DBHelper dbHelper;
	/**
	 * Static, so it holds the config id of the most recently constructed helper, shared across all
	 * callers.
	 */
	static String config;
	public static final int VERSION = 1;
	public static final String DATABASE_NAME = "shopDataDb.db";
	public static final String SHOP_TABLE = "shopTable";
	Context context;

	private DBHelper(Context context, String config_Id) {
		super(context, DATABASE_NAME, null, VERSION);
		this.context = context;
		config = config_Id;
	}

	/**
	 * Builds a helper only while none exists. Once one is set, every later call returns that same
	 * instance whatever config_Id is passed. On the first call config is still null, so
	 * equalsIgnoreCase returns false and construction goes ahead. A null config_Id throws a
	 * NullPointerException here.
	 */
	public static DBHelper getInstance(Context context, String config_Id) {

		if (dbHelper == null
				&& !config_Id.equalsIgnoreCase(config)) {
			dbHelper = null;
			dbHelper = new DBHelper(context, config_Id);
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// UNIQUE(cardId) makes a second row with an already stored card id fail to insert, even
		// under a different configId.
		String query = "create table " + SHOP_TABLE
				+ "(id integer primary key autoincrement, "
				+ "skuId text NOT NULL," + "encryptedSkuId text,"
				+ "cardId integer," + "itemType text NOT NULL,"
				+ "isCosumable integer," + "imageUrl text NOT NULL,"
				+ "itemPrice" + " text," + "quantity" + " integer,"
				+ "configId" + " text NOT NULL,UNIQUE(cardId))";

		db.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Any version change discards every stored row, and the table is recreated empty.
		db.execSQL("DROP TABLE IF EXISTS " + SHOP_TABLE);
		onCreate(db);
	}

	public void insertInShopDataTable(ShopData data[], String configeId) {

		SQLiteDatabase db = this.getWritableDatabase();
		for (ShopData shopData : data) {

			ContentValues cv = new ContentValues();
			cv.put("skuId", shopData.getSkuId());
			cv.put("encryptedSkuId", shopData.getEncryptedSkuId());
			cv.put("cardId", shopData.getCardId());
			cv.put("itemType", shopData.getItemType());
			cv.put(" isCosumable", shopData.isConsumable());
			cv.put("imageUrl", shopData.getImageUrl());
			cv.put("itemPrice", shopData.getItemPrice());
			cv.put("quantity", shopData.getQuantity());
			cv.put("configId", configeId);
			// A duplicate cardId makes insert return -1 rather than throw, so that item is skipped
			// and the loop carries on with the next one.
			db.insert(SHOP_TABLE, null, cv);
		}
	}

	public void insertPrice(HashMap<String, String> priceList, String config) {

		SQLiteDatabase db = this.getWritableDatabase();
		Set<String> skuIds = priceList.keySet();

		for (String key : skuIds) {
			ContentValues cv = new ContentValues();
			cv.put("itemPrice", priceList.get(key));
			// Matches on skuId alone, so a price is written to rows of every config id with that
			// SKU. Keys with no matching row change nothing.
			db.update(SHOP_TABLE, cv, "skuId=?", new String[] { key });
		}
	}

	public void deleteAllDataFromShopTable(String configeId) {

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(SHOP_TABLE, "configId=?", new String[] { configeId });
	}

	public ArrayList<ShopData> getShopDataFromTable(String configeId) {

		ArrayList<ShopData> shopItemList = new ArrayList<ShopData>();
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cur = db.rawQuery("select * from " + SHOP_TABLE
				+ " WHERE configId=? ORDER BY id ASC", new String[] { configeId });
		while (cur.moveToNext()) {

			ShopData shopData = new ShopData();
			shopData.setSkuId(cur.getString(cur.getColumnIndex("skuId")));
			shopData.setEncryptedSkuId(cur.getString(cur
					.getColumnIndex("encryptedSkuId")));
			shopData.setCardId(cur.getInt(cur.getColumnIndex("cardId")));
			shopData.setItemType(cur.getString(cur.getColumnIndex("itemType")));
			shopData.setConsumable((cur.getInt(cur
					.getColumnIndex("isCosumable")) > 0));
			shopData.setImageUrl(cur.getString(cur.getColumnIndex("imageUrl")));
			shopData.setItemPrice(cur.getString(cur.getColumnIndex("itemPrice")));
			shopData.setQuantity(cur.getInt(cur.getColumnIndex("quantity")));
			shopItemList.add(shopData);
		}
		cur.close();
		return shopItemList;
	}

	public boolean shoptableHasdata(String configId) {
		
		boolean hasData = false;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cur = db.rawQuery("SELECT COUNT(*) FROM " + SHOP_TABLE
				+ " WHERE configId=?",new String[]{configId});
		if(cur!=null){
		cur.moveToFirst();// Always one row returned.
		// Example: three rows for this config give a count of 3, so true is returned.
		if (cur.getInt(0) == 0) { // Zero count means empty table.
			hasData = false;// The table is empty.
		} else {
			hasData = true;// The table is not empty.
		}
		cur.close();
		}
		return hasData;
	}

}
