package th.co.wellatix;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application object; holds the one analytics tracker that screens and AnalyticsHelper share.
 */
public class WellaTixApplication extends Application {

    private static final String TRACKING_ID = "UA-00000000-1";

    private Tracker mTracker;

    /**
     * Made on the first call, then the same tracker is returned.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
