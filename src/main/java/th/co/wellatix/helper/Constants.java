/*
 * Holds app-wide values: date pattern strings, Firebase channel names, the API base URL and the
 * cache lifetimes in milliseconds that DatabaseManager checks endpoint ages against.
 */
package th.co.wellatix.helper;

import java.util.concurrent.TimeUnit;

public class Constants {

    public static final String DISPLAY_DATE_FORMAT = "d MMM yyyy";
    public static final String VALUE_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String VALUE_DATE_FORMAT = "yyyy-MM-dd";

    public static final String FIREBASE_CHANNEL_ALL = "all";
    public static final String FIREBASE_CHANNEL_LOGIN = "loggedin";

    public static final String HOST_NAME = "https://api.retail.example/api/v1/";

    /**
     * One hour is 3,600,000 ms. Endpoints containing the base URL plus "branches" use the week
     * value instead, 604,800,000 ms.
     */
    public static final long CACHE_TIME_ENDPOINT_DEFAULT = TimeUnit.HOURS.toMillis(1);
    public static final long CACHE_TIME_ENDPOINT_STORE = TimeUnit.DAYS.toMillis(7); //1 week

}
