/*
 * Describes one shop: its names in Thai and English, address, map position, street-view settings
 * and a set of service flags. It is stored in Realm by id and filled by Gson from JSON keys such
 * as service_wifi. All public accessors delegate to the realmGet$/realmSet$ methods, so they
 * behave the same on plain and managed objects. Service flags are nullable Boolean objects, so a
 * store can be saved with a flag left unknown, while the numeric position fields fall back to 0.0.
 * The FIELD_ constants name the id and the service flags for Realm queries, for instance to filter
 * stores that offer wifi.
 */
package th.co.wellatix.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.StoreRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

public class Store extends RealmObject implements StoreRealmProxyInterface {

    /**
     * Each string equals the Java field name, which for the flags drops the service_ prefix of the
     * JSON key. For example, service_cen_pay maps to cenPay, and freshfood stays all lower case. A
     * query that uses a name matching no field fails at run time.
     */
    public static final String FIELD_ID = "id";

    public static final String FIELD_CAFE = "cafe";

    public static final String FIELD_FAMI_CAFE = "famiCafe";

    public static final String FIELD_ATM = "atm";

    public static final String FIELD_PHARMACY = "pharmacy";

    public static final String FIELD_LAUNDRY = "laundry";

    public static final String FIELD_FRESH_FOOD = "freshfood";

    public static final String FIELD_PARKING = "parking";

    public static final String FIELD_SEATING = "seating";

    public static final String FIELD_CEN_PAY = "cenPay";

    public static final String FIELD_CURRENCY_EXCHANGE = "currencyExchange";

    public static final String FIELD_WIFI = "wifi";

    /**
     * Primary key read from the plain id key. Realm keeps at most one stored Store per id.
     */
    @PrimaryKey
    private int id;
    @SerializedName("store_code")
    private String storeCode;
    @SerializedName("name_th")
    private String nameTh;
    @SerializedName("name_en")
    private String nameEn;
    private String address;
    /**
     * Primitive doubles default to 0.0, so a missing latitude or longitude reads back as 0.0
     * rather than null.
     */
    private double latitude;
    private double longitude;
    @SerializedName("streetview")
    private Boolean streetView;
    /**
     * Like the coordinates, this is 0.0 when absent, which cannot be told apart from a real
     * heading of 0.
     */
    @SerializedName("streetview_heading")
    private double streetViewHeading;
    /**
     * Service flags use Boolean, not boolean. A JSON true or false sets them, while a missing key
     * or a JSON null leaves them null, and Realm keeps that null in a nullable column.
     */
    @SerializedName("service_wifi")
    private Boolean wifi;
    @SerializedName("service_fami_cafe")
    private Boolean famiCafe;
    @SerializedName("service_cafe")
    private Boolean cafe;
    @SerializedName("service_atm")
    private Boolean atm;
    @SerializedName("service_pharmacy")
    private Boolean pharmacy;
    @SerializedName("service_laundry")
    private Boolean laundry;
    @SerializedName("service_freshfood")
    private Boolean freshfood;
    @SerializedName("service_parking")
    private Boolean parking;
    @SerializedName("service_seating")
    private Boolean seating;
    @SerializedName("service_cen_pay")
    private Boolean cenPay;
    @SerializedName("service_currency_exchange")
    private Boolean currencyExchange;

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getStoreCode() {
        return realmGet$storeCode();
    }

    public void setStoreCode(String storeCode) {
        realmSet$storeCode(storeCode);
    }

    public String getNameTh() {
        return realmGet$nameTh();
    }

    public void setNameTh(String nameTh) {
        realmSet$nameTh(nameTh);
    }

    public String getNameEn() {
        return realmGet$nameEn();
    }

    public void setNameEn(String nameEn) {
        realmSet$nameEn(nameEn);
    }

    public String getAddress() {
        return realmGet$address();
    }

    public void setAddress(String address) {
        realmSet$address(address);
    }

    public double getLatitude() {
        return realmGet$latitude();
    }

    public void setLatitude(double latitude) {
        realmSet$latitude(latitude);
    }

    public double getLongitude() {
        return realmGet$longitude();
    }

    public void setLongitude(double longitude) {
        realmSet$longitude(longitude);
    }

    /**
     * Returns the Boolean itself, which may be null. Using it in an if, or assigning it to a
     * boolean, unboxes it and throws NullPointerException when it is null.
     * Boolean.TRUE.equals(store.isStreetView()) gives false for null instead.
     */
    public Boolean isStreetView() {
        return realmGet$streetView();
    }

    public void setStreetView(Boolean streetView) {
        realmSet$streetView(streetView);
    }

    public double getStreetViewHeading() {
        return realmGet$streetViewHeading();
    }

    public void setStreetViewHeading(double streetViewHeading) {
        realmSet$streetViewHeading(streetViewHeading);
    }

    /**
     * The same null rule holds for every service getter below. For example, a store whose JSON
     * omits service_atm returns null from isAtm, not false.
     */
    public Boolean isWifi() {
        return realmGet$wifi();
    }

    public void setWifi(Boolean wifi) {
        realmSet$wifi(wifi);
    }

    public Boolean isFamiCafe() {
        return realmGet$famiCafe();
    }

    public void setFamiCafe(Boolean famiCafe) {
        realmSet$famiCafe(famiCafe);
    }

