/*
 * Declares the accessors for a user's stored profile fields. The ids and point counts are
 * primitive ints and can never be null. The text and date fields can be null.
 */
package io.realm;

import java.util.Date;

/**
 * One getter/setter pair per persisted User field.
 */
public interface UserRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$email();
    public void realmSet$email(String value);
    public String realmGet$phoneNumber();
    public void realmSet$phoneNumber(String value);
    public String realmGet$nationality();
    public void realmSet$nationality(String value);
    public String realmGet$facebookID();
    public void realmSet$facebookID(String value);
    public String realmGet$profilePictureUrl();
    public void realmSet$profilePictureUrl(String value);
    /**
     * currentPoints and t1cBalancePoints are two separate counters, and setting one leaves the
     * other unchanged.
     */
    public int realmGet$currentPoints();
    public void realmSet$currentPoints(int value);
    public Date realmGet$dateOfBirth();
    public void realmSet$dateOfBirth(Date value);
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
    public String realmGet$t1cNo();
    public void realmSet$t1cNo(String value);
    public int realmGet$t1cBalancePoints();
    public void realmSet$t1cBalancePoints(int value);
}
