/*
 * Walks the user through redeeming a points item. It shows the item, fetches the current points
 * balance, then gates the redeem behind a password that is typed, saved, or released by a
 * fingerprint scan, plus terms agreement and, for postal items, a stored address. It then posts
 * the redemption and shows a status with a link to the receipt. Three view groups (buttons,
 * progress, status) are swapped so that one is visible at a time. The order of calls matters:
 * onAttach stores the context that onCreate and every dialog use, and onCreateView builds the
 * views before onViewCreated starts the balance request whose callbacks write to them.
 */
package th.co.wellatix.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import th.co.wellatix.WellaTixApplication;
import th.co.wellatix.R;
import th.co.wellatix.activity.AddressActivity;
import th.co.wellatix.activity.RedeemReceiptActivity;
import th.co.wellatix.helper.AnalyticsHelper;
import th.co.wellatix.helper.FingerprintUiHelper;
import th.co.wellatix.manager.database.DatabaseManager;
import th.co.wellatix.manager.webservice.APIAuthentication;
import th.co.wellatix.manager.webservice.APIManager;
import th.co.wellatix.manager.webservice.VolleyResponseCallback;
import th.co.wellatix.manager.webservice.VolleyResultResponseCallback;
import th.co.wellatix.manager.webservice.helper.ReadableError;
import th.co.wellatix.manager.webservice.helper.VolleyErrorHelper;
import th.co.wellatix.model.RedeemItem;
import th.co.wellatix.model.RedeemReceipt;
import th.co.wellatix.model.User;

public class RedeemDialogFragment extends DialogFragment implements View.OnClickListener, TermsAndConditionsDialog.OnTermsAndConditionDialogListener {

    /**
     * Alias under which createKey stores the AES key and initCipher reads it back; both must use
     * the same alias or getKey finds nothing.
     */
    private static final String KEY_NAME = "my_key";
    private static final String SCREEN_NAME = "Redeem Process";
    /**
     * Argument key written by newInstance and read back in onCreate.
     */
    private static String REDEEM_ITEM_ID = "redeem_item_id";

    private APIAuthentication auth;
    private ViewGroup buttonRedeemView, progressView, statusView;
    private TextView availablePointsText, progressMessageText, statusMessageText;
    private Button statusActionButton;
    /**
     * Captured in onAttach and cast to Activity for runOnUiThread, so the host must be an
     * Activity.
     */
    private Context context;
    private RedeemItem redeemItem;
    /**
     * Set by the save-password checkbox after a successful redeem; it is applied to auth only when
     * the receipt button is tapped while the checkbox is visible.
     */
    private boolean statusSavePassword;
    private Dialog dialogPassword;
    private Dialog dialogForTouchId;
    private EditText passwordInput;
    private TextView errorMessageText;
    private CheckBox mSavePassword;
    private WellaTixApplication application;

    // Field Address
    private LinearLayout mLayoutAddress;
    private TextView mTextAddress, mErrorAddress;

    // Fields UI Fingerprint
    private boolean isFingerprintPermissionGranted;
    private boolean isFingerprintAvailable;
    /**
     * Set to true only when the fingerprint dialog is shown, and nothing in this class sets it
     * back; after success it decides whether the save-password checkbox may be offered.
     */
    private boolean mStageFingerprint;
    private KeyStore mKeyStore;
    private Cipher mCipher;
    private FingerprintUiHelper mFingerprintUiHelper;

