/*
 * Holds one redeemable reward as a Realm-stored record that Gson can also fill from JSON, using
 * the snake_case keys given in the SerializedName annotations. Each public getter and setter goes
 * through a matching realmGet$ or realmSet$ accessor; on a plain instance these just read or write
 * the field, while a managed Realm proxy overrides them to read and write the database instead.
 * The FIELD_ constants supply field names for Realm queries and sorts, the REDEEM_TYPE_ constants
 * give the two known redeemType codes, and cloneItem copies every persisted field into a fresh,
 * unattached instance.
 */
package th.co.wellatix.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.RedeemItemRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class RedeemItem extends RealmObject implements RedeemItemRealmProxyInterface {

    /**
     * Codes stored in the delivery field. isDeliveryPostal compares only against DELIVERY_POSTAL
     * (1), so 0 and any unknown code both read as not postal.
     */
    private static final int DELIVERY_NONE = 0;

    private static final int DELIVERY_POSTAL = 1;

    /**
     * Values expected in redeemType. Nothing here rejects other numbers, so a code of 3 from the
     * server is stored as is.
     */
    public static final int REDEEM_TYPE_PRODUCT = 1;

    public static final int REDEEM_TYPE_CASH = 2;

    /**
     * Field names for Realm queries. Each string must equal the Java field name, not the JSON key,
     * so FIELD_START_DATE is startDate rather than start_date. Renaming a field without updating
     * its constant makes queries on it fail at run time.
     */
    public static final String FIELD_ID = "id";

    public static final String FIELD_START_DATE = "startDate";

    public static final String FIELD_END_DATE = "endDate";

    public static final String FIELD_PRICE = "price";

    public static final String FIELD_ORDERING = "ordering";

    public static final String FIELD_REDEEM_TYPE = "redeemType";

    /**
     * Primary key: Realm keeps at most one stored RedeemItem per id. With no SerializedName, the
     * JSON key is plain id.
     */
    @PrimaryKey
    private int id;
    /**
     * Kept as a string alongside the numeric id and read from the t1c_redeem_id key.
     */
    @SerializedName("t1c_redeem_id")
    private String t1cRedeemId;
    /**
     * Fields without SerializedName, such as name, barcode, price, terms, ordering and delivery,
     * are read from JSON keys spelled exactly like the field.
     */
    private String name;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;
    private String barcode;
    @SerializedName("redeem_points")
    private int redeemPoints;
    private int price;
    /**
     * Gson turns the JSON value into a Date using whatever date format its builder is configured
     * with. A missing key leaves the field null.
     */
    @SerializedName("start_date")
    private Date startDate;
    @SerializedName("end_date")
    private Date endDate;
    @SerializedName("valid_until_date")
    private Date validUntilDate;
    private String terms;
    private int ordering;
    @SerializedName("redeem_type")
    private int redeemType;
    private int delivery;

    /**
     * Getters and setters call the realmGet$/realmSet$ accessors instead of touching fields. This
     * lets the same code work on a plain object and on a managed proxy whose accessors go to the
     * Realm.
     */
    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getT1cRedeemId() {
        return realmGet$t1cRedeemId();
    }

    public void setT1cRedeemId(String t1cRedeemId) {
        realmSet$t1cRedeemId(t1cRedeemId);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getImageUrl() {
        return realmGet$imageUrl();
    }

    public void setImageUrl(String imageUrl) {
        realmSet$imageUrl(imageUrl);
    }

    public String getThumbnailUrl() {
        return realmGet$thumbnailUrl();
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        realmSet$thumbnailUrl(thumbnailUrl);
    }

    public String getBarcode() {
        return realmGet$barcode();
    }

    public void setBarcode(String barcode) {
        realmSet$barcode(barcode);
    }

    public int getRedeemPoints() {
        return realmGet$redeemPoints();
    }

    public void setRedeemPoints(int redeemPoints) {
        realmSet$redeemPoints(redeemPoints);
    }

    public int getPrice() {
        return realmGet$price();
    }

    public void setPrice(int price) {
        realmSet$price(price);
    }

    public Date getStartDate() {
        return realmGet$startDate();
    }

    public void setStartDate(Date startDate) {
        realmSet$startDate(startDate);
    }

    public Date getEndDate() {
        return realmGet$endDate();
    }

    public void setEndDate(Date endDate) {
        realmSet$endDate(endDate);
    }

    public Date getValidUntilDate() {
        return realmGet$validUntilDate();
    }

    public void setValidUntilDate(Date validUntilDate) {
        realmSet$validUntilDate(validUntilDate);
    }

    public String getTerms() {
        return realmGet$terms();
    }

    public void setTerms(String terms) {
        realmSet$terms(terms);
    }

    public int getOrdering() {
        return realmGet$ordering();
    }

    public void setOrdering(int ordering) {
        realmSet$ordering(ordering);
    }

    public int getRedeemType() {
        return realmGet$redeemType();
    }

    public void setRedeemType(int redeemType) {
        realmSet$redeemType(redeemType);
    }

    public int getDelivery() {
        return realmGet$delivery();
    }

    public void setDelivery(int delivery) {
        realmSet$delivery(delivery);
    }

    /**
     * True only when delivery equals DELIVERY_POSTAL. For example, delivery 1 gives true, while 0
     * or 2 gives false.
     */
    public boolean isDeliveryPostal() {
        return getDelivery() == DELIVERY_POSTAL;
    }

    /**
     * Builds a new RedeemItem that is not attached to any Realm and copies all fifteen persisted
     * fields through the accessors. A managed source therefore yields a plain copy whose later
     * setters change only its own fields. A newly added persisted field needs its own line here,
     * or the copy keeps the default value for it.
     */
    public RedeemItem cloneItem() {
        RedeemItem redeemItem = new RedeemItem();
        // Values are read with realmGet$ rather than the public getters, which return the same
        // value, so the order of these copies does not affect the result.
        redeemItem.setId(realmGet$id());
        redeemItem.setT1cRedeemId(realmGet$t1cRedeemId());
        redeemItem.setName(realmGet$name());
        redeemItem.setImageUrl(realmGet$imageUrl());
        redeemItem.setThumbnailUrl(realmGet$thumbnailUrl());
        redeemItem.setBarcode(realmGet$barcode());
        redeemItem.setRedeemPoints(realmGet$redeemPoints());
        redeemItem.setTerms(realmGet$terms());
        redeemItem.setPrice(realmGet$price());
        redeemItem.setStartDate(realmGet$startDate());
        redeemItem.setEndDate(realmGet$endDate());
        redeemItem.setValidUntilDate(realmGet$validUntilDate());
        redeemItem.setOrdering(realmGet$ordering());
        redeemItem.setRedeemType(realmGet$redeemType());
        redeemItem.setDelivery(realmGet$delivery());
        return redeemItem;
    }

    /**
     * Plain accessors required by RedeemItemRealmProxyInterface. Within this class, only these
     * methods read or write the fields directly.
     */
    @Override
    public String realmGet$barcode() {
        return barcode;
    }

    @Override
    public int realmGet$delivery() {
        return delivery;
    }

    @Override
    public Date realmGet$endDate() {
        return endDate;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$imageUrl() {
        return imageUrl;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$ordering() {
        return ordering;
    }

    @Override
    public int realmGet$price() {
        return price;
    }

    @Override
    public int realmGet$redeemPoints() {
        return redeemPoints;
    }

    @Override
    public int realmGet$redeemType() {
        return redeemType;
    }

    @Override
    public Date realmGet$startDate() {
        return startDate;
    }

    @Override
    public String realmGet$t1cRedeemId() {
        return t1cRedeemId;
    }

    @Override
    public String realmGet$terms() {
        return terms;
    }

    @Override
    public String realmGet$thumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    public Date realmGet$validUntilDate() {
        return validUntilDate;
    }

    /**
     * Setters store whatever they are given: null strings and dates are kept, and ints accept any
     * value, including negatives.
     */
    @Override
    public void realmSet$barcode(String barcode) {
        this.barcode = barcode;
    }

    @Override
    public void realmSet$delivery(int delivery) {
        this.delivery = delivery;
    }

    @Override
    public void realmSet$endDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$ordering(int ordering) {
        this.ordering = ordering;
    }

    @Override
    public void realmSet$price(int price) {
        this.price = price;
    }

    @Override
    public void realmSet$redeemPoints(int redeemPoints) {
        this.redeemPoints = redeemPoints;
    }

    @Override
    public void realmSet$redeemType(int redeemType) {
        this.redeemType = redeemType;
    }

    @Override
    public void realmSet$startDate(Date startDate) {
        this.startDate = startDate;
    }

    @Override
    public void realmSet$t1cRedeemId(String t1cRedeemId) {
        this.t1cRedeemId = t1cRedeemId;
    }

    @Override
    public void realmSet$terms(String terms) {
        this.terms = terms;
    }

    @Override
    public void realmSet$thumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    @Override
    public void realmSet$validUntilDate(Date validUntilDate) {
        this.validUntilDate = validUntilDate;
    }
}
