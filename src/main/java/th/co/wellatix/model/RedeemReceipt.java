/*
 * Records one completed redemption, stored in Realm under its reference code and filled by Gson
 * from JSON. The receipt holds the redeemed RedeemItem as a Realm link read from the item key, and
 * separately keeps a numeric item id in its own field. Public getters and setters delegate to the
 * realmGet$/realmSet$ accessors, so they work on both plain and managed objects. The FIELD_ and
 * LINK_ constants name fields for Realm queries.
 */
package th.co.wellatix.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.RedeemReceiptRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

public class RedeemReceipt extends RealmObject implements RedeemReceiptRealmProxyInterface {

    public static final String FIELD_REFERENCE_CODE = "referenceCode";

    public static final String FIELD_TRANSACTION_DATE = "transactionDate";

    /**
     * Dotted paths query through the redeemItem link. For example, filtering receipts on
     * redeemItem.endDate compares the linked item's end date. The part before the dot must match
     * the field name redeemItem.
     */
    public static final String LINK_REDEEM_ITEM_ID = "redeemItem.id";

    public static final String LINK_REDEEM_ITEM_START_DATE = "redeemItem.startDate";

    public static final String LINK_REDEEM_ITEM_END_DATE = "redeemItem.endDate";

    @PrimaryKey
    @Required
    @SerializedName("reference_code")
    private String referenceCode;
    @SerializedName("transaction_date")
    private Date transactionDate;
    /**
     * The nested JSON object under the item key becomes a RedeemItem. A missing key leaves the
     * link null.
     */
    @SerializedName("item")
    private RedeemItem redeemItem;
    /**
     * Stored apart from redeemItem: neither setter updates the other, so the two values can differ
     * if only one is set.
     */
    @SerializedName("redeem_item_id")
    private int redeemItemId;
    private String contact;

    public String getReferenceCode() {
        return realmGet$referenceCode();
    }

    public void setReferenceCode(String referenceCode) {
        realmSet$referenceCode(referenceCode);
    }

    public Date getTransactionDate() {
        return realmGet$transactionDate();
    }

    public void setTransactionDate(Date transactionDate) {
        realmSet$transactionDate(transactionDate);
    }

    public RedeemItem getRedeemItem() {
        return realmGet$redeemItem();
    }

    public void setRedeemItem(RedeemItem redeemItem) {
        realmSet$redeemItem(redeemItem);
    }

    public int getRedeemItemId() {
        return realmGet$redeemItemId();
    }

    public void setRedeemItemId(int redeemItemId) {
        realmSet$redeemItemId(redeemItemId);
    }

    public String getContact() {
        return realmGet$contact();
    }

    public void setContact(String contact) {
        realmSet$contact(contact);
    }

    @Override
    public String realmGet$contact() {
        return contact;
    }

    @Override
    public RedeemItem realmGet$redeemItem() {
        return redeemItem;
    }

    @Override
    public int realmGet$redeemItemId() {
        return redeemItemId;
    }

    @Override
    public String realmGet$referenceCode() {
        return referenceCode;
    }

    @Override
    public Date realmGet$transactionDate() {
        return transactionDate;
    }

    @Override
    public void realmSet$contact(String contact) {
        this.contact = contact;
    }

    @Override
    public void realmSet$redeemItem(RedeemItem redeemItem) {
        this.redeemItem = redeemItem;
    }

    @Override
    public void realmSet$redeemItemId(int redeemItemId) {
        this.redeemItemId = redeemItemId;
    }

    @Override
    public void realmSet$referenceCode(String referenceCode) {
        this.referenceCode = referenceCode;
    }

    @Override
    public void realmSet$transactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }
}
