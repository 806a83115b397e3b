package th.co.wellatix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;

import th.co.wellatix.WellaTixApplication;
import th.co.wellatix.R;
import th.co.wellatix.dialog.DialogHelper;
import th.co.wellatix.helper.AnalyticsHelper;
import th.co.wellatix.manager.webservice.APIManager;
import th.co.wellatix.manager.webservice.helper.ReadableError;
import th.co.wellatix.manager.webservice.helper.VolleyErrorHelper;
import th.co.wellatix.model.User;

/**
 * Signs in with email and password, then loads the user before closing. It can also send the user
 * to another app to sign up.
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = SignInActivity.class.getSimpleName();
	private static final String SCREEN_NAME = "Login";

	private EditText mLoginEmailEdit;
	private EditText mLoginPasswordEdit;

	private Context mContext;
	private Activity mActivity;

	private ProgressDialog mProgress;
	private FragmentManager mFragmentManager;

	private WellaTixApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);

		application = (WellaTixApplication) getApplication();

		mContext = getApplicationContext();

		mLoginEmailEdit = (EditText) findViewById(R.id.edit_login_email);
		mLoginPasswordEdit = (EditText) findViewById(R.id.edit_login_password);
		mLoginPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// Done on the password keyboard submits just like the enter button. Returning
				// false leaves default IME handling in place.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					regularLogin();
				}
				return false;
			}
		});
		Button loginButton = (Button) findViewById(R.id.btn_enter);
		loginButton.setOnClickListener(this);

		Button noRegisterButton = (Button) findViewById(R.id.btn_no_register);
		noRegisterButton.setOnClickListener(this);

		TextView btnForgetPassword = (TextView) findViewById(R.id.btn_forget_password);
		btnForgetPassword.setOnClickListener(this);

		mActivity = this;
		mFragmentManager = getSupportFragmentManager();
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsHelper.instance(application).gaTrackScreen(SCREEN_NAME);
	}

	/**
	 * Login with T1C email
	 */
	private void regularLogin() {
		String username = mLoginEmailEdit.getText().toString();
		String password = mLoginPasswordEdit.getText().toString();
		// Both fields must be non-empty. Text is not trimmed, so spaces alone pass this check.
		if (!username.equals("") && !password.equals("")) {
			// The progress dialog stays up across both requests and is dismissed on every callback
			// path.
			mProgress = ProgressDialog.show(mActivity, null, getString(R.string.logging_in));
			APIManager apiManager = APIManager.getInstance(this);
			apiManager.postLoginWithT1CAccount(mLoginEmailEdit.getText().toString(), mLoginPasswordEdit.getText().toString(), new APIManager.AuthRequestCallback() {
				@Override
				public void onAuthResponseCallback(String token, int userId) {
					AnalyticsHelper.instance(application).trackLoginWithUser(userId);
					// A token alone does not close the screen. The user profile must also load.
					getCustomerInfo();
				}

				@Override
				public void onErrorAuthResponseCallback(VolleyError volleyError) {
					AnalyticsHelper.instance(application).trackLoginFailure();
					mProgress.dismiss();
					ReadableError error = VolleyErrorHelper.getReadableError(volleyError);
					DialogHelper.showErrorDialog(mFragmentManager, error);
				}
			});
		} else {
			DialogHelper.showErrorDialog(mFragmentManager, R.string.error_login_title, R.string.error_login_username_or_password_is_null);
		}
	}

	private void getCustomerInfo() {
		APIManager apiManager = APIManager.getInstance(this);
		apiManager.getMe(new APIManager.UserRequestCallback() {
			@Override
			public void onUserResponseCallback(User user) {
				mProgress.dismiss();
				// Closing returns to whichever screen started sign-in.
				finish();
			}

			@Override
			public void onErrorUserResponseCallback(VolleyError volleyError) {
				mProgress.dismiss();
				ReadableError error = VolleyErrorHelper.getReadableError(volleyError);
				DialogHelper.showErrorDialog(mFragmentManager, error);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_forget_password:
			goToReSetPassword();
			break;
		case R.id.btn_enter:
			regularLogin();
			break;
		case R.id.btn_no_register:
			AnalyticsHelper.instance(application).trackRegistrationStarted();
			showInformationDialog(R.string.sign_up_to_the1card_app);
			break;
		}
	}

	/**
	 * "Forget password" method
	 */
	private void goToReSetPassword() {
		Intent intent = new Intent(SignInActivity.this, ForgetPasswordActivity.class);
		startActivity(intent);
	}

	private void showInformationDialog(@StringRes int messageRes) {
		AlertDialog.Builder signUpDialog = new AlertDialog.Builder(this);

		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_sign_up_info, null, false);

		TextView contentText = (TextView) contentView.findViewById(R.id.dialog_sign_up_info_message_text);
		contentText.setText(messageRes);
		signUpDialog.setView(contentView);

		signUpDialog.setNegativeButton(R.string.cancel, null);

		signUpDialog.setPositiveButton(R.string.get_t1c_app, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				try {
					// getLaunchIntentForPackage returns null when the app is missing.
					// startActivity then throws NullPointerException, which routes to the store
					// page.
					Intent actionIntent = getPackageManager().getLaunchIntentForPackage("com.The1Card");
					startActivity(actionIntent);
				} catch (NullPointerException | ActivityNotFoundException ex) {
					Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.The1Card"));
					startActivity(in);
				}
			}
		});
		signUpDialog.show();
	}
}
