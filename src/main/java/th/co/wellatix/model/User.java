/*
 * Holds one app user's profile as a Realm object that Gson can also fill from JSON. Fields with
 * SerializedName take snake_case JSON keys, and the others take their own field names. Each public
 * getter and setter goes through the matching realmGet$ or realmSet$ method of
 * UserRealmProxyInterface instead of touching the field, and on this class those methods just read
 * or write it. Keeping every access behind that pair lets a Realm proxy subclass override it, so
 * callers should use the getters and setters rather than the fields.
 */
package th.co.wellatix.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.UserRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class User extends RealmObject implements UserRealmProxyInterface {
    
    /**
     * Name used for Realm queries on the primary key, so it has to keep matching the id field's
     * name.
     */
    public static final String FIELD_ID = "id";
    
    /**
     * Realm allows one stored User per id value; an id left unset is 0 and still occupies that
     * value.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String email;
    /**
     * Gson reads this from the JSON key phone_number; fields without SerializedName, such as name
     * and email, use their own names as keys.
     */
    @SerializedName("phone_number")
    private String phoneNumber;
    private String nationality;
    @SerializedName("facebook_id")
    private String facebookID;
    /**
     * profilePictureUrl has no SerializedName, so the JSON key must be spelled exactly
     * profilePictureUrl.
     */
    private String profilePictureUrl;
    /**
     * The int fields default to 0 when their JSON key is missing, unlike the String and Date
     * fields, which stay null.
     */
    @SerializedName("current_points")
    private int currentPoints;
    @SerializedName("date_of_birth")
    private Date dateOfBirth;
    @SerializedName("created_at")
    private Date createdAt;

    /**
     * The JSON key differs from the field name, which Realm stores, so both stay.
     */
    @SerializedName("the1card_id")
    private String t1cNo;
    /**
     * No SerializedName, so this is filled only from a JSON key spelled t1cBalancePoints or
     * through its setter.
     */
    private int t1cBalancePoints;
    
    public int getId() {
        return realmGet$id();
    }

    /**
     * Set the id before the object is saved, since it is the primary key Realm stores it under.
     */
    public void setId(int id) {
        realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    public String getPhoneNumber() {
        return realmGet$phoneNumber();
    }

    public void setPhoneNumber(String phoneNumber) {
        realmSet$phoneNumber(phoneNumber);
    }

    public String getNationality() {
        return realmGet$nationality();
    }

    public void setNationality(String nationality) {
        realmSet$nationality(nationality);
    }

    public String getFacebookID() {
        return realmGet$facebookID();
    }

    public void setFacebookID(String facebookID) {
        realmSet$facebookID(facebookID);
    }

    public String getProfilePictureUrl() {
        return realmGet$profilePictureUrl();
    }

    public void setProfilePictureUrl(String profilePictureUrl) {
        realmSet$profilePictureUrl(profilePictureUrl);
    }

    public int getCurrentPoints() {
        return realmGet$currentPoints();
    }

    public void setCurrentPoints(int currentPoints) {
        realmSet$currentPoints(currentPoints);
    }

    public Date getDateOfBirth() {
        return realmGet$dateOfBirth();
    }

    public void setDateOfBirth(Date dateOfBirth) {
        realmSet$dateOfBirth(dateOfBirth);
    }

    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    public void setCreatedAt(Date createdAt) {
        realmSet$createdAt(createdAt);
    }

    public String getT1cNo() {
        return realmGet$t1cNo();
    }

    public void setT1cNo(String t1cNo) {
        realmSet$t1cNo(t1cNo);
    }

    public int getT1cBalancePoints() {
        return realmGet$t1cBalancePoints();
    }

    public void setT1cBalancePoints(int t1cBalancePoints) {
        realmSet$t1cBalancePoints(t1cBalancePoints);
    }

    /**
     * The interface methods below are the only code that touches the fields; each reads or writes
     * one field with no checks, so null Strings and Dates pass straight through.
     */
    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public int realmGet$currentPoints() {
        return currentPoints;
    }

    @Override
    public Date realmGet$dateOfBirth() {
        return dateOfBirth;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public String realmGet$facebookID() {
        return facebookID;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$nationality() {
        return nationality;
    }

    @Override
    public String realmGet$phoneNumber() {
        return phoneNumber;
    }

    @Override
    public String realmGet$profilePictureUrl() {
        return profilePictureUrl;
    }

    @Override
    public int realmGet$t1cBalancePoints() {
        return t1cBalancePoints;
    }

    @Override
    public String realmGet$t1cNo() {
        return t1cNo;
    }

    @Override
    public void realmSet$createdAt(Date value) {
        this.createdAt = value;
    }

    @Override
    public void realmSet$currentPoints(int value) {
        this.currentPoints = value;
    }

    @Override
    public void realmSet$dateOfBirth(Date value) {
        this.dateOfBirth = value;
    }

    @Override
    public void realmSet$email(String value) {
        this.email = value;
    }

    @Override
    public void realmSet$facebookID(String value) {
        this.facebookID = value;
    }

    @Override
    public void realmSet$id(int value) {
        this.id = value;
    }

    @Override
    public void realmSet$name(String value) {
        this.name = value;
    }

    @Override
    public void realmSet$nationality(String value) {
        this.nationality = value;
    }

    @Override
    public void realmSet$phoneNumber(String value) {
        this.phoneNumber = value;
    }

    @Override
    public void realmSet$profilePictureUrl(String value) {
        this.profilePictureUrl = value;
    }

    @Override
    public void realmSet$t1cBalancePoints(int value) {
        this.t1cBalancePoints = value;
    }

    @Override
    public void realmSet$t1cNo(String value) {
        this.t1cNo = value;
    }
}
