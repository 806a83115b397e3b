/*
 * Hand-written converters from backend JSON to model objects. Each reads named keys from the
 * envelope's "response" field, except parseStore, which takes a store object directly. Every
 * method catches JSONException, prints the stack trace and returns null rather than a partial
 * result, so callers must check for null. An empty array yields an empty list. Integer flags
 * become true only when equal to 1.
 */
package th.co.wellatix.manager.webservice;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.co.wellatix.model.Product;
import th.co.wellatix.model.Promotion;
import th.co.wellatix.model.RewardCampaign;
import th.co.wellatix.model.Store;
import th.co.wellatix.model.User;

public class JSONParsingHelper {

    /**
     * A single missing or mistyped field in any element throws and discards the whole list, not
     * just that element.
     */
    public static ArrayList<Promotion> parsePromotionList(JSONObject jsonResponse) {
        ArrayList<Promotion> promotions = new ArrayList<>();
        try {
            JSONArray jsonArr = jsonResponse.getJSONArray("response");
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject json = jsonArr.getJSONObject(i);

                Promotion promotion = new Promotion();
                promotion.setId(json.getInt("id"));
                promotion.setThumbnailUrl(json.getString("thumbnail_url"));
                promotion.setImageUrl(json.getString("image_url"));

                promotions.add(promotion);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null instead of the elements parsed before the failure, so callers cannot
            // tell which element was bad.
            promotions = null;
        }
        return promotions;
    }

    public static ArrayList<Store> parseStoreList(JSONObject jsonResponse) {
        ArrayList<Store> stores = new ArrayList<>();
        try {
            JSONArray jsonArr = jsonResponse.getJSONArray("response");
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject json = jsonArr.getJSONObject(i);

                Store store = new Store();

                store.setId(json.getInt("id"));
                store.setStoreCode(json.getString("store_code"));
                store.setNameTh(json.getString("name_th"));
                store.setNameEn(json.getString("name_en"));
                store.setAddress(json.getString("address"));
                store.setLatitude(json.getDouble("latitude"));
                store.setLongitude(json.getDouble("longitude"));
                // Only exactly 1 means true: 0, 2 or -1 all give false, while a non-numeric value
                // throws and nulls the list.
                store.setStreetView(json.getInt("streetview") == 1);
                store.setStreetViewHeading(json.getDouble("streetview_heading"));
                store.setWifi(json.getInt("service_wifi") == 1);
                store.setFamiCafe(json.getInt("service_fami_cafe") == 1);
                store.setCafe(json.getInt("service_cafe") == 1);
                store.setAtm(json.getInt("service_atm") == 1);
                store.setPharmacy(json.getInt("service_pharmacy") == 1);
                store.setLaundry(json.getInt("service_laundry") == 1);
                store.setFreshfood(json.getInt("service_freshfood") == 1);
                store.setParking(json.getInt("service_parking") == 1);
                store.setSeating(json.getInt("service_seating") == 1);
                store.setCenPay(json.getInt("service_cen_pay") == 1);
                store.setCurrencyExchange(json.getInt("service_currency_exchange") == 1);

                stores.add(store);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            stores = null;
        }
        return stores;
    }

