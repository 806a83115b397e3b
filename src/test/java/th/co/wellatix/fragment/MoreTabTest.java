/*
 * Drives the More tab of MainActivity, found as the RewardsFragment, through Robolectric.
 * openMoreTab builds a fresh MainActivity, selects the fifth tab, keeps the fragment's root view
 * in the tab field and pops every started intent. Later checks therefore see only intents that the
 * test's own clicks start. Helpers hold a network location, wait for an alert whose message
 * matches a formatted string resource, press its positive button and pick items from the help
 * bottom sheet. The share tests pass intents between MainActivity,
 * FacebookShareWithFriendsActivity and the Facebook ShareActivity by hand, and answer feeds the
 * result back while MainActivity is stopped and restarted.
 */
package th.co.wellatix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.widget.ShareActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import backend.StubServer;

import th.co.wellatix.AppTestCase;
import th.co.wellatix.R;
import th.co.wellatix.activity.FacebookShareWithFriendsActivity;
import th.co.wellatix.activity.MainActivity;
import th.co.wellatix.manager.webservice.APIManager;
import th.co.wellatix.model.RewardCampaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The More tab (RewardsFragment) inside MainActivity, and sharing with friends. */
public class MoreTabTest extends AppTestCase {

    /**
     * Controller of the MainActivity built last by openMoreTab; tests drive its lifecycle
     * directly, and each openMoreTab call replaces it.
     */
    private ActivityController<MainActivity> main;
    /**
     * Root view of the RewardsFragment; every text and button lookup goes through it, so it must
     * be taken again after each openMoreTab.
     */
    private View tab;

