/*
 * Plain mutable holder with a getter and setter for each field. Gson matches JSON by field name,
 * so renaming a field changes which keys it reads and writes.
 */
package com.telsalix.structure;

/**
 * One shop item. Gson fills it from the shop server's shopDetail list and writes it to native;
 * DBHelper stores it in SQLite.
 */
public class ShopData {
    /**
     * Holds the plain sku next to encryptedSkuId. Nothing in this class links the two.
     */
    private String skuId;
    private String encryptedSkuId;
    /**
     * Like the other primitive fields, it stays 0 or false when the JSON lacks its key.
     */
    private int cardId;
    private String itemType;
    private boolean consumable;
    private String imageUrl;
    /**
     * Kept as text, so the price is stored exactly as given.
     */
    private String itemPrice;
    /**
     * Quantity of the item. It defaults to 0 when it is not set.
     */
    private int quantity;

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getEncryptedSkuId() {
        return encryptedSkuId;
    }

    public void setEncryptedSkuId(String encryptedSkuId) {
        this.encryptedSkuId = encryptedSkuId;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public boolean isConsumable() {
        return consumable;
    }

    public void setConsumable(boolean consumable) {
        this.consumable = consumable;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(String itemPrice) {
        this.itemPrice = itemPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