    /**
     * Maps the same fields as the loop in parseStoreList, but from a bare store object with no
     * envelope. A field change must be made in both places.
     */
    public static Store parseStore(JSONObject json) {
        Store store = new Store();
        try {
            store.setId(json.getInt("id"));
            store.setStoreCode(json.getString("store_code"));
            store.setNameTh(json.getString("name_th"));
            store.setNameEn(json.getString("name_en"));
            store.setAddress(json.getString("address"));
            store.setLatitude(json.getDouble("latitude"));
            store.setLongitude(json.getDouble("longitude"));
            store.setStreetView(json.getInt("streetview") == 1);
            store.setStreetViewHeading(json.getDouble("streetview_heading"));
            store.setWifi(json.getInt("service_wifi") == 1);
            store.setFamiCafe(json.getInt("service_fami_cafe") == 1);
            store.setCafe(json.getInt("service_cafe") == 1);
            store.setAtm(json.getInt("service_atm") == 1);
            store.setPharmacy(json.getInt("service_pharmacy") == 1);
            store.setLaundry(json.getInt("service_laundry") == 1);
            store.setFreshfood(json.getInt("service_freshfood") == 1);
            store.setParking(json.getInt("service_parking") == 1);
            store.setSeating(json.getInt("service_seating") == 1);
            store.setCenPay(json.getInt("service_cen_pay") == 1);
            store.setCurrencyExchange(json.getInt("service_currency_exchange") == 1);

        } catch (JSONException e) {
            e.printStackTrace();
            store = null;
        }
        return store;
    }

    public static ArrayList<Product> parseProductList(JSONObject jsonResponse) {
        ArrayList<Product> products = new ArrayList<>();
        try {
            JSONArray jsonArr = jsonResponse.getJSONArray("response");
            for (int i = 0; i < jsonArr.length(); i++) {
                Product product = new Product();
                JSONObject json = jsonArr.getJSONObject(i);
                product.setId(json.getInt("id"));
                product.setCategory(json.getString("category"));
                product.setName(json.getString("name"));
                product.setDescription(json.getString("description"));
                // getDouble also accepts numeric strings, so a price sent as "12.50" parses to
                // 12.5.
                product.setPrice(json.getDouble("price"));
                product.setThumbnailUrl(json.getString("thumbnail_url"));
                product.setImageUrl(json.getString("image_url"));

                products.add(product);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            products = null;
        }
        return products;
    }

    public static User parseUser(JSONObject jsonResponse) {
        User user = new User();
        // Both dates use year-month-day in the device's default time zone. DateFormat.parse
        // ignores trailing text, so a value with a time part keeps only the date, at midnight.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            JSONObject json = jsonResponse.getJSONObject("response");
            user.setId(json.getInt("id"));
            user.setName(json.getString("name"));
            user.setEmail(json.getString("email"));
            user.setPhoneNumber(json.getString("phone_number"));
            user.setNationality(json.getString("nationality"));

            // isNull is true for both a missing key and a JSON null, so either case skips the
            // setter and leaves the User default.
            if (!json.isNull("date_of_birth")) {
                user.setDateOfBirth(df.parse(json.getString("date_of_birth")));
            }
            // Required, unlike the dates: a missing key fails the whole parse.
            user.setFacebookID(json.getString("facebook_id"));

            if (!json.isNull("created_at")) {
                Log.i("parse", json.getString("created_at"));
                user.setCreatedAt(df.parse(json.getString("created_at")));
            }

            user.setCurrentPoints(json.getInt("current_points"));

        } catch (JSONException e) {
            e.printStackTrace();
            user = null;
        } catch (ParseException e) {
            e.printStackTrace();
            user = null;
        }
        return user;
    }

    /**
     * Unwraps the "response" object of the envelope; all seven fields are required, and one
     * missing field gives null.
     */
    public static RewardCampaign parseRewardCampaign(JSONObject jsonObject) {
        RewardCampaign campaign = new RewardCampaign();
        try {
            JSONObject json = jsonObject.getJSONObject("response");
            campaign.setName(json.getString("name"));
            campaign.setDescriptionHtml(json.getString("description_html"));
            campaign.setWinnersHtml(json.getString("winners_html"));
            campaign.setCheckInPoints(json.getInt("checkin_points"));
            campaign.setWifiPoints(json.getInt("wifi_points"));
            campaign.setSharePoints(json.getInt("share_points"));
            campaign.setShareUrl(json.getString("share_url"));
        } catch (JSONException e) {
            e.printStackTrace();
            campaign = null;
        }
        return campaign;
    }
}