    /**
     * Shared action for the failure and not-enough-points statuses, where the only way on is to
     * close the dialog.
     */
    private final View.OnClickListener closeButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Only the item id travels in the arguments; onCreate reloads the item from DatabaseManager,
     * so the id must exist there.
     */
    public static RedeemDialogFragment newInstance(int id) {
        RedeemDialogFragment fragment = new RedeemDialogFragment();
        Bundle args = new Bundle();
        args.putInt(REDEEM_ITEM_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    public RedeemDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on context already set by onAttach, which the fragment lifecycle calls before
        // onCreate.
        this.auth = APIAuthentication.getInstance(context);
        application = (WellaTixApplication) (context.getApplicationContext());

        // getArguments is read without a null check, so the fragment must be created through
        // newInstance; the rest of the class works on the object returned by cloneItem.
        this.redeemItem = DatabaseManager.getInstance(context).getRedeemItem(getArguments().getInt(REDEEM_ITEM_ID)).cloneItem();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature must be requested before any content is added to the window, which
        // DialogFragment only does after onCreateDialog returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_redeem, container, false);

        ImageView productImage = (ImageView) rootView.findViewById(R.id.product_image);
        TextView nameText = (TextView) rootView.findViewById(R.id.product_name_text);
        TextView pointsText = (TextView) rootView.findViewById(R.id.product_points_text);
        TextView pointsLabelText = (TextView) rootView.findViewById(R.id.product_points_label_text);
        TextView validDateText = (TextView) rootView.findViewById(R.id.product_valid_date_text);
        TextView termsText = (TextView) rootView.findViewById(R.id.product_terms_text);

        // A product is shown with its remote image and labelled "Redeem Product" in analytics; every
        // other type gets the cash thumbnail.
        if (redeemItem.getRedeemType() == RedeemItem.REDEEM_TYPE_PRODUCT) {
            // The signature string is the current time divided into whole hours (milliseconds /
            // 3,600,000), so Glide's cache key changes once an hour; two opens within the same
            // hour reuse the cached image, and an open an hour later reloads it.
            Glide.with(getContext())
                    .load(redeemItem.getImageUrl())
                    .placeholder(R.drawable.placeholder_product)
                    .fitCenter()
                    .signature(new StringSignature(Long.toString(System.currentTimeMillis() / (1000 * 60 * 60))))
                    .into(productImage);
        } else {
            productImage.setImageResource(R.drawable.thumb_redeem_cash);
        }

        nameText.setText(redeemItem.getName());
        // Formats with the default locale's grouping; in an English locale, for example, 12500
        // shows as 12,500.
        pointsText.setText(String.format("%s", NumberFormat.getInstance().format(redeemItem.getRedeemPoints())));
        // The singular label is used only for exactly 1 point; 0 and every other value get the
        // plural.
        pointsLabelText.setText(redeemItem.getRedeemPoints() == 1 ? R.string.point : R.string.points);

        SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        // The pattern gives the day without a leading zero, a short month name in the default
        // locale and a four-digit year.
        validDateText.setText(String.format(getString(R.string.redeem_valid_unitl_date), df.format(redeemItem.getValidUntilDate())));

        termsText.setText(redeemItem.getTerms());

        // Terms are compared to an empty string, so getTerms must not return null; empty terms
        // hide the text view entirely.
        if (redeemItem.getTerms().equals("")) {
            termsText.setVisibility(View.GONE);
        }

        // set up button view group
        buttonRedeemView = (ViewGroup) rootView.findViewById(R.id.redeem_button_layout);
        availablePointsText = (TextView) rootView.findViewById(R.id.redeem_dialog_points_available_text);

        Button redeemButton = (Button) rootView.findViewById(R.id.redeem_dialog_redeem_button);
        redeemButton.setOnClickListener(this);

        Button cancelButton = (Button) rootView.findViewById(R.id.redeem_dialog_cancel_button);
        cancelButton.setOnClickListener(this);

        // set up progress view group
        progressView = (ViewGroup) rootView.findViewById(R.id.redeem_dialog_progress_layout);
        progressMessageText = (TextView) rootView.findViewById(R.id.redeem_dialog_progress_message_text);

        // set up status view group
        statusView = (ViewGroup) rootView.findViewById(R.id.redeem_dialog_status_layout);
        statusMessageText = (TextView) rootView.findViewById(R.id.redeem_dialog_status_message_text);
        statusActionButton = (Button) rootView.findViewById(R.id.redeem_dialog_status_action_button);
        mSavePassword = (CheckBox) rootView.findViewById(R.id.checkBox_save_password);

        // Layout Address
        mLayoutAddress = (LinearLayout) rootView.findViewById(R.id.redeem_dialog_address_layout);
        mTextAddress = (TextView) rootView.findViewById(R.id.redeem_dialog_txt_address);
        mErrorAddress = (TextView) rootView.findViewById(R.id.redeem_dialog_error_address);

        ImageView mIconAddressEdit = (ImageView) rootView.findViewById(R.id.icon_edit_address);
        mIconAddressEdit.setOnClickListener(this);

        // Until checkBalancePoints answers, the dialog shows only the preparing progress view, so
        // the redeem button cannot be pressed early.
        setCancelable(true);
        showProgressView(R.string.redeem_preparing);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // check the balance points
        checkBalancePoints();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning from AddressActivity shows the address just saved in
        // auth; non-postal items hide the address block.
        if (redeemItem.isDeliveryPostal()) {
            onUpdateAddress();
        } else {
            mLayoutAddress.setVisibility(View.GONE);
        }

        AnalyticsHelper.instance(application).trackContentView(redeemItem.getName(),
                redeemItem.getRedeemType() == RedeemItem.REDEEM_TYPE_PRODUCT ? "Redeem Product" : "Redeem Cash",
                Integer.toString(redeemItem.getId()));
        AnalyticsHelper.instance(application).gaTrackScreen(SCREEN_NAME);
    }


    private void onUpdateAddress() {

        // An empty address shows only the user's name plus the error text; the redeem button
        // checks the same condition and blocks postal items until an address exists.
        if (!auth.getAddressOfUser().equals("")) {
            // Name, street, district and province, then postcode on separate lines; redeemItem
            // sends the same fields plus a phone number.
            String addressText = String.format("%s \n%s \n%s %s, %s", auth.getNameOfUser(), auth.getAddressOfUser(),
                    auth.getDistrictOfUser(), auth.getProvinceOfUser(), auth.getPostcodeOfUser());

            mErrorAddress.setVisibility(View.GONE);
            mTextAddress.setText(addressText);
        } else {
            mTextAddress.setText(auth.getUser().getName());
            mErrorAddress.setVisibility(View.VISIBLE);
            mErrorAddress.setText(getString(R.string.dialog_error_customer_address));
        }
    }

    /**
     * Resolves the string resources and delegates to the String overload.
     */
    protected void showRedeemStatusView(@DrawableRes int icon, @StringRes int message, @StringRes int actionLabel, final View.OnClickListener actionListener, final boolean isViewReceipt) {
        showRedeemStatusView(icon, context.getString(message), context.getString(actionLabel), actionListener, isViewReceipt);
    }

    /**
     * Posts to the UI thread because it is called from network callbacks; it hides the other two
     * groups and shows only the status group.
     */
    protected void showRedeemStatusView(@DrawableRes final int icon, final String message, final String actionLabel, final View.OnClickListener actionListener, final boolean isViewReceipt) {
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                buttonRedeemView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);

                // For Save Password
                if (!auth.isHaveSavePassword()) {

                    // The save-password checkbox appears only when auth has no saved password and
                    // the caller passes isViewReceipt true, i.e. after a successful redeem on the
                    // non-fingerprint path.
                    if (isViewReceipt) {
                        mSavePassword.setVisibility(View.VISIBLE);
                    } else {
                        mSavePassword.setVisibility(View.GONE);
                    }
                } else {
                    mSavePassword.setVisibility(View.GONE);
                }

                statusMessageText.setText(message);
                statusMessageText.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);

