/*
 * Sends each user action to two analytics services at once. Every event method other than the
 * trackEvent overloads and gaTrackScreen logs a Crashlytics Answers event and then sends a
 * matching Google Analytics event through a trackEvent overload. All Google Analytics hits go
 * through the one tracker taken from the application. The user ID set at login stays on that
 * tracker until trackLogout clears it.
 */
package th.co.wellatix.helper;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.math.BigDecimal;
import java.util.Currency;

import th.co.wellatix.WellaTixApplication;
import th.co.wellatix.model.RedeemItem;

public class AnalyticsHelper {
    private static AnalyticsHelper mInstance;

    private Tracker mTracker;

    private AnalyticsHelper(WellaTixApplication application) {
        this.mTracker = application.getDefaultTracker();
    }

    public static AnalyticsHelper instance(WellaTixApplication application) {
        // Only the first caller's application supplies the tracker; the argument is ignored on
        // every later call.
        if (mInstance == null) {
            mInstance = new AnalyticsHelper(application);
        }
        return mInstance;
    }

    public void trackLoginWithUser(int userId) {
        Answers.getInstance().logLogin(
                new LoginEvent().putSuccess(true));
        // "&uid" is the Google Analytics user-ID field, and values set on the tracker ride along
        // on every later hit. That includes the login event sent next, and it lasts until
        // trackLogout clears it.
        mTracker.set("&uid", String.valueOf(userId));

        trackEvent("Login", "Login Success");
    }

    public void trackLoginFailure() {
        Answers.getInstance().logLogin(
                new LoginEvent().putSuccess(false));

        trackEvent("Login", "Login Failure");
    }

    public void trackRegistrationStarted() {
        Answers.getInstance().logCustom(
                new CustomEvent("Registration Started"));

        trackEvent("Login", "Registration Started");
    }

    public void trackLogout() {
        Answers.getInstance().logCustom(
                new CustomEvent("Logout"));
        // The ID is cleared before the event is sent, so the logout event itself carries no user
        // ID.
        mTracker.set("&uid", null);

        trackEvent("Login", "Logout");
    }

    public void trackContentView(String name, String contentType, String contentId) {
        Answers.getInstance().logContentView(
                new ContentViewEvent()
                        .putContentId(contentId)
                        .putContentName(name)
                        .putContentType(contentType)
        );

        // The action is built from the content type, with the content ID as the label: type
        // "Promotion" and ID "7" give action "View Promotion" and label "7".
        trackEvent("Content View", String.format("View %s", contentType), contentId);
    }

    public void trackRedeemSuccess(boolean feedbackSuccess, RedeemItem redeemItem) {
        // Redeem points stand in for the purchase price, so an item costing 300 points is logged
        // with price 300.
        Answers.getInstance().logPurchase(
                new PurchaseEvent()
                        .putItemPrice(BigDecimal.valueOf(redeemItem.getRedeemPoints()))
                        .putCurrency(Currency.getInstance("XXX"))
                        .putSuccess(feedbackSuccess)
                        .putItemName(redeemItem.getName())
                        .putItemType(redeemItem.getRedeemType() == RedeemItem.REDEEM_TYPE_PRODUCT ? "Product" : "Cash")
                        .putItemId(Integer.toString(redeemItem.getId()))
        );

        // The action follows feedbackSuccess, even though the method is named for success. The
        // item ID is sent as the numeric event value under the fixed label "Item ID", so id 42
        // sends value 42.
        trackEvent("Redeem",
                feedbackSuccess ? "Redeem Success" : "Redeem Failure",
                "Item ID", redeemItem.getId());
    }

    public void trackResetPassword() {
        Answers.getInstance().logCustom(
                new CustomEvent("Reset Password"));

        trackEvent("Login", "Reset Password");
    }

    // GOOGLE ANALYTICS TRACKING
    public void gaTrackScreen(String nameScreen) {
        // The screen name is set on the tracker rather than on the hit, so later event hits also
        // carry it until the next call replaces it.
        mTracker.setScreenName(nameScreen);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The overloads differ only in which optional fields, label and then value, are added before
     * the hit is built and sent.
     */
    public void trackEvent(String category, String action) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action).build());
    }

    public void trackEvent(String category, String action, String label) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action)
                .setLabel(label).build());
    }

    public void trackEvent(String category, String action, String label, long value) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category).setAction(action)
                .setLabel(label).setValue(value).build());
    }
}
