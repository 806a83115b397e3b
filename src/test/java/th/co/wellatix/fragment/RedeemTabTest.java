/*
 * Covers the Redeem tab (RedemptionFragment) of MainActivity and the screens it opens. These are
 * the products, cash and history sections shown in the tab's redemption_content container, the
 * redeem dialog, receipts, the address and settings screens and the tutorial. Tests sign in, start
 * MainActivity and then reach a section through the helpers. started() pops every intent the
 * application started and keeps the last one with a component in the started field, so startedBy
 * can name the screen one action opened and receipt() can rebuild it. Server data is edited
 * through server(), and the Config qualifier fixes a 360 by 640 dp screen, which nameFits depends
 * on.
 */
package th.co.wellatix.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.gson.*;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import io.realm.Realm;

import java.time.Duration;

import th.co.wellatix.AppTestCase;
import th.co.wellatix.R;
import th.co.wellatix.activity.*;
import th.co.wellatix.dialog.RedeemDialogFragment;
import th.co.wellatix.dialog.TermsAndConditionsDialog;
import th.co.wellatix.manager.database.DatabaseManager;
import th.co.wellatix.manager.webservice.APIAuthentication;
import th.co.wellatix.model.User;

import static org.junit.Assert.*;
import static th.co.wellatix.R.id.*;
import static org.robolectric.Shadows.shadowOf;

/** The Redeem tab, its three sections and the screens they open. */
@Config(qualifiers = "w360dp-h640dp")
public class RedeemTabTest extends AppTestCase {

    /**
     * Controller from the latest startMain call; each call replaces it.
     */
    private ActivityController<MainActivity> main;
    /**
     * Last intent with a component seen by started(); receipt() builds RedeemReceiptActivity from
     * it, so a startedBy call must come first.
     */
    private Intent started;

    @Test
    public void signedOutTabAsksToSignInThenSwitchesItsThreeSections() {
        startMain();
        // Signed out, the tab shows its auth layout, and tapping a product or the card login
        // button starts SignInActivity.
        assertTrue(view(tab(), redemption_auth_layout).isShown());
        assertEquals("SignInActivity", startedBy(() -> products().getChildAt(1).performClick()));
        assertEquals("SignInActivity", startedBy(() -> click(tab(), redemption_t1c_login_button)));
        signIn(EMAIL, PASSWORD);
        // The tab is paused and resumed after signing in, so it is shown for the signed-in member.
        main.pause().resume();
        int[] texts = {redemption_section_2_text, redemption_section_3_text, redemption_section_1_text};
        int[] arrows = {redemption_section_2_arrow, redemption_section_3_arrow, redemption_section_1_arrow};
        Class<?>[] shown = {RedeemCashFragment.class, RedeemHistoryFragment.class, RedeemProductFragment.class};
        for (int i = 0; i < 3; i++) {
            click(tab(), texts[i]);
            assertEquals(shown[i], current().getClass());
            // The selected section's arrow must show and the previous one's, at (i + 2) % 3, must
            // be hidden; e.g. i = 0 checks that section 2's arrow shows and section 1's does not.
            assertTrue(view(tab(), arrows[i]).isShown() && !view(tab(), arrows[(i + 2) % 3]).isShown());
        }
    }

    @Test
    public void helpSheetOpensSettingsTutorialTermsAndLogsOut_tutorialOpensByItselfOnce() {
        startMain();
        // The first start opens TutorialActivity by itself; a second start opens nothing, so the
        // first showing is remembered.
        assertEquals("TutorialActivity", started());
        startMain();
        assertNull(started());
        signIn(EMAIL, PASSWORD);
        main.pause().resume();
        assertEquals("SettingActivity", startedBy(() -> sheet(my_account_action)));
        assertEquals("TutorialActivity", startedBy(() -> sheet(tutorial_action)));
        sheet(terms_and_conditions_action);
        // The terms item adds a TermsAndConditionsDialog to the tab's child fragment manager under
        // the tag "dialog".
        assertTrue(tab().getChildFragmentManager().findFragmentByTag("dialog") instanceof TermsAndConditionsDialog);
        sheet(logout_action);
        // Logout clears authentication asynchronously, so the test waits for it.
        waitUntil(() -> !auth().isAuthenticated());
    }