    public Boolean isCafe() {
        return realmGet$cafe();
    }

    public void setCafe(Boolean cafe) {
        realmSet$cafe(cafe);
    }

    public Boolean isAtm() {
        return realmGet$atm();
    }

    public void setAtm(Boolean atm) {
        realmSet$atm(atm);
    }

    public Boolean isPharmacy() {
        return realmGet$pharmacy();
    }

    public void setPharmacy(Boolean pharmacy) {
        realmSet$pharmacy(pharmacy);
    }

    public Boolean isLaundry() {
        return realmGet$laundry();
    }

    public void setLaundry(Boolean laundry) {
        realmSet$laundry(laundry);
    }

    public Boolean isFreshfood() {
        return realmGet$freshfood();
    }

    public void setFreshfood(Boolean freshfood) {
        realmSet$freshfood(freshfood);
    }

    public Boolean isParking() {
        return realmGet$parking();
    }

    public void setParking(Boolean parking) {
        realmSet$parking(parking);
    }

    public Boolean isSeating() {
        return realmGet$seating();
    }

    public void setSeating(Boolean seating) {
        realmSet$seating(seating);
    }

    public Boolean isCenPay() {
        return realmGet$cenPay();
    }

    public void setCenPay(Boolean cenPay) {
        realmSet$cenPay(cenPay);
    }

    public Boolean isCurrencyExchange() {
        return realmGet$currencyExchange();
    }

    public void setCurrencyExchange(Boolean currencyExchange) {
        realmSet$currencyExchange(currencyExchange);
    }

    /**
     * Accessors for StoreRealmProxyInterface, listed alphabetically rather than in declaration
     * order. Within this class, only these methods read or write the fields directly.
     */
    @Override
    public String realmGet$address() {
        return address;
    }

    @Override
    public Boolean realmGet$atm() {
        return atm;
    }

    @Override
    public Boolean realmGet$cafe() {
        return cafe;
    }

    @Override
    public Boolean realmGet$cenPay() {
        return cenPay;
    }

    @Override
    public Boolean realmGet$currencyExchange() {
        return currencyExchange;
    }

    @Override
    public Boolean realmGet$famiCafe() {
        return famiCafe;
    }

    @Override
    public Boolean realmGet$freshfood() {
        return freshfood;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public double realmGet$latitude() {
        return latitude;
    }

    @Override
    public Boolean realmGet$laundry() {
        return laundry;
    }

    @Override
    public double realmGet$longitude() {
        return longitude;
    }

    @Override
    public String realmGet$nameEn() {
        return nameEn;
    }

    @Override
    public String realmGet$nameTh() {
        return nameTh;
    }

    @Override
    public Boolean realmGet$parking() {
        return parking;
    }

    @Override
    public Boolean realmGet$pharmacy() {
        return pharmacy;
    }

    @Override
    public Boolean realmGet$seating() {
        return seating;
    }

    @Override
    public String realmGet$storeCode() {
        return storeCode;
    }

    @Override
    public Boolean realmGet$streetView() {
        return streetView;
    }

    @Override
    public double realmGet$streetViewHeading() {
        return streetViewHeading;
    }

    @Override
    public Boolean realmGet$wifi() {
        return wifi;
    }

    /**
     * Setters accept null for Boolean and String fields and any double, including values outside
     * latitude -90..90 or longitude -180..180. No range check is made.
     */
    @Override
    public void realmSet$address(String address) {
        this.address = address;
    }

    @Override
    public void realmSet$atm(Boolean atm) {
        this.atm = atm;
    }

    @Override
    public void realmSet$cafe(Boolean cafe) {
        this.cafe = cafe;
    }

    @Override
    public void realmSet$cenPay(Boolean cenPay) {
        this.cenPay = cenPay;
    }

    @Override
    public void realmSet$currencyExchange(Boolean currencyExchange) {
        this.currencyExchange = currencyExchange;
    }

    @Override
    public void realmSet$famiCafe(Boolean famiCafe) {
        this.famiCafe = famiCafe;
    }

    @Override
    public void realmSet$freshfood(Boolean freshfood) {
        this.freshfood = freshfood;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$laundry(Boolean laundry) {
        this.laundry = laundry;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$nameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    @Override
    public void realmSet$nameTh(String nameTh) {
        this.nameTh = nameTh;
    }

    @Override
    public void realmSet$parking(Boolean parking) {
        this.parking = parking;
    }

    @Override
    public void realmSet$pharmacy(Boolean pharmacy) {
        this.pharmacy = pharmacy;
    }

    @Override
    public void realmSet$seating(Boolean seating) {
        this.seating = seating;
    }

    @Override
    public void realmSet$storeCode(String storeCode) {
        this.storeCode = storeCode;
    }

    /**
     * Passing null sets the flag back to unknown rather than false.
     */
    @Override
    public void realmSet$streetView(Boolean streetView) {
        this.streetView = streetView;
    }

    @Override
    public void realmSet$streetViewHeading(double streetViewHeading) {
        this.streetViewHeading = streetViewHeading;
    }

    /**
     * Last flag setter; wifi is the field that FIELD_WIFI names for queries.
     */
    @Override
    public void realmSet$wifi(Boolean wifi) {
        this.wifi = wifi;
    }
}
