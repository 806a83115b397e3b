/*
 * Declares the accessors for a store's stored fields: codes, names in two languages, an address, a
 * map position, and a set of service flags. The coordinates and heading are primitive doubles, so
 * they always hold a number. The flags are boxed Booleans, so each can be null as well as true or
 * false.
 */
package io.realm;

/**
 * One getter/setter pair per persisted Store field.
 */
public interface StoreRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$storeCode();
    public void realmSet$storeCode(String value);
    public String realmGet$nameTh();
    public void realmSet$nameTh(String value);
    public String realmGet$nameEn();
    public void realmSet$nameEn(String value);
    public String realmGet$address();
    public void realmSet$address(String value);
    /**
     * Latitude and longitude are separate doubles and are only ever read or written one at a time.
     */
    public double realmGet$latitude();
    public void realmSet$latitude(double value);
    public double realmGet$longitude();
    public void realmSet$longitude(double value);
    /**
     * The boxed flags give three states, so code that reads them must handle null before unboxing.
     * Otherwise it throws NullPointerException.
     */
    public Boolean realmGet$streetView();
    public void realmSet$streetView(Boolean value);
    public double realmGet$streetViewHeading();
    public void realmSet$streetViewHeading(double value);
    public Boolean realmGet$wifi();
    public void realmSet$wifi(Boolean value);
    public Boolean realmGet$famiCafe();
    public void realmSet$famiCafe(Boolean value);
    public Boolean realmGet$cafe();
    public void realmSet$cafe(Boolean value);
    public Boolean realmGet$atm();
    public void realmSet$atm(Boolean value);
    public Boolean realmGet$pharmacy();
    public void realmSet$pharmacy(Boolean value);
    public Boolean realmGet$laundry();
    public void realmSet$laundry(Boolean value);
    public Boolean realmGet$freshfood();
    public void realmSet$freshfood(Boolean value);
    public Boolean realmGet$parking();
    public void realmSet$parking(Boolean value);
    public Boolean realmGet$seating();
    public void realmSet$seating(Boolean value);
    public Boolean realmGet$cenPay();
    public void realmSet$cenPay(Boolean value);
    public Boolean realmGet$currencyExchange();
    public void realmSet$currencyExchange(Boolean value);
}