    @Test
    public void productsShowTheBannerAndTheItemsOnSaleNowAndOpenTheRedeemDialog() {
        signIn(EMAIL, PASSWORD);
        startMain();
        products();
        // products() only waits for three rows, so the adverts are awaited separately in the
        // database.
        waitUntil(() -> !DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getAdverts().isEmpty());
        main.pause().resume(); // adverts and items are requested together; the list shows the stored adverts
        RecyclerView list = products();
        // Row 0 is the banner; rows 1 and 2 are items.
        waitUntil(() -> list.getChildAt(0).findViewById(banner_image_view).isShown());
        assertEquals("Hot Coffee voucher", text(list.getChildAt(1).findViewById(redemption_item_title_text)));
        assertEquals("Shop Tote Bag", text(list.getChildAt(2).findViewById(redemption_item_title_text)));
        RedeemDialogFragment dialog = redeemDialog(1);
        assertEquals("Hot Coffee voucher", text(view(dialog, product_name_text)));
        assertTrue(nameFits(dialog));
    }

    @Test
    public void emptyProductsListShowsTheWarning() throws Exception {
        // An empty redeem_items array on the server leaves the products section showing its
        // warning.
        server().add("redeem_items", new JsonArray());
        startMain();
        waitUntil(() -> view(current(), redeem_item_warning_text).isShown());
    }

    @Test
    public void memberRedeemsWithPasswordAndTermsOpensTheReceiptAndKeepsTheSavedPassword() throws Exception {
        signIn(EMAIL, PASSWORD);
        startMain();
        RedeemDialogFragment dialog = redeemDialog(1);
        // The balance is shown with a thousands separator.
        assertEquals("Available balance: 3,000 points", text(view(dialog, redeem_dialog_points_available_text)));
        click(dialog, redeem_dialog_redeem_button);
        // The password dialog's error view is kept and read after each try, since the dialog stays
        // open on an error.
        View error = ShadowDialog.getLatestDialog().findViewById(redeem_dialog_error_message_text);
        enterPassword("");
        assertEquals(string(R.string.please_enter_your_password), text(error));
        enterPassword("wrong");
        assertEquals(string(R.string.incorrect_password), text(error));
        enterPassword(PASSWORD);
        // After the correct password, the terms alert appears; accepting it completes the
        // redemption and records the agreement.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(string(R.string.redeem_complete), status(dialog));
        assertTrue(auth().isAgreedTerms());
        ((CheckBox) view(dialog, checkBox_save_password)).setChecked(true);
        // With save password checked, the status button opens the receipt for the item.
        assertEquals("RedeemReceiptActivity", startedBy(() -> click(dialog, redeem_dialog_status_action_button)));
        assertEquals("Hot Coffee voucher", text(receipt().findViewById(redeem_receipt_item_name_text)));

        RedeemDialogFragment next = redeemDialog(1);
        // With the password saved and the terms agreed, the second redemption completes with no
        // password entry.
        click(next, redeem_dialog_redeem_button);
        assertEquals(string(R.string.redeem_complete), status(next));
        // Two redemptions of 240 points each leave 3000 - 480 = 2520 on the server's member
        // record.
        assertEquals(3000 - 2 * 240, member(0).get("the1card_points").getAsInt());
    }

    @Test
    public void savedPasswordThatIsEmptyShowsItsErrorInThePasswordDialog() {
        signIn(EMAIL, PASSWORD);
        auth().setSavePassword(true);
        // A saved but empty password counts as missing, so the password dialog shows the
        // please-enter error.
        auth().setT1CAuth(EMAIL, "");
        startMain();
        click(redeemDialog(1), redeem_dialog_redeem_button);
        assertEquals(string(R.string.please_enter_your_password),
                text(ShadowDialog.getLatestDialog().findViewById(redeem_dialog_error_message_text)));
    }

    @Test
    public void tooFewPointsAndAServerErrorShowTheirStatus() throws Exception {
        signIn("member2@example.com", "secret2");
        startMain();
        RedeemDialogFragment dialog = redeemDialog(1);
        // A member with 120 points gets the not-enough-points status as soon as the dialog opens,
        // without pressing redeem.
        assertEquals("Not enough points. Your balance is 120 points.", status(dialog));
        dialog.dismiss();

        signIn(EMAIL, PASSWORD);
        // The terms are already agreed, so the password is the only step.
        auth().setAgreedTerms(true);
        dialog = redeemDialog(1);
        // The server balance changes after the dialog has read it, and the server's rejection
        // shows as the invalid-balance status.
        member(0).addProperty("the1card_points", 2000);
        click(dialog, redeem_dialog_redeem_button);
        enterPassword(PASSWORD);
        assertEquals(string(R.string.error_invalid_total_balance_points), status(dialog));
    }

