/*
 * Declares a getter and setter with matching types for each stored field of a redeem item. The int
 * fields (id, points, price, ordering, type, delivery) are primitives and so can never be null.
 * The String and Date fields can hold null.
 */
package io.realm;

import java.util.Date;

/**
 * One getter/setter pair per persisted RedeemItem field.
 */
public interface RedeemItemRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$t1cRedeemId();
    public void realmSet$t1cRedeemId(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$imageUrl();
    public void realmSet$imageUrl(String value);
    public String realmGet$thumbnailUrl();
    public void realmSet$thumbnailUrl(String value);
    public String realmGet$barcode();
    public void realmSet$barcode(String value);
    public int realmGet$redeemPoints();
    public void realmSet$redeemPoints(int value);
    public int realmGet$price();
    public void realmSet$price(int value);
    public Date realmGet$startDate();
    public void realmSet$startDate(Date value);
    public Date realmGet$endDate();
    public void realmSet$endDate(Date value);
    /**
     * validUntilDate is a third date alongside startDate and endDate, and nothing here sets an
     * order among the three.
     */
    public Date realmGet$validUntilDate();
    public void realmSet$validUntilDate(Date value);
    public String realmGet$terms();
    public void realmSet$terms(String value);
    public int realmGet$ordering();
    public void realmSet$ordering(int value);
    public int realmGet$redeemType();
    public void realmSet$redeemType(int value);
    public int realmGet$delivery();
    public void realmSet$delivery(int value);
}