                statusActionButton.setText(actionLabel);
                // Replaces any listener set by an earlier status, so the button always runs the
                // latest action.
                statusActionButton.setOnClickListener(actionListener);
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Dispatches the three clickable views wired in onCreateView: cancel, redeem and
        // edit-address.
        switch (v.getId()) {

            case R.id.redeem_dialog_cancel_button:
                dismiss();
                break;

            case R.id.redeem_dialog_redeem_button:

                // Postal items need a non-empty stored address before any authentication starts;
                // otherwise only a warning is shown and the flow stops there.
                if (redeemItem.isDeliveryPostal()) {

                    if (!auth.getAddressOfUser().equals("")) {
                        onClickRedeemItem();
                    } else {
                        buildDialogWarningAddress();
                    }

                } else {
                    onClickRedeemItem();
                }

                break;

            case R.id.icon_edit_address:
                goToEditAddress();

                break;
        }
    }

    private void onClickRedeemItem() {

        // Picks the authentication path: fingerprint when enabled, then a saved password,
        // otherwise the typed-password dialog.
        if (auth.isHaveTouchId()) {
            doOnTouchId();
        } else {

            if (auth.isHaveSavePassword()) {
                // A saved password goes through the same empty, correctness and terms checks as a
                // typed one.
                onCheckPasswordClick(auth.getUserPasswordRedeemItem());
            } else {
                showGetPasswordDialog();
            }
        }
    }


    private void goToEditAddress() {
        Intent intent = new Intent(context, AddressActivity.class);
        // The address edited there is not returned as a result; onResume re-reads it from auth
        // when this dialog shows again.
        startActivity(intent);
    }

    public void createKey() {
        // Generate a key in the Android key store that requires user authentication
        try {
            // Loading with a null parameter opens the AndroidKeyStore provider without a password.
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            mKeyStore.load(null);

            // Below API 23 no key is generated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

                // The key serves encryption and decryption with AES/CBC/PKCS7 and requires user
                // authentication, so the cipher built on it is usable only once a fingerprint scan
                // succeeds through the CryptoObject.
                keyGenerator.init(new KeyGenParameterSpec.Builder(
                        KEY_NAME,
                        KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
                keyGenerator.generateKey();
            }
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | KeyStoreException
                | CertificateException
                | NoSuchProviderException
                | IOException e) {
            // Checked failures are wrapped in a RuntimeException, which passes out of initCipher
            // because its catch clause lists only checked exceptions.
            throw new RuntimeException(e);
        }
    }

    private boolean initCipher() {
        // The key is created only when no key store is held yet, i.e. on the first fingerprint
        // attempt for this fragment instance; later attempts reuse the same alias.
        if (mKeyStore == null) {
            createKey();
        }

        try {
            mKeyStore.load(null);
            // The key is fetched by alias with no password, as AndroidKeyStore keys have none.
            SecretKey key = (SecretKey) mKeyStore.getKey(KEY_NAME, null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mCipher = Cipher.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES + "/"
                                + KeyProperties.BLOCK_MODE_CBC + "/"
                                + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            }
            // Any listed exception makes initCipher return false, and doOnTouchId then falls back
            // to the password dialog.
            mCipher.init(Cipher.ENCRYPT_MODE, key);

        } catch (IOException | NoSuchAlgorithmException
                | NoSuchPaddingException | CertificateException
                | KeyStoreException | UnrecoverableKeyException
                | InvalidKeyException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private void doOnTouchId() {

        // A cipher that cannot be initialised skips the fingerprint UI and goes straight to the
        // password dialog.
        if (initCipher()) {

            FingerprintManagerCompat mFingerprintManager
                    = FingerprintManagerCompat.from(context);

            FingerprintUiHelper.FingerprintUiHelperBuilder mFingerprintUiHelperBuilder
                    = new FingerprintUiHelper.FingerprintUiHelperBuilder(mFingerprintManager);

            dialogForTouchId = new Dialog(context);
            dialogForTouchId.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogForTouchId.setContentView(R.layout.dialog_fingerprint_content);
            // The helper drives the icon and status text inside the fingerprint dialog and reports
            // back through the callback below.
            mFingerprintUiHelper = mFingerprintUiHelperBuilder.build(
                    (ImageView) dialogForTouchId.findViewById(R.id.fingerprint_icon),
                    (TextView) dialogForTouchId.findViewById(R.id.fingerprint_status), new FingerprintUiHelper.Callback() {

                        @Override
                        public void onAuthenticated() {
                            // Fingerprint accepted, continue with the saved password
                            dialogForTouchId.dismiss();
                            // A recognised fingerprint only replaces typing: the stored password
                            // still goes through onCheckPasswordClick, so wrong-password and terms
                            // checks still apply.
                            onCheckPasswordClick(auth.getUserPasswordRedeemItem());
                            mFingerprintUiHelper.stopListening();
                        }

                        @Override
                        public void onError() {
                            // On error only listening stops; the fingerprint dialog stays open so
                            // the user can cancel or switch to the password.
                            mFingerprintUiHelper.stopListening();

                        }
                    });

            Button btnCancel = (Button) dialogForTouchId.findViewById(R.id.fp_btn_cancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mFingerprintUiHelper.stopListening();
                    dialogForTouchId.dismiss();
                }
            });

            Button btnUsePassword = (Button) dialogForTouchId.findViewById(R.id.fp_btn_use_password);
            btnUsePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mFingerprintUiHelper.stopListening();
                    dialogForTouchId.dismiss();
                    showGetPasswordDialog();
                }
            });

            // Reset on each attempt; below API 23 it stays false, so older devices always get the
            // password dialog.
            isFingerprintPermissionGranted = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isFingerprintPermissionGranted = ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
            }

            // Needs sensor hardware and at least one enrolled fingerprint.
            isFingerprintAvailable = mFingerprintManager.isHardwareDetected() && mFingerprintManager.hasEnrolledFingerprints();

            if (isFingerprintPermissionGranted && isFingerprintAvailable) {

                mStageFingerprint = true;
                // The dialog is shown before listening starts, so the helper's status text is
                // visible from the first scan.
                dialogForTouchId.show();

                // Set up the crypto object.
                mFingerprintUiHelper.startListening(new FingerprintManagerCompat.CryptoObject(mCipher));
            } else {

                // Without permission or enrolled fingerprints, the built dialog is dismissed
                // unshown and the user types the password instead.
                dialogForTouchId.dismiss();
                showGetPasswordDialog();
            }
        } else {
            showGetPasswordDialog();
        }
    }


    private void showGetPasswordDialog() {

        // set up dialog
        dialogPassword = new Dialog(context);
        dialogPassword.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPassword.setContentView(R.layout.dialog_password_redeem);

        // set up password input
        passwordInput = (EditText) dialogPassword.findViewById(R.id.redeem_dialog_password_input);
        errorMessageText = (TextView) dialogPassword.findViewById(R.id.redeem_dialog_error_message_text);

        Button applyButton = (Button) dialogPassword.findViewById(R.id.password_apply_button);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = passwordInput.getText().toString();
                // Apply does not close the dialog; a failing check leaves it open with an error,
                // and only redeemItem dismisses it.
                onCheckPasswordClick(password);
            }
        });

        Button cancelButton = (Button) dialogPassword.findViewById(R.id.password_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPassword.dismiss();
            }
        });

        dialogPassword.show();
    }

    @Override
    public void onPositiveClick() {
        auth.setAgreedTerms(true);
        redeemItem();
    }

    @Override
    public void onNegativeClick() {

    }

    private void buildDialogWarningAddress() {

        // Only informs the user; reaching AddressActivity is left to the edit-address icon.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.txt_warning));
        builder.setMessage(getString(R.string.dialog_error_customer_address));
        builder.setPositiveButton(
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Hides the button and status groups and shows the spinner with the given message on the UI
     * thread.
     */
    private void showProgressView(@StringRes final int message) {
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                buttonRedeemView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                statusView.setVisibility(View.GONE);
                progressMessageText.setText(message);
            }
        });
    }

    /**
     * Shows the redeem and cancel buttons and the current balance, which was refreshed by
     * checkBalancePoints just before.
     */
    private void showEnterPasswordView() {
        ((Activity) context).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                buttonRedeemView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
                availablePointsText.setText(String.format(context.getString(R.string.available_balance_points),
                        NumberFormat.getInstance().format(auth.getUser().getT1cBalancePoints())));
            }
        });
    }

    private void onCheckPasswordClick(String password) {

        // Checks run in order: empty password, then a wrong password, then terms not yet agreed.
        // Only a password that passes all of them reaches redeemItem. A saved password comes here
        // with no password dialog showing, so an empty one opens the dialog to show its error.
        if (password.equals("")) {
            if (dialogPassword == null || !dialogPassword.isShowing()) {
                showGetPasswordDialog();
            }
            errorMessageText.setVisibility(View.VISIBLE);
            errorMessageText.setText(R.string.please_enter_your_password);
        } else {
            // A wrong password keeps the password dialog open with the error shown and does not
            // reach terms or redeem.
            if (!auth.checkT1CPassword(password)) {
                errorMessageText.setVisibility(View.VISIBLE);
                errorMessageText.setText(R.string.incorrect_password);
            } else {
                if (!auth.isAgreedTerms()) {
                    showTermsAndConditions();
                } else {
                    redeemItem();
                }
            }
        }
    }

    private void checkBalancePoints() {
        // The success callback takes no data; it reads the refreshed balance back from the user
        // held by APIAuthentication.
        APIManager.getInstance(getContext()).getT1CPoints(new VolleyResponseCallback() {

            @Override
            public void success() {
                try {
                    User user = APIAuthentication.getInstance(getContext()).getUser();
                    int currentBalancePoints = user.getT1cBalancePoints();

                    // show the redeem actions if the customer has enough points
                    if (currentBalancePoints >= redeemItem.getRedeemPoints()) {
                        showEnterPasswordView();
                    } else {
                        // show negative status
                        showRedeemStatusView(R.drawable.ic_error,
                                String.format(context.getString(R.string.redeem_balance_points_has_not_enough), NumberFormat.getInstance().format(currentBalancePoints)),
                                context.getString(R.string.come_back_later), closeButtonClickListener, false);
                    }
                } catch (IllegalStateException ex) {
                    // If the lookup throws IllegalStateException the dialog just closes.
                    ex.printStackTrace();
                    dismiss();

                }
            }

            @Override
            public void failure(VolleyError error) {

                // An auth error only logs out, with no view change; any other error becomes a
                // readable message in the status view.
                if (VolleyErrorHelper.isAuthError(error)) {
                    auth.logout();
                } else {
                    ReadableError err = VolleyErrorHelper.getReadableError(error);

                    // show warning and stop rendering
                    showRedeemStatusView(R.drawable.ic_error, err.getMessage(),
                            R.string.come_back_later, closeButtonClickListener, false);
                }
            }
        });
    }

    private void showTermsAndConditions() {
        TermsAndConditionsDialog dialog = TermsAndConditionsDialog.getInstance(true);
        // The target fragment is what lets the terms dialog call back onPositiveClick or
        // onNegativeClick here.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), "dialog");
    }

    private void redeemItem() {
        // hide password dialog
        if (dialogPassword != null) {
            dialogPassword.dismiss();
        }

        // show loading progress
        showProgressView(R.string.redeem_redeeming);

        // get customer address
        String address = "";
        // Non-postal items send an empty address; postal ones add the phone number, which the
        // on-screen address leaves out.
        if (redeemItem.isDeliveryPostal()) {

            // get users address
            address = String.format("%s \n%s \n%s %s, %s\n%s", auth.getNameOfUser(), auth.getAddressOfUser(),
                    auth.getDistrictOfUser(), auth.getProvinceOfUser(), auth.getPostcodeOfUser(), auth.getPhoneNumberOfUser());
        }

        try {
            // redeem this item
            User user = APIAuthentication.getInstance(getContext()).getUser();
            // Sends the item id, the balance held locally and the address; the result is a
            // RedeemReceipt.
            APIManager.getInstance(getContext()).postRedeemItem(redeemItem.getId(), user.getT1cBalancePoints(), address, new VolleyResultResponseCallback<RedeemReceipt>() {

                @Override
                public void success(final RedeemReceipt response) {
                    // This reads the checkbox's visibility before showRedeemStatusView below sets
                    // it, so it reflects the layout or an earlier status; the listener only
                    // records the choice in statusSavePassword.
                    if (mSavePassword.getVisibility() == View.VISIBLE) {
                        mSavePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                statusSavePassword = isChecked;
                            }
                        });
                    }

                    // show status and actions if redeem was completed
                    View.OnClickListener buttonClickListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Success is tracked when the receipt button is tapped, not when the
                            // server answers.
                            AnalyticsHelper.instance(application).trackRedeemSuccess(true, redeemItem);

                            // go to redeem receipt of this item
                            Intent intent = new Intent(getContext(), RedeemReceiptActivity.class);
                            // The receipt screen receives only the reference code, under this
                            // extra key.
                            intent.putExtra("receipt_reference_code", response.getReferenceCode());

                            // dismiss dialog
                            dismiss();
                            getContext().startActivity(intent);

                            Log.wtf("Status save", String.valueOf(statusSavePassword));

                            // The save-password choice is applied only if the checkbox is still
                            // visible at tap time, so the fingerprint and saved-password paths
                            // never change it.
                            if (mSavePassword.getVisibility() == View.VISIBLE) {
                                auth.setSavePassword(statusSavePassword);
                            }
                        }
                    };

                    // if complete redeem item using PIN
                    if (!mStageFingerprint) {
                        showRedeemStatusView(R.drawable.ic_complete, R.string.redeem_complete,
                                R.string.view_receipt, buttonClickListener, true);
                    } else {
                        showRedeemStatusView(R.drawable.ic_complete, R.string.redeem_complete,
                                R.string.view_receipt, buttonClickListener, false);
                    }
                }

                @Override
                public void failure(VolleyError error) {
                    error.printStackTrace();
                    // Failure is tracked for every error, auth errors included.
                    AnalyticsHelper.instance(application).trackRedeemSuccess(false, redeemItem);

                    // As in checkBalancePoints, an auth error logs out with no status shown, and
                    // other errors show a readable message.
                    if (VolleyErrorHelper.isAuthError(error)) {
                        auth.logout();
                    } else {
                        ReadableError err = VolleyErrorHelper.getReadableError(error);

                        // show error
                        showRedeemStatusView(R.drawable.ic_error, err.getMessage(), R.string.come_back_later, closeButtonClickListener, false);
                    }
                }
            });
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            // An IllegalStateException while starting the request closes the dialog without a
            // status.
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Passes the dismiss on to a parent fragment that implements OnDismissListener, so it can
        // react when the redeem dialog closes.
        Fragment fragment = getParentFragment();
        if (fragment instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) fragment).onDismiss(dialog);
        }

        // Stop listening for fingerprints.
        if (mFingerprintUiHelper != null) {
            // Stops the fingerprint sensor if the dialog closes while a scan is still running.
            mFingerprintUiHelper.stopListening();
        }
    }
}