    @Test
    public void postalItemWarnsWithoutAnAddressShowsOneAndOpensTheAddressScreen() {
        signIn(EMAIL, PASSWORD);
        startMain();
        RedeemDialogFragment dialog = redeemDialog(2);
        // Row 2 is a postal item; with no stored address the dialog shows the address warning, and
        // redeem shows an alert.
        assertEquals(View.VISIBLE, view(dialog, redeem_dialog_error_address).getVisibility());
        click(dialog, redeem_dialog_redeem_button);
        assertEquals(string(R.string.dialog_error_customer_address), text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
        assertEquals("AddressActivity", startedBy(() -> click(dialog, icon_edit_address)));
        storeAddress();
        main.pause().resume();
        // The summary joins the name, address and district and province lines with " \n" and adds
        // the postcode after a comma; the phone number is left out.
        assertEquals("Member One \n1 Main Road \nPathum Wan Bangkok, 10330", text(view(dialog, redeem_dialog_txt_address)));
    }

    @Test
    public void cashKeypadTakesUpTo300AndOpensTheRedeemDialogOfTheVoucherForThatAmount() {
        signIn(EMAIL, PASSWORD);
        startMain();
        products();
        click(tab(), redemption_section_2_text);
        Fragment cash = current();
        View button = view(cash, redeem_cash_redeem_button);
        // Only three boxes exist, so the 9 is dropped; 301 is over 300, so the error shows and the
        // button is disabled.
        press(cash, 3, 0, 1, 9);
        assertEquals("3|0|1", boxes(cash));
        assertTrue(view(cash, redeem_cash_error_message_text).isShown() && !button.isEnabled());
        // Three backspaces empty the boxes; an amount of 0 keeps the button disabled.
        press(cash, -1, -1, -1, 0);
        assertFalse(button.isEnabled());
        // The 0 is removed and 75 entered; no voucher matches 75, so an alert says no item was
        // found.
        press(cash, -1, 7, 5);
        click(cash, redeem_cash_redeem_button);
        assertEquals(string(R.string.error_cannot_find_an_item), latestDialogMessage());
        // Two backspaces clear 75, then 100 is entered, which the button prices at 800 points.
        press(cash, -1, -1, 1, 0, 0);
        assertEquals("Redeem 800 points", text(button));
        click(cash, redeem_cash_redeem_button);
        RedeemDialogFragment dialog = (RedeemDialogFragment) cash.getChildFragmentManager().findFragmentByTag("dialog");
        assertEquals("Cash voucher 100", text(view(dialog, product_name_text)));
        assertTrue(nameFits(dialog));
        dialog.dismiss();
        // Dismissing the dialog and idling empties all three boxes.
        idle();
        assertEquals("||", boxes(cash));
    }

    @Test
    public void historyShowsTheMemberTheCardQrCodeAndTheReceiptsNewestFirst() throws Exception {
        // The balance is set to 1 so the singular "1 point" is shown.
        member(0).addProperty("the1card_points", 1);
        RecyclerView receipts = history();
        Fragment history = current();
        waitUntil(() -> "1 point".equals(text(view(history, customer_points_text))));
        assertEquals("Member One", text(view(history, customer_name_text)));
        assertEquals("Card no. 7000000000000001", text(view(history, customer_card_number_text)));
        // REF2, added by history() with a later date, is listed before the older receipt.
        assertEquals("Hot Coffee voucher", text(receipts.getChildAt(0).findViewById(receipt_adapter_item_name_text)));
        assertEquals("Snack box", text(receipts.getChildAt(1).findViewById(receipt_adapter_item_name_text)));
        assertEquals("RedeemReceiptActivity", startedBy(() -> receipts.getChildAt(0).performClick()));
        assertEquals("REF2", started.getStringExtra("receipt_reference_code"));

        click(history, customer_card_qr_code_image);
        Dialog qr = ((DialogFragment) history.getChildFragmentManager().findFragmentByTag("dialog")).getDialog();
        // The QR drawable's pixels are decoded with ZXing's QRCodeReader, and the text must equal
        // the card number.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(qr_code_image)).getDrawable()).getBitmap();
        int size = code.getWidth();
        // The pixel array is sized from the width alone, so the code bitmap is taken to be square.
        int[] pixels = new int[size * size];
        code.getPixels(pixels, 0, size, 0, 0, size, size);
        assertEquals("7000000000000001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(size, size, pixels)))).getText());
    }

    @Test
    public void historyLeavesOutAReceiptWithoutItsItem() throws Exception {
        // A receipt for item 99, which matches no redeem item, is left out, and the list still
        // shows only the two known receipts.
        server().getAsJsonArray("receipts").add(JsonParser.parseString("{'member_id': 1, 'reference_code': 'REF3', "
                + "'transaction_date': '2017-06-01 10:00:00', 'redeem_item_id': 99, 'contact': ''}"));
        RecyclerView receipts = history();
        assertEquals("Hot Coffee voucher", text(receipts.getChildAt(0).findViewById(receipt_adapter_item_name_text)));
        assertEquals("Snack box", text(receipts.getChildAt(1).findViewById(receipt_adapter_item_name_text)));
    }

    @Test
    public void historyOpenedBeforeTheMemberIsStoredShowsNoQrCode() {
        signIn(EMAIL, PASSWORD);
        // Deleting every User row after signing in makes the history open with no member stored,
        // so tapping the QR image adds no dialog.
        Realm realm = DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getRealm();
        realm.beginTransaction();
        realm.delete(User.class);
        realm.commitTransaction();
        startMain();
        click(tab(), redemption_section_3_text);
        click(current(), customer_card_qr_code_image);
        assertNull(current().getChildFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void receiptShowsTheRedemptionWithItsNotesOrTheDeliveryAddress() throws Exception {
        RecyclerView receipts = history();
        // Row 1 is the older receipt with an empty contact, so it shows notes and no address.
        startedBy(() -> receipts.getChildAt(1).performClick());
        RedeemReceiptActivity receipt = receipt();
        // The four ids match the four expected texts by index.
        int[] ids = {redeem_receipt_customer_name_text, redeem_receipt_item_name_text,
                redeem_receipt_item_points_text, redeem_receipt_valid_date_text};
        String[] shown = {"Member One", "Snack box", "400", "Valid until 31 Jan 2017"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(receipt.findViewById(ids[i])));
        }
        assertTrue(receipt.findViewById(redeem_receipt_notes_message_text).isShown());
        assertFalse(receipt.findViewById(redeem_receipt_address_layout).isShown());
        receipt.findViewById(redeem_receipt_terms_button).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        startedBy(() -> receipts.getChildAt(0).performClick());
        // Row 0 is REF2, whose contact string is shown as the delivery address.
        assertEquals("Member One, 1 Main Road", text(receipt().findViewById(redeem_receipt_txt_address)));
    }

    @Test
    public void addressScreenMarksEmptyFieldsAndSavesAllSixWithAProvinceFromTheSortedPicker() {
        // The name stored in APIAuthentication prefills the contact name field.
        auth().setNameOfUser("Member One");
        AddressActivity screen = Robolectric.setupActivity(AddressActivity.class);
        assertEquals("Member One", text(screen.findViewById(contact_name_edittext)));
        screen.findViewById(contact_address_edittext).requestFocus();
        // Moving focus away from the empty address field marks it with the input error.
        screen.findViewById(contact_district_edittext).requestFocus();
        assertEquals(string(R.string.error_input_contact),
                ((TextInputLayout) screen.findViewById(contact_input_layout_address)).getError());
        screen.findViewById(contact_save_button).performClick();
        // Saving with fields still empty shows an alert and keeps the screen open.
        assertEquals(string(R.string.error_save_contact), text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));

        // The four text fields get "x"; with the prefilled name and the province picked below, all
        // six fields are filled.
        for (int id : new int[] {contact_address_edittext, contact_district_edittext,
                contact_postcode_edittext, contact_phone_edittext}) {
            ((EditText) screen.findViewById(id)).setText("x");
        }
        screen.findViewById(contact_province_edittext).performClick();
        ListView provinces = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The picker lists the provinces sorted, so row 0 is the alphabetically first.
        assertEquals("Amnat Charoen", provinces.getAdapter().getItem(0));
        provinces.performItemClick(null, 0, 0);
        screen.findViewById(contact_save_button).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("Amnat Charoen", auth().getProvinceOfUser());
    }

    @Test
    public void settingsShowTheAddressSummaryOpenTheAddressScreenAndOfferTouchIdWithAFingerprint() {
        signIn(EMAIL, PASSWORD);
        PreferenceFragment settings = settings();
        // Without an address, the summary shows the name plus the address error text.
        assertEquals("Member One\n" + string(R.string.pref_error_address), settings.findPreference("pref_address_user").getSummary());
        // Without fingerprint hardware, touch_id is disabled and save_password stays enabled.
        assertFalse(settings.findPreference("touch_id").isEnabled());
        assertTrue(settings.findPreference("save_password").isEnabled());
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        // The last row of the preference list opens AddressActivity.
        assertEquals("AddressActivity", startedBy(() -> list.performItemClick(null, list.getCount() - 1, 0)));

        // With the fingerprint feature, detected hardware, one enrolled fingerprint and touch id
        // on, touch_id is enabled and save_password disabled, and the summary adds the phone
        // number.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        auth().setTouchId(true);
        storeAddress();
        settings = settings();
        assertTrue(settings.findPreference("touch_id").isEnabled());
        assertFalse(settings.findPreference("save_password").isEnabled());
        assertEquals("Member One \n1 Main Road \nPathum Wan Bangkok, 10330\n0810000001",
                settings.findPreference("pref_address_user").getSummary());
    }

    @Test
    public void tutorialShowsItsPagesOneByOne() {
        TutorialActivity tutorial = Robolectric.setupActivity(TutorialActivity.class);
        ViewPager pager = (ViewPager) tutorial.findViewById(tutorial_pager);
        int[] texts = {R.string.tutorial_redeem_sign_in, R.string.tutorial_redeem_products,
                R.string.tutorial_redeem_cash, R.string.tutorial_redeem_history};
        // Each of the four pages is selected, idled and checked against its description string.
        assertEquals(texts.length, pager.getAdapter().getCount());
        for (int i = 0; i < texts.length; i++) {
            pager.setCurrentItem(i);
            idle();
            // Page fragments carry FragmentPagerAdapter's "android:switcher:<pager id>:<position>"
            // tag.
            View page = tutorial.getSupportFragmentManager().findFragmentByTag("android:switcher:" + tutorial_pager + ":" + i).getView();
            assertEquals(string(texts[i]), text(page.findViewById(tutorial_description)));
        }
    }

    private void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private Fragment tab() {
        // Returns the first RedemptionFragment attached to MainActivity, or null if none is.
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RedemptionFragment) {
                return fragment;
            }
        }
        return null;
    }

