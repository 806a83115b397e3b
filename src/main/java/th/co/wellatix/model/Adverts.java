/*
 * Realm-stored advert record holding standard and large image URLs plus a start and end date.
 * SerializedName maps the server's snake_case JSON keys onto the camelCase fields when Gson parses
 * a response.
 */
package th.co.wellatix.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.util.Date;

public class Adverts extends RealmObject {

    /**
     * Not marked as primary key, so Realm enforces no uniqueness on id.
     */
    private int id;

    @SerializedName("url_standard")
    private String urlStandard;

    @SerializedName("url_large")
    private String urlLarge;

    /**
     * Both dates stay null when the JSON lacks their keys.
     */
    @SerializedName("start_date")
    private Date startDate;

    @SerializedName("end_date")
    private Date endDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrlStandard() {
        return urlStandard;
    }

    public void setUrlStandard(String urlStandard) {
        this.urlStandard = urlStandard;
    }

    public String getUrlLarge() {
        return urlLarge;
    }

    public void setUrlLarge(String urlLarge) {
        this.urlLarge = urlLarge;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
