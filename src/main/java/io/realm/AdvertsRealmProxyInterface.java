/*
 * Declares a getter and setter pair for each of five values: an integer id, two string URLs, and a
 * start and an end date.
 */
package io.realm;

import java.util.Date;

public interface AdvertsRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$urlStandard();
    public void realmSet$urlStandard(String value);
    public String realmGet$urlLarge();
    public void realmSet$urlLarge(String value);
    public Date realmGet$startDate();
    public void realmSet$startDate(Date value);
    public Date realmGet$endDate();
    public void realmSet$endDate(Date value);
}
