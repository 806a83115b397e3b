/*
 * Declares the accessors for a redeem receipt's stored fields. A receipt holds both a linked
 * RedeemItem and a separate int redeemItemId. Each setter changes only its own field.
 */
package io.realm;

import java.util.Date;

import th.co.wellatix.model.RedeemItem;

/**
 * One getter/setter pair per persisted RedeemReceipt field.
 */
public interface RedeemReceiptRealmProxyInterface {
    public String realmGet$referenceCode();
    public void realmSet$referenceCode(String value);
    public Date realmGet$transactionDate();
    public void realmSet$transactionDate(Date value);
    /**
     * The linked item and redeemItemId are independent fields, so setting one does not update the
     * other.
     */
    public RedeemItem realmGet$redeemItem();
    public void realmSet$redeemItem(RedeemItem value);
    public int realmGet$redeemItemId();
    public void realmSet$redeemItemId(int value);
    public String realmGet$contact();
    public void realmSet$contact(String value);
}