    private Fragment current() {
        // The visible section is whichever fragment sits in redemption_content.
        return tab().getChildFragmentManager().findFragmentById(redemption_content);
    }

    private RecyclerView products() {
        RecyclerView list = (RecyclerView) view(current(), redeem_item_recycleview);
        // The products list is ready at three rows: the banner and two items.
        waitUntil(() -> list.getChildCount() == 3);
        return list;
    }

    private RedeemDialogFragment redeemDialog(int row) {
        // Advances the main looper's clock by one second and runs what falls due before the row is
        // tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        products().getChildAt(row).performClick();
        idle();
        RedeemDialogFragment dialog = (RedeemDialogFragment) current().getChildFragmentManager().findFragmentByTag("dialog");
        // The dialog shows a progress layout until its data has loaded.
        waitUntil(() -> view(dialog, redeem_dialog_progress_layout).getVisibility() == View.GONE);
        return dialog;
    }

    /** Whether the dialog is wide enough to show the item's whole name on one line. */
    private static boolean nameFits(RedeemDialogFragment dialog) {
        TextView name = (TextView) view(dialog, product_name_text);
        // Compares the measured width of the whole name with the view's laid-out width.
        return name.getPaint().measureText(text(name)) <= name.getWidth();
    }

    private static void enterPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(redeem_dialog_password_input)).setText(password);
        // The apply button checks the password, and idling runs the work it posts.
        dialog.findViewById(password_apply_button).performClick();
        idle();
    }

    private static String status(RedeemDialogFragment dialog) {
        // The status layout appears only once the redemption answer arrives, so it is awaited
        // before the message is read.
        waitUntil(() -> view(dialog, redeem_dialog_status_layout).getVisibility() == View.VISIBLE);
        return text(view(dialog, redeem_dialog_status_message_text));
    }

    private RedeemReceiptActivity receipt() {
        // Builds the receipt screen from the intent that started() kept last.
        return Robolectric.buildActivity(RedeemReceiptActivity.class, started).setup().get();
    }

    /** Presses keypad keys: digits, -1 for backspace. */
    private static void press(Fragment cash, int... keys) {
        for (int key : keys) {
            // Key ids are looked up by name, e.g. 7 gives redeem_cash_pad_number_7_button and -1
            // gives redeem_cash_pad_number_backspace_button.
            click(cash, cash.getResources().getIdentifier("redeem_cash_pad_number_"
                    + (key < 0 ? "backspace" : key) + "_button", "id", "th.co.wellatix"));
        }
    }

    private static String boxes(Fragment cash) {
        // Boxes are joined with "|", so three empty boxes read "||".
        return text(view(cash, redeem_cash_amount_1_text)) + "|" + text(view(cash, redeem_cash_amount_2_text))
                + "|" + text(view(cash, redeem_cash_amount_3_text));
    }

    /** Member 1's history section, with a newer receipt (sent by post) added on the server. */
    private RecyclerView history() throws Exception {
        // REF2 is newer than the existing receipt and has a contact, so it is listed first and
        // shows an address.
        server().getAsJsonArray("receipts").add(JsonParser.parseString("{'member_id': 1, 'reference_code': 'REF2', "
                + "'transaction_date': '2017-05-01 10:00:00', 'redeem_item_id': 1, 'contact': 'Member One, 1 Main Road'}"));
        signIn(EMAIL, PASSWORD);
        startMain();
        click(tab(), redemption_section_3_text);
        RecyclerView list = (RecyclerView) view(current(), customer_history_redeem_receipts_recycler_view);
        // Waits until both receipts are laid out.
        waitUntil(() -> list.getChildCount() == 2);
        return list;
    }

    private PreferenceFragment settings() {
        SettingActivity screen = Robolectric.setupActivity(SettingActivity.class);
        // SettingActivity puts a framework PreferenceFragment into android.R.id.content, found
        // through the framework fragment manager.
        return (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps an item of the help sheet that the tab's help menu opens. */
    private void sheet(int item) {
        shadowOf(main.get()).clickMenuItem(action_settings);
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        GridView grid = (GridView) sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        for (int i = 0; i < sheet.getMenu().size(); i++) {
            // The item is found by id in the sheet's menu, and its menu index is used as the grid
            // position.
            if (sheet.getMenu().getItem(i).getItemId() == item) {
                grid.performItemClick(null, i, item);
            }
        }
        idle();
    }

    private static void storeAddress() {
        APIAuthentication auth = auth();
        auth.setNameOfUser("Member One");
        auth.setAddressOfUser("1 Main Road");
        auth.setDistrictOfUser("Pathum Wan");
        auth.setProvinceOfUser("Bangkok");
        auth.setPostcodeOfUser("10330");
        auth.setPhoneNumberOfUser("0810000001");
    }

    private String startedBy(Runnable action) {
        // The first call pops intents started earlier, so only those from the action are counted.
        started();
        action.run();
        return started();
    }

    /** The simple name of the app's screen started last since the previous call, or null. */
    private String started() {
        String name = null;
        // Pops intents until none are left; intents without a component are skipped.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                started = intent;
                // Strips everything up to the last dot, e.g. a fully qualified SignInActivity name
                // becomes "SignInActivity".
                name = intent.getComponent().getClassName().replaceAll(".*\\.", "");
            }
        }
        return name;
    }

    private static JsonObject member(int index) throws Exception {
        // Returns the server's JSON object for that member, so changes to it alter what later
        // requests return.
        return server().getAsJsonArray("members").get(index).getAsJsonObject();
    }

    private static APIAuthentication auth() {
        return APIAuthentication.getInstance(RuntimeEnvironment.getApplication());
    }

    private static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    private static void click(Fragment fragment, int id) {
        view(fragment, id).performClick();
        idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String string(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /**
     * Runs every task on the main looper that is due at the current clock time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
