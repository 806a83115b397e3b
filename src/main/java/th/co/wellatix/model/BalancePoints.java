/*
 * Gson target for a points balance: the JSON key the1card_points is read into one int that
 * defaults to 0.
 */
package th.co.wellatix.model;

import com.google.gson.annotations.SerializedName;

public class BalancePoints {

    @SerializedName("the1card_points")
    public int t1CPoints;

    public int getT1CPoints() {
        return t1CPoints;
    }

    public void setT1CPoints(int t1CPoints) {
        this.t1CPoints = t1CPoints;
    }
}
