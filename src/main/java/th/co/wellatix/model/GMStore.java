/*
 * Plain, non-Realm copy of a store used as a clustered map item; it exposes its position to the
 * maps clustering library through ClusterItem. The Store constructor copies each of the twenty
 * fields, so the copy stays readable without the source object. Beyond the accessors it derives
 * three things on demand: a name in the device language, a list of service rows for display, and a
 * Street View image URL.
 */
package th.co.wellatix.model;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Locale;

import th.co.wellatix.R;

public class GMStore implements ClusterItem {
    private int id;
    private String storeCode;
    private String nameTh;
    private String nameEn;
    private String address;
    private double latitude;
    private double longitude;
    private boolean streetView;
    private double streetViewHeading;
    private boolean wifi;
    private boolean famiCafe;
    private boolean cafe;
    private boolean atm;
    private boolean pharmacy;
    private boolean laundry;
    private boolean freshfood;
    private boolean parking;
    private boolean seating;
    private boolean cenPay;
    private boolean currencyExchange;

    /**
     * Leaves every field at its default of 0, false or null, so getPosition gives 0,0 until
     * coordinates are set.
     */
    public GMStore() {

    }

    /**
     * Values are taken once here; later setter calls on the Store are not reflected in this copy.
     * store must not be null.
     */
    public GMStore(Store store) {
        this.id = store.getId();
        this.storeCode = store.getStoreCode();
        this.nameTh = store.getNameTh();
        this.nameEn = store.getNameEn();
        this.address = store.getAddress();
        this.latitude = store.getLatitude();
        this.longitude = store.getLongitude();
        this.streetView = store.isStreetView();
        this.streetViewHeading = store.getStreetViewHeading();
        this.wifi = store.isWifi();
        this.famiCafe = store.isFamiCafe();
        this.cafe = store.isCafe();
        this.atm = store.isAtm();
        this.pharmacy = store.isPharmacy();
        this.laundry = store.isLaundry();
        this.freshfood = store.isFreshfood();
        this.parking = store.isParking();
        this.seating = store.isSeating();
        this.cenPay = store.isCenPay();
        this.currencyExchange = store.isCurrencyExchange();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
    }

    /**
     * Returns the Thai name only when the default locale's language is "th", and otherwise the
     * English name, even if that one is null. The locale is read on every call, so a language
     * change takes effect without rebuilding the object.
     */
    public String getName() {
        return Locale.getDefault().getLanguage().equals("th") ? nameTh : nameEn;
    }

    public String getNameTh() {
        return nameTh;
    }

    public void setNameTh(String nameTh) {
        this.nameTh = nameTh;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isStreetView() {
        return streetView;
    }

    public void setStreetView(boolean streetView) {
        this.streetView = streetView;
    }

    public double getStreetViewHeading() {
        return streetViewHeading;
    }

    public void setStreetViewHeading(double streetViewHeading) {
        this.streetViewHeading = streetViewHeading;
    }

    public boolean isWifi() {
        return wifi;
    }

    public void setWifi(boolean wifi) {
        this.wifi = wifi;
    }

    public boolean isFamiCafe() {
        return famiCafe;
    }

    public void setFamiCafe(boolean famiCafe) {
        this.famiCafe = famiCafe;
    }

    public boolean isCafe() {
        return cafe;
    }

    public void setCafe(boolean cafe) {
        this.cafe = cafe;
    }

    public boolean isAtm() {
        return atm;
    }

    public void setAtm(boolean atm) {
        this.atm = atm;
    }

    public boolean isPharmacy() {
        return pharmacy;
    }

    public void setPharmacy(boolean pharmacy) {
        this.pharmacy = pharmacy;
    }

    public boolean isLaundry() {
        return laundry;
    }

    public void setLaundry(boolean laundry) {
        this.laundry = laundry;
    }

    public boolean isFreshfood() {
        return freshfood;
    }

    public void setFreshfood(boolean freshfood) {
        this.freshfood = freshfood;
    }

    public boolean isParking() {
        return parking;
    }

    public void setParking(boolean parking) {
        this.parking = parking;
    }

    public boolean isSeating() {
        return seating;
    }

    public void setSeating(boolean seating) {
        this.seating = seating;
    }

    public boolean isCenPay() {
        return cenPay;
    }

    public void setCenPay(boolean cenPay) {
        this.cenPay = cenPay;
    }

    public boolean isCurrencyExchange() {
        return currencyExchange;
    }

    public void setCurrencyExchange(boolean currencyExchange) {
        this.currencyExchange = currencyExchange;
    }

    /**
     * Builds a new LatLng on each call from the current latitude and longitude, so changes made
     * through the setters show up at once.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    /**
     * Adds at most eight rows, in a fixed order: wifi, cafe, ATM, pharmacy, currency exchange,
     * fresh food, parking, seating. famiCafe, laundry and cenPay never add a row. For example, a
     * store with only atm and wifi set gets two rows, wifi first.
     */
    public ArrayList<StoreService> getStoreService() {
        ArrayList<StoreService> services = new ArrayList<>();
        if (wifi) {
            services.add(new StoreService(R.drawable.store_service_wifi, R.string.wifi_service, R.string.wifi_service_description));
        }

        if (cafe) {
            services.add(new StoreService(R.drawable.store_service_cafe, R.string.cafe_service, R.string.cafe_service_description));
        }

        if (atm) {
            services.add(new StoreService(R.drawable.store_service_atm, R.string.atm_service, R.string.atm_service_description));
        }

        if (pharmacy) {
            services.add(new StoreService(R.drawable.store_service_pharmacy, R.string.pharmacy_service, R.string.pharmacy_service_description));
        }

        if (currencyExchange) {
            services.add(new StoreService(R.drawable.store_service_currency, R.string.currency_service, R.string.currency_service_description));
        }

        if (freshfood) {
            services.add(new StoreService(R.drawable.store_service_fresh, R.string.freshfood_service, R.string.freshfood_service_description));
        }

        if (parking) {
            services.add(new StoreService(R.drawable.store_service_parking, R.string.parking_service, R.string.parking_service_description));
        }

        if (seating) {
            services.add(new StoreService(R.drawable.store_service_seating, R.string.seating_service, R.string.seating_service_description));
        }

        // An empty result comes back as null rather than an empty list, so callers must test for
        // null before iterating.
        if (services.size() == 0) {
            services = null;
        }

        return services;
    }

    /**
     * Builds a Street View Static API image URL at 640x408, with coordinates given to six
     * decimals and a decimal point in any locale. For example, latitude 13.7563 is written as
     * "13.756300". A store without street view gets null.
     */
    public String getStreetViewURL(Context context) {
        if (!this.streetView) {
            return null;
        }

        // A heading of exactly 0 is treated as no heading, and the parameter is left out. Any
        // other value is written with six decimals, so 90 becomes "90.000000".
        if (this.streetViewHeading != 0) {
            return String.format(Locale.US, "https://maps.googleapis.com/maps/api/streetview?size=640x408&location=%.6f,%.6f&heading=%f&key=%s",
                    this.latitude, this.longitude, this.streetViewHeading, context.getResources().getString(R.string.google_maps_api_key));
        }

        // The API key is read from string resources on each call, so the context must not be null.
        return String.format(Locale.US, "https://maps.googleapis.com/maps/api/streetview?size=640x408&location=%.6f,%.6f&key=%s",
                this.latitude, this.longitude, context.getResources().getString(R.string.google_maps_api_key));
    }
}
