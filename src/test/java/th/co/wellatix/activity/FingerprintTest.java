/*
 * Exercises the fingerprint offer and redeeming by fingerprint, using Robolectric's fingerprint
 * shadow. The before step installs a key store provider, grants the permission, reports the
 * fingerprint feature, hardware and an enrolled finger, and signs the member in, so each check
 * starts signed in on such a device. One check answers the offer dialog that MainActivity shows.
 * The other goes from the Redeem list to an item's redeem dialog, then through the use-password
 * path, a failed scan and a successful one. sensor returns the shadow behind the system
 * FingerprintManager, and row finds a list row by its title.
 */
package th.co.wellatix.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.security.Security;
import java.time.Duration;

import device.AndroidKeyStoreProvider;
import th.co.wellatix.AppTestCase;
import th.co.wellatix.R;
import th.co.wellatix.manager.webservice.APIAuthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fingerprint offer, and redeeming by fingerprint, on a device with an enrolled fingerprint. */
public class FingerprintTest extends AppTestCase {

    private APIAuthentication auth;

    @Before
    public void deviceWithFingerprint() {
        // Security.addProvider does nothing when a provider of that name is already installed, so
        // the provider is removed first and each test gets a fresh instance.
        Security.removeProvider(AndroidKeyStoreProvider.NAME);
        Security.addProvider(new AndroidKeyStoreProvider());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor().setIsHardwareDetected(true);
        sensor().setHasEnrolledFingerprints(true);
        // Signing in before MainActivity exists means its setup already sees a signed-in member,
        // which the offer depends on.
        signIn(EMAIL, PASSWORD);
        auth = APIAuthentication.getInstance(app);
    }

    @Test
    public void mainActivityOffersTouchIdOnceAndOkTurnsItOn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The offer is the latest dialog straight after setup, and its message is compared with
        // the app's own string.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(controller.get().getString(R.string.ask_use_fingerprint),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // idle runs whatever the click posted before isHaveTouchId is read.
        assertTrue(auth.isHaveTouchId());

        controller.pause().resume();
        // The same dialog object still being the latest after a pause and resume shows that no
        // second offer was made.
        assertSame(offer, ShadowDialog.getLatestDialog());
    }

    @Test
    public void withTouchIdOnARecognisedFingerRedeemsAndUsePasswordOpensThePasswordDialog() {
        // The member took the offer and has redeemed before (no terms this time).
        auth.setShowDialog(true);
        auth.setTouchId(true);
        auth.setAgreedTerms(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        RecyclerView items = (RecyclerView) main.findViewById(R.id.redeem_item_recycleview);
        waitUntil(() -> row(items, "Hot Coffee voucher") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list's double-tap guard
        row(items, "Hot Coffee voucher").performClick();
        // The redeem dialog sits two levels down: in the child manager of the fragment in
        // redemption_content, which is itself inside the first top-level fragment, under the tag
        // dialog.
        FragmentManager products = main.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentById(R.id.redemption_content).getChildFragmentManager();
        waitUntil(() -> products.findFragmentByTag("dialog") != null);
        DialogFragment redeem = (DialogFragment) products.findFragmentByTag("dialog");
        View redeemButton = redeem.getDialog().findViewById(R.id.redeem_dialog_redeem_button);
        // Waiting until isShown holds keeps the click from landing on a button that is not yet
        // visible.
        waitUntil(redeemButton::isShown);

        redeemButton.performClick();
        // After the redeem click the fingerprint dialog is the latest one, and its use-password
        // button replaces it with the password dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.fp_btn_use_password).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        assertNotNull(password.findViewById(R.id.redeem_dialog_password_input));
        // Cancelling the password dialog goes back to the redeem dialog, so the fingerprint path
        // can be tried again.
        password.findViewById(R.id.password_cancel_button).performClick();

        redeemButton.performClick();
        // A failed scan leaves the fingerprint dialog open, with its status text set to the
        // not-recognised string.
        sensor().authenticationFails();
        assertEquals(main.getString(R.string.fingerprint_not_recognized),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fingerprint_status)).getText().toString());
        sensor().authenticationSucceeds();
        TextView status = (TextView) redeem.getDialog().findViewById(R.id.redeem_dialog_status_message_text);
        waitUntil(status::isShown);
        assertEquals(main.getString(R.string.redeem_complete), status.getText().toString());
        // When redeeming by fingerprint, the save-password check box stays hidden.
        assertFalse(redeem.getDialog().findViewById(R.id.checkBox_save_password).isShown());
    }

    private static ShadowFingerprintManager sensor() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    /**
     * Only the rows currently attached are scanned, so a row scrolled out of view gives null.
     * contentEquals compares with the CharSequence directly.
     */
    private static View row(RecyclerView items, String name) {
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView title = (TextView) items.getChildAt(i).findViewById(R.id.redemption_item_title_text);
            if (title != null && name.contentEquals(title.getText())) {
                return items.getChildAt(i);
            }
        }
        return null;
    }
}
