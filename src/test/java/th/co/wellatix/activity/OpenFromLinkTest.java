/*
 * Checks how MainActivity acts on the intent that opened it. The open extra selects a tab or opens
 * a redeem item, and an app-link bundle or a view link to /redeem/<id> opens that item's redeem
 * dialog. open builds each screen fresh, tab reads the selected tab, and started drains the
 * shadow's started intents until one matches. redeemDialog finds the dialog tagged dialog under
 * the Redeem tab's products fragment, and linkTarget asks the package manager which activity a
 * browser link resolves to.
 */
package th.co.wellatix.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Predicate;

import th.co.wellatix.AppTestCase;
import th.co.wellatix.R;
import th.co.wellatix.manager.database.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity opened from a message (extra "open") or a link. */
public class OpenFromLinkTest extends AppTestCase {

    @Test
    public void openExtraSelectsItsTabAndRedeemItemOpensTheDialogOrSignIn() {
        // Tab positions follow the order LaunchTest checks: 3 is Products and 1 is Promotions.
        assertEquals(3, tab(open(message("products"))));
        assertEquals(1, tab(open(message("promotions"))));

        MainActivity signedOut = open(message("redeemitem").putExtra("id", "1"));
        // When signed out, a redeem-item message starts SignInActivity, and started skips any
        // intents started before it.
        assertNotNull(started(signedOut, i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(SignInActivity.class.getName())));
        waitUntil(() -> DatabaseManager.getInstance(signedOut).getRedeemItem(1) != null); // the Redeem tab's list

        signIn(EMAIL, PASSWORD);
        MainActivity main = open(message("redeemitem").putExtra("id", "1"));
        assertEquals(0, tab(main));
        // When signed in, the Redeem tab is selected and a dialog tagged dialog is added to the
        // activity's own fragment manager. The string extra "1" arrives there as the int argument
        // 1.
        assertEquals(1, main.getSupportFragmentManager().findFragmentByTag("dialog").getArguments().getInt("redeem_item_id"));
    }

    @Test
    public void appLinkOpensTheLinkedItemsRedeemDialogWhileItHasNotEndedAndCampaignLinksAreNotTaken() {
        signIn(EMAIL, PASSWORD);
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://api.retail.example/redeem/1");
        MainActivity main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("al_applink_data", appLink));
        // The app-link bundle's target_url is not handled in place: it is started as a view intent
        // with the URL as its data.
        Intent link = started(main, i -> i.getData() != null);
        assertEquals("https://api.retail.example/redeem/1", link.getDataString());
        // MainActivity is the activity the link resolves to, so following the link reopens the
        // app. The campaign link resolves to no activity.
        assertEquals(MainActivity.class.getName(), linkTarget(link.getDataString()));
        assertNull(linkTarget("https://api.retail.example/campaign")); // the shared campaign link

        // The started link intent itself is opened, and the dialog is waited for instead of being
        // read straight after setup.
        MainActivity linked = open(link);
        waitUntil(() -> redeemDialog(linked) != null);
        assertEquals(1, redeemDialog(linked).getArguments().getInt("redeem_item_id"));

        // Item 3 is one that has ended. Once it is stored and the looper is idle, no dialog may
        // exist.
        MainActivity ended = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.retail.example/redeem/3")));
        waitUntil(() -> DatabaseManager.getInstance(ended).getRedeemItem(3) != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(redeemDialog(ended));
    }

    @Test
    public void linksThatNameNoItemIdAreIgnored() {
        // Both paths lack a numeric item id: one ends at the slash and one has a word.
        for (String path : new String[] {"/redeem/", "/redeem/coffee"}) {
            MainActivity main = open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.retail.example" + path)));
            // Waiting for item 1 shows that the Redeem list has loaded, so any dialog the link
            // opened would exist by the idle that follows.
            waitUntil(() -> DatabaseManager.getInstance(main).getRedeemItem(1) != null);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(redeemDialog(main));
        }
    }

    @Test
    public void aLinkOrMessageIsFollowedOnceAndAMissingOrBadItemIdOpensNothing() {
        signIn(EMAIL, PASSWORD);
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://api.retail.example/redeem/1");
        ActivityController<MainActivity> linked = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("al_applink_data", appLink)).setup();
        assertNotNull(started(linked.get(), i -> i.getData() != null));
        // After pause and resume no further link intent is started, which shows the same app-link
        // extra is acted on only once per screen.
        linked.pause().resume();
        assertNull(started(linked.get(), i -> i.getData() != null));

        ActivityController<MainActivity> message = Robolectric.buildActivity(MainActivity.class,
                message("redeemitem").putExtra("id", "1")).setup();
        ((DialogFragment) message.get().getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
        // Idling completes the dismissal before the resume, so a dialog found afterwards could
        // only be a new one.
        shadowOf(Looper.getMainLooper()).idle();
        message.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(message.get().getSupportFragmentManager().findFragmentByTag("dialog"));

        // A non-numeric id and a missing one (putExtra with null) must both leave the Redeem tab
        // selected with no dialog.
        for (String id : new String[] {"one", null}) {
            MainActivity main = open(message("redeemitem").putExtra("id", id));
            assertEquals(0, tab(main));
            assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
        }
    }

    private static MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The app's screen that takes this link when a browser opens it, or null. */
    private static String linkTarget(String url) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE), 0);
        // resolveActivity returns null when no activity takes the browsable view intent.
        return info == null ? null : info.activityInfo.name;
    }

    private static Intent message(String open) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("open", open);
    }

    private static int tab(MainActivity main) {
        return ((TabLayout) main.findViewById(R.id.tablayout)).getSelectedTabPosition();
    }

    /** The first activity the screen started that matches, past the tutorial and permission prompts. */
    private static Intent started(MainActivity main, Predicate<Intent> match) {
        Intent next;
        do {
            // getNextStartedActivity removes each intent it returns, so skipped intents are gone
            // for later calls, and null ends the loop once none is left.
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && !match.test(next));
        return next;
    }

    /** The redeem dialog of the Redeem tab's products list. */
    private static Fragment redeemDialog(MainActivity main) {
        Fragment products = main.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentById(R.id.redemption_content);
        // products is null until the Redeem tab has a fragment in redemption_content.
        return products == null ? null : products.getChildFragmentManager().findFragmentByTag("dialog");
    }
}
