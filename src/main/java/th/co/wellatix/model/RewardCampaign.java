/*
 * Carries a campaign's name, share link, two HTML texts and three point values between Android
 * components through a Parcel; it is not a Realm object. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order. CREATOR is how Android reaches that
 * constructor when unpacking.
 */
package th.co.wellatix.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RewardCampaign implements Parcelable {

    /**
     * Android looks up this public static field by the name CREATOR. createFromParcel rebuilds one
     * object, and newArray makes a typed array of the given size filled with nulls.
     */
    public static Parcelable.Creator<RewardCampaign> CREATOR = new Creator<RewardCampaign>() {
        @Override
        public RewardCampaign createFromParcel(Parcel source) {
            return new RewardCampaign(source);
        }

        @Override
        public RewardCampaign[] newArray(int size) {
            return new RewardCampaign[size];
        }
    };

    /**
     * The declaration order here differs from the Parcel order; only the Parcel order matters for
     * packing and unpacking.
     */
    private String name;
    private String shareUrl;
    private int checkInPoints;
    private int wifiPoints;
    private int sharePoints;
    private String descriptionHtml;
    private String winnersHtml;

    public RewardCampaign() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getDescriptionHtml() {
        return descriptionHtml;
    }

    public void setDescriptionHtml(String descriptionHtml) {
        this.descriptionHtml = descriptionHtml;
    }

    public String getWinnersHtml() {
        return winnersHtml;
    }

    public void setWinnersHtml(String winnersHtml) {
        this.winnersHtml = winnersHtml;
    }

    public int getCheckInPoints() {
        return checkInPoints;
    }

    public void setCheckInPoints(int checkInPoints) {
        this.checkInPoints = checkInPoints;
    }

    public int getWifiPoints() {
        return wifiPoints;
    }

    public void setWifiPoints(int wifiPoints) {
        this.wifiPoints = wifiPoints;
    }

    public int getSharePoints() {
        return sharePoints;
    }

    public void setSharePoints(int sharePoints) {
        this.sharePoints = sharePoints;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the four strings first, then the three ints. Strings may be null, which writeString
     * and readString carry through.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(shareUrl);
        out.writeString(descriptionHtml);
        out.writeString(winnersHtml);
        out.writeInt(checkInPoints);
        out.writeInt(wifiPoints);
        out.writeInt(sharePoints);
    }

    /**
     * Reads in exactly the write order. Swapping two reads, such as wifiPoints and sharePoints,
     * would quietly exchange their values. Reading a string where an int was written would misread
     * everything after it.
     */
    private RewardCampaign(Parcel in) {
        name = in.readString();
        shareUrl = in.readString();
        descriptionHtml = in.readString();
        winnersHtml = in.readString();
        checkInPoints = in.readInt();
        wifiPoints = in.readInt();
        sharePoints = in.readInt();
    }
}