    /**
     * The final empty-bodied loop pops every intent started while opening, so nextStarted later
     * returns only what the test's own actions start.
     */
    private void openMoreTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) main.get().findViewById(R.id.tablayout)).getTabAt(4).select();
        // Selecting the tab leaves posted work on the main looper; idling runs it before the
        // attached fragments are listed.
        shadowOf(Looper.getMainLooper()).idle();
        // If no RewardsFragment is attached, tab keeps its previous value.
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RewardsFragment) {
                tab = fragment.getView();
            }
        }
        while (shadowOf(main.get()).getNextStartedActivity() != null) ;
    }

    /**
     * Sets the network provider's last known location on the shadow LocationManager; the check-in
     * tests rely on it to place the member near or far from a store.
     */
    private static void holdLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private void waitForDialog(int format, Object... args) {
        // The resource is formatted before waiting, e.g. the check-in message with 1 and "Store
        // 1".
        String expected = String.format(RuntimeEnvironment.getApplication().getString(format), args);
        // The check polls because the dialog can appear only after a network answer; a dialog with
        // another message keeps the wait going.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && expected.equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    private static void agree() {
        // Presses the positive button of the newest alert and idles the main looper so the work
        // its handler posts runs before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextStarted() {
        // Returns the class name relative to the app package, e.g. ".activity.SignInActivity"; it
        // throws if nothing was started.
        return shadowOf(main.get()).getNextStartedActivity().getComponent().getShortClassName();
    }

    /** Opens the help sheet from the options menu and picks the item with this id. */
    private void help(int itemId) {
        // The settings item opens a bottom sheet dialog whose grid lists the menu items.
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        // Entries that are not a MenuItem are skipped; the matching one is clicked with the item
        // id as its row id.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
                grid.performItemClick(null, i, itemId);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void memberChecksInNearAStoreAndGetsTickets() {
        signIn(EMAIL, PASSWORD);
        holdLocation(13.7465, 100.5348);
        openMoreTab();
        // The background image and the point values load separately, so each is awaited before the
        // texts are read.
        waitUntil(() -> tab.findViewById(R.id.progress_load_background).getVisibility() == View.GONE);
        waitUntil(() -> text(R.id.share_point_text).equals("+3"));
        assertEquals("+1", text(R.id.check_in_point_text));
        assertEquals("+2", text(R.id.connect_wifi_point_text));
        assertEquals("Member One", text(R.id.text_name));
        assertEquals("Member since Mar 2016", text(R.id.text_member));
        assertEquals("12", text(R.id.text_tickets));

        // With the location held near Store 1, check-in adds one ticket, so 12 becomes 13.
        tab.findViewById(R.id.button_checkin).performClick();
        waitForDialog(R.string.you_received_tickets_for_today_check_in, 1, "Store 1");
        waitUntil(() -> text(R.id.text_tickets).equals("13"));
    }

    @Test
    public void signedOutGoesToSignInAndCheckInAndWifiShowTheirErrors() {
        openMoreTab();
        // Signed out, check-in starts SignInActivity at once, without a dialog.
        tab.findViewById(R.id.button_checkin).performClick();
        assertEquals(".activity.SignInActivity", nextStarted());
        // The sign-in button first shows the terms dialog with the English terms page;
        // SignInActivity starts only after agreeing.
        tab.findViewById(R.id.button_sign_in).performClick();
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("file:///android_asset/terms-en.html",
                shadowOf((android.webkit.WebView) shadowOf(terms).getView()).getLastLoadedUrl());
        agree();
        assertEquals(".activity.SignInActivity", nextStarted());

        signIn(EMAIL, PASSWORD);
        tab.findViewById(R.id.button_checkin).performClick();
        // Signed in but with no location held, check-in reports that the location cannot be got.
        waitForDialog(R.string.error_cannot_get_location);

        holdLocation(13.80, 100.40);
        // The activity is stopped and restarted, so the newly held location is in place when the
        // tab resumes.
        main.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        tab.findViewById(R.id.button_checkin).performClick();
        // From that point check-in reports the branch as out of range.
        waitForDialog(R.string.error_branch_out_of_range);
        tab.findViewById(R.id.button_connect_wifi).performClick();
        // The wifi button shows its not-connected error under Robolectric.
        waitForDialog(R.string.error_not_connected_to_3bb_wifi);
    }

    @Test
    public void helpSheetShowsTutorialTermsAndLogsOut() {
        openMoreTab();
        signIn(EMAIL, PASSWORD);
        help(R.id.tutorial_action);
        ViewPager pager = (ViewPager) tab.findViewById(R.id.pager_help);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.indicator).getVisibility());
        // The tutorial pager has six pages; moving to the last one hides both the pager and its
        // indicator.
        assertEquals(6, pager.getAdapter().getCount());
        pager.setCurrentItem(5);
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.indicator).getVisibility());

        help(R.id.terms_and_conditions_action);
        // The terms item shows an alert titled with the terms confirmation title.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.terms_confirmation_dialog_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        help(R.id.logout_action);
        // Logout asks for confirmation; agreeing finishes MainActivity and starts a new one.
        waitForDialog(R.string.logout_message);
        agree();
        waitUntil(main.get()::isFinishing);
        assertEquals(".activity.MainActivity", nextStarted());
        openMoreTab();
        // The fresh activity shows the signed-out tab with zero tickets.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.button_sign_in).getVisibility());
        assertEquals("0", text(R.id.text_tickets));
    }

    @Test
    public void sharedCampaignEarnsTicketsOnceAWeekAndACancelledShareShowsNothing() {
        signIn(EMAIL, PASSWORD);
        openMoreTab();
        waitUntil(() -> text(R.id.share_point_text).equals("+3"));
        Intent toShare = share();
        // The campaign parcelled into the share intent carries its 3 share points.
        assertEquals(3, ((RewardCampaign) toShare.getParcelableExtra("campaign")).getSharePoints());
        FacebookShareWithFriendsActivity cancelled = Robolectric.buildActivity(FacebookShareWithFriendsActivity.class, toShare).setup().get();
        // Cancelling the Facebook step finishes the share screen; passing that result back must
        // show no new dialog, so the latest alert is still the same object.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        answer(toShare, cancelled);
        assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());

        toShare = share();
        answer(toShare, post(toShare));
        // A completed post earns 3 tickets, so 12 becomes 15.
        waitForDialog(R.string.you_received_tickets_for_sharing, 3);
        waitUntil(() -> text(R.id.text_tickets).equals("15"));
        toShare = share();
        answer(toShare, post(toShare));
        // A second share in the same week is refused with the already-earned error.
        waitForDialog(R.string.error_already_checked_in_this_week);
    }

    @Test
    public void aMissingBackgroundStopsLoadingAndACampaignFailingAfterLeavingShowsNothing() throws Exception {
        // server() gives the server's JSON data; each edit here is made while holding the
        // StubServer class lock.
        JsonObject data = server();
        synchronized (StubServer.class) {
            // Without the rewards graphic the background cannot load, yet the spinner must still
            // be hidden.
            data.getAsJsonObject("images").remove("rewards-graphic");
        }
        openMoreTab();
        waitUntil(() -> tab.findViewById(R.id.progress_load_background).getVisibility() == View.GONE);

        AtomicInteger campaigns = new AtomicInteger();
        APIManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue()
                .addRequestFinishedListener(request -> campaigns.addAndGet(request.getUrl().contains("/rewards/") ? 1 : 0));
        // The test passes once two rewards requests have finished, one of them answered after the
        // activity was destroyed, without failing.
        synchronized (StubServer.class) { // the campaigns are answered once the tab has gone
            data.addProperty("rewards", "unavailable");
            openMoreTab();
            main.pause().stop().destroy();
        }
        waitUntil(() -> campaigns.get() == 2);
    }

    @Test
    public void shareScreenClosesSignedOutAndSharesTheDownloadLinkWithoutACampaign() {
        // Without a signed-in member the share screen finishes at once with RESULT_CANCELED.
        FacebookShareWithFriendsActivity signedOut = Robolectric.buildActivity(FacebookShareWithFriendsActivity.class).setup().get();
        assertTrue(signedOut.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signedOut).getResultCode());

        signIn(EMAIL, PASSWORD);
        FacebookShareWithFriendsActivity noCampaign = Robolectric.buildActivity(FacebookShareWithFriendsActivity.class).setup().get();
        // Signed in but given no campaign, the screen passes the app's download link to Facebook's
        // share activity in the "com.facebook.widget.link" extra.
        assertEquals("http://mobile.example/download",
                shadowOf(noCampaign).getNextStartedActivityForResult().intent.getStringExtra("com.facebook.widget.link"));
    }

    /** Taps Share with my friends and agrees: the intent of the share screen started for its result. */
    private Intent share() {
        tab.findViewById(R.id.button_shared).performClick();
        waitForDialog(R.string.facebook_share_info);
        agree();
        return shadowOf(main.get()).getNextStartedActivityForResult().intent;
    }

    /** The share screen posting to Facebook, finished with its result. */
    private static FacebookShareWithFriendsActivity post(Intent toShare) {
        // The share screen starts Facebook's ShareActivity for a result; that activity is run on
        // the intent, and its result code and data are delivered back by hand.
        FacebookShareWithFriendsActivity share = Robolectric.buildActivity(FacebookShareWithFriendsActivity.class, toShare).setup().get();
        Intent toFacebook = shadowOf(share).getNextStartedActivityForResult().intent;
        ShareActivity facebook = Robolectric.buildActivity(ShareActivity.class, toFacebook).setup().get();
        shadowOf(share).receiveResult(toFacebook, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        // The share screen finishes itself once it has the result, which is awaited before it is
        // returned.
        waitUntil(share::isFinishing);
        return share;
    }

    /** Hands the share screen's result back to the More tab as MainActivity comes to the front again. */
    private void answer(Intent toShare, Activity share) {
        // MainActivity is stopped first, as when another screen covers it, then receives the
        // result and only then restarts; idling runs the work the result posts.
        main.pause().stop();
        shadowOf(main.get()).receiveResult(toShare, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        main.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
