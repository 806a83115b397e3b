/*
 * Shows the rewards screen: a campaign graphic chosen by language and screen size, the signed-in
 * member's name, join month and point balance, and three buttons that earn points by checking in,
 * by passing a Wi-Fi network check, or by sharing through a separate share screen.
 * onActivityCreated starts the graphic load, shows any cached user from APIAuthentication, builds
 * the Google API client and fetches the current and previous campaigns; onResume then refreshes
 * the user from the server. The client connects in onStart and disconnects in onStop, and its
 * onConnected callback stores the last network-provider location that the check-in and Wi-Fi flows
 * need. Each earning action opens the sign-in screen instead when the user is not authenticated,
 * and a successful check-in or Wi-Fi award re-reads the profile so the balance updates. The
 * options menu opens a bottom sheet whose item ids lead to settings, the tutorial, the terms or
 * logout, and the tutorial pager is hidden on pause.
 */
package th.co.wellatix.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.cocosw.bottomsheet.BottomSheet;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import me.cafecode.lib.dotindicatorlib.DotIndicator;
import me.cafecode.lib.lollipopdialoglib.LollipopDialogFragment;

import th.co.wellatix.WellaTixApplication;
import th.co.wellatix.R;
import th.co.wellatix.activity.FacebookShareWithFriendsActivity;
import th.co.wellatix.activity.SettingActivity;
import th.co.wellatix.activity.SignInActivity;
import th.co.wellatix.manager.webservice.APIAuthentication;
import th.co.wellatix.manager.webservice.APIManager;
import th.co.wellatix.manager.wifi3bb.API3BBManager;
import th.co.wellatix.model.RewardCampaign;
import th.co.wellatix.model.Store;
import th.co.wellatix.model.User;
import th.co.wellatix.view.TutorialViewPagerAdapter;

/**
 * Acts as its own click, touch, Google API connection and connection-failure listener; onClick
 * dispatches the three earn buttons by view id, and onTouch only tints them while pressed.
 */
public class RewardsFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private final static String TAG = "RewardsFragment";

    private ImageView mRewardImage;
    private CircleImageView mProfileImage;
    private TextView mNameText, mMemberText, mTicketsText;
    private ProgressBar mBackgroundLoadingProgress;
    /**
     * Set once the first graphic load comes back without a bitmap and never cleared, so each
     * fragment instance retries the graphic at most once.
     */
    private boolean mBackgroundRetried;

    private TextView mCheckInPointText, mConnectWifiPointText, mSharePointText;
    private ImageButton mCheckInButton, mConnectWifiButton, mShareButton;

    /**
     * Facebook session lifecycle helper; onCreate, onResume, onPause, onDestroy and
     * onSaveInstanceState forward to it.
     */
    private UiLifecycleHelper mUiHelper;
    /**
     * The Wi-Fi flow's callbacks read this field, so they dismiss whichever dialog was stored in
     * it last; getUserProfile keeps its own reference to the dialog it shows.
     */
    private ProgressDialog progressDialog;

    /**
     * Set in onAttach and cleared in onDetach; updateProfileUI and the graphic retry test it for
     * null to tell whether the fragment is still attached.
     */
    private Activity mActivity;
    /**
     * Last known user: first the cached one from APIAuthentication, then each getMe response. Null
     * means no profile yet, which makes getUserProfile show a blocking dialog.
     */
    private User mMe;
    private APIAuthentication mAuth;

    private ViewPager mTutorialPager;
    private DotIndicator mIndicator;

    private Button mSignInButton;
    /**
     * Filled asynchronously by getRewardCampaign and null until then; currentCampaign supplies the
     * point labels and the share extra, previousCampaign the past winners.
     */
    private RewardCampaign currentCampaign, previousCampaign;

    // google api client
    private GoogleApiClient googleApiClient;

    /**
     * Last network-provider fix read in onConnected; null until then or when the platform has
     * none, and both the check-in and Wi-Fi flows refuse to run while it is null.
     */
    private Location mCurrentLocation;

    // GA Tracker
    private Tracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is already set here because onAttach runs before onCreate; null is passed as
        // the session status callback.
        mUiHelper = new UiLifecycleHelper(mActivity, null);
        mUiHelper.onCreate(savedInstanceState);

        // Init Google Analytics
        tracker = ((WellaTixApplication) getActivity().getApplication()).getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_rewards, container, false);

        mRewardImage = (ImageView) rootView.findViewById(R.id.image_reward);
        mProfileImage = (CircleImageView) rootView.findViewById(R.id.image_profile);
        mNameText = (TextView) rootView.findViewById(R.id.text_name);
        mMemberText = (TextView) rootView.findViewById(R.id.text_member);
        mTicketsText = (TextView) rootView.findViewById(R.id.text_tickets);
        mBackgroundLoadingProgress = (ProgressBar) rootView.findViewById(R.id.progress_load_background);

        mTutorialPager = (ViewPager) rootView.findViewById(R.id.pager_help);
        mIndicator = (DotIndicator) rootView.findViewById(R.id.indicator);

        mCheckInPointText = (TextView) rootView.findViewById(R.id.check_in_point_text);
        mConnectWifiPointText = (TextView) rootView.findViewById(R.id.connect_wifi_point_text);
        mSharePointText = (TextView) rootView.findViewById(R.id.share_point_text);
        mCheckInButton = (ImageButton) rootView.findViewById(R.id.button_checkin);
        // Each earn button gets both listeners: onTouch only tints it and returns false, so
        // onClick still fires and dispatches by view id.
        mCheckInButton.setOnClickListener(this);
        mCheckInButton.setOnTouchListener(this);
        mConnectWifiButton = (ImageButton) rootView.findViewById(R.id.button_connect_wifi);
        mConnectWifiButton.setOnClickListener(this);
        mConnectWifiButton.setOnTouchListener(this);
        mShareButton = (ImageButton) rootView.findViewById(R.id.button_shared);
        mShareButton.setOnClickListener(this);
        mShareButton.setOnTouchListener(this);

        mSignInButton = (Button) rootView.findViewById(R.id.button_sign_in);
        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signing in always passes through the terms dialog first; agreeing there opens
                // SignInActivity.
                showTermsAndConditions();
            }
        });
        // Gives the field an unshown dialog before either getUserProfile or the Wi-Fi flow
        // replaces it with a shown one.
        progressDialog = new ProgressDialog(mActivity);

        // setHasOptionsMenu
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Get background image for campaign
        loadBackground();
        // Obtained after loadBackground but before the profile work, since updateProfileUI, and
        // getUserProfile in the later onResume, both read mAuth.
        mAuth = APIAuthentication.getInstance(mActivity);
        // get user values
        mMe = mAuth.getUser();
        // Shows the cached user at once; getUserProfile in onResume later replaces it with the
        // server copy.
        if (mMe != null) {
            updateProfileUI();
        }
        // get google api client
        googleApiClient = new GoogleApiClient.Builder(getContext())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Get campaign data
        getRewardCampaign();
    }

    private void getRewardCampaign() {
        // The current and previous campaigns are fetched independently. Either one failing shows
        // its own error dialog under the same "dialog" tag, unless the fragment has left by then.
        APIManager.getInstance(getContext()).requestCurrentRewardCampaign(new APIManager.RewardCampaignCallback() {
            @Override
            public void success(RewardCampaign campaign) {
                // Point labels carry a leading plus, so a campaign worth 10 check-in points shows
                // "+10".
                currentCampaign = campaign;
                mCheckInPointText.setText(String.format("+%d", currentCampaign.getCheckInPoints()));
                mConnectWifiPointText.setText(String.format("+%d", currentCampaign.getWifiPoints()));
                mSharePointText.setText(String.format("+%d", currentCampaign.getSharePoints()));
            }

            @Override
            public void failure(VolleyError error) {
                // isAdded guards getString and getFragmentManager, which need an attached fragment
                // when a response arrives late.
                if (isAdded())
                    LollipopDialogFragment.errorDialog(getString(R.string.problem), error.getLocalizedMessage())
                            .show(getFragmentManager(), "dialog");
            }
        });
        APIManager.getInstance(getContext()).requestPreviousRewardCampaign(new APIManager.RewardCampaignCallback() {
            @Override
            public void success(RewardCampaign campaign) {
                // Only stored; showPastWinners reads it later.
                previousCampaign = campaign;
            }

            @Override
            public void failure(VolleyError error) {
                if (isAdded())
                    LollipopDialogFragment.errorDialog(getString(R.string.problem), error.getLocalizedMessage())
                            .show(getFragmentManager(), "dialog");
            }
        });
    }

    /**
     * Builds the graphic URL from the device language and screen size and loads it into
     * mRewardImage behind a spinner. Its callback may call it once more when no bitmap arrives, so
     * it must stay valid to run again while attached.
     */
    private void loadBackground() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        String language;
        // Only Thai gets its own graphic; every other default language falls back to English.
        if (Locale.getDefault().getLanguage().equals("th")) {
            language = "th";
        } else {
            language = "en";
        }
        String size;
        // screenLayout masked with SCREENLAYOUT_SIZE_MASK gives the size class: small gives
        // "small", normal "default", large "large", xlarge "extralarge", and an undefined size
        // also "default". For example a normal phone set to Thai asks for size=default with
        // lng=th.
        if ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            size = "small";
        } else if ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            size = "default";
        } else if ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            size = "large";
        } else if ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            size = "extralarge";
        } else {
            size = "default";
        }

        // The query carries the size and lng values chosen above.
        String imgUrl = "https://rewards-api.example/api/v1/rewards/graphic?size=" + size + "&lng=" + language;
        // The spinner stays up until the callback either gets a bitmap or gives up after the one
        // retry.
        mBackgroundLoadingProgress.setVisibility(View.VISIBLE);

        // 1000L * 60 * 60 = 3,600,000 ms, one hour, is passed as the cache duration, so a graphic
        // fetched within the last hour can come from the cache; the transparent system drawable
        // shows while loading.
        UrlImageViewHelper.setUrlDrawable(mRewardImage,
                imgUrl, android.R.drawable.screen_background_light_transparent, 1000L * 60 * 60,
                new UrlImageViewCallback() {
                    @Override
                    public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                        // A null bitmap means nothing usable arrived. The whole request, including
                        // the size and language choice, is issued again once while the fragment is
                        // attached; after that the progress bar is hidden.
                        if (loadedBitmap != null) {
                            mBackgroundLoadingProgress.setVisibility(View.GONE);
                            mRewardImage.setImageBitmap(loadedBitmap);
                            // The bitmap fades in from alpha 0 to 1 over 500 ms.
                            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(mRewardImage, "alpha", 0f, 1f);
                            fadeIn.setDuration(500);
                            fadeIn.start();
                        } else if (mActivity != null && !mBackgroundRetried) {
                            // try again
                            mBackgroundRetried = true;
                            // The retry needs mActivity to be non-null because loadBackground
                            // starts with mActivity.getWindowManager().
                            loadBackground();
                        } else {
                            // Second empty result, or the fragment is detached: the placeholder
                            // stays and the spinner stops.
                            mBackgroundLoadingProgress.setVisibility(View.GONE);
                        }
                    }
                });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity; this field feeds the dialogs, intents
        // and runOnUiThread calls below.
        mActivity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks arriving after this see null and skip their UI work wherever they check it.
        mActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mUiHelper.onResume();
        // Re-reads the user on every resume, so coming back from SignInActivity or SettingActivity
        // shows the current sign-in state and balance.
        getUserProfile();
        // Send screen to GA
        tracker.setScreenName("Rewards");
        // The screen name is set before sending, so this screen-view hit is recorded under
        // "Rewards".
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        super.onPause();
        mUiHelper.onPause();
        // The tutorial overlay is closed whenever the fragment pauses, so it does not stay open
        // across a trip away.
        hideTutorial();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting here, after onActivityCreated built the client, leads to onConnected, which
        // reads the location.
        googleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with connect in onStart; no new fix is read while stopped, but mCurrentLocation
        // keeps its last value.
        googleApiClient.disconnect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the Facebook helper save its session state alongside the fragment's own state.
        mUiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check covers calls made before onCreateView has run, when the pager is not yet
        // bound.
        if (!isVisibleToUser && mTutorialPager != null) {
            mTutorialPager.setVisibility(View.GONE);
        }
    }

    private void updateProfileUI() {
        // Skipped when detached, since getString and Glide.with need the activity.
        if (mActivity != null) {
            // Both must hold: an authenticated session without a loaded user still gets the
            // signed-out layout.
            if (mAuth.isAuthenticated() && mMe != null) {
                mSignInButton.setVisibility(View.GONE);
                mNameText.setVisibility(View.VISIBLE);
                mNameText.setText(mMe.getName());
                mMemberText.setVisibility(View.VISIBLE);
                // The pattern gives a three-letter month and a four-digit year in the default
                // locale, which is inserted into the member_since string.
                SimpleDateFormat df = new SimpleDateFormat("MMM yyyy");
                mMemberText.setText(String.format(getString(R.string.member_since), df.format(mMe.getCreatedAt())));
                // The balance is shown as a plain integer, with no plus sign.
                mTicketsText.setText(String.format("%d", mMe.getCurrentPoints()));
                // The profile picture is requested at 200 by 200 from the public graph endpoint by
                // the user's Facebook id; the default drawable shows while it loads.
                String profileUrl = String.format("http://graph.facebook.com/%s/picture?height=200&width=200", mMe.getFacebookID());
                Glide.with(mActivity)
                        .load(profileUrl)
                        .placeholder(R.drawable.profile_default)
                        .into(mProfileImage);
            } else {
                // Signed-out layout: the sign-in button shows, name and member-since are hidden,
                // and the balance resets to 0.
                mSignInButton.setVisibility(View.VISIBLE);
                mNameText.setVisibility(View.GONE);
                mMemberText.setVisibility(View.GONE);
                mProfileImage.setImageResource(R.drawable.bg_profile_placeholder);
                mNameText.setText("");
                mTicketsText.setText("0");
            }
        }
    }

    /**
     * Sync user data
     */
    private void getUserProfile() {
        // Signed out: no request is made and the layout is left as it stands.
        if (mAuth.isAuthenticated()) {
            // A blocking dialog appears only on the first load; later refreshes, such as after a
            // check-in, run without one.
            if (mMe == null) {
                progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading));
            }
            // Only the dialog shown here is dismissed, never one that the Wi-Fi flow is holding.
            final ProgressDialog loadingDialog = mMe == null ? progressDialog : null;
            APIManager.getInstance(mActivity).getMe(new APIManager.UserRequestCallback() {
                @Override
                public void onUserResponseCallback(final User user) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // The response replaces any cached user before the layout is redrawn.
                    mMe = user;
                    updateProfileUI();
                }

                @Override
                public void onErrorUserResponseCallback(VolleyError error) {
                    // The blocking dialog, if shown, is dismissed. The message dialog appears for
                    // any error with a non-empty message.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Null or empty messages are dropped without a dialog. When the message equals
                    // error_login_expried, logout() also runs, ending both sessions and redrawing
                    // the profile.
                    if (error != null && error.getLocalizedMessage() != null && !error.getLocalizedMessage().equals("")) {
                        LollipopDialogFragment.errorDialog(getString(R.string.problem), error.getLocalizedMessage()).show(getFragmentManager(), "dialog");
                        if (error.getLocalizedMessage().equals(getString(R.string.error_login_expried)))
                            logout();
                    }
                }
            });
        }

    }

    /**
     * The terms page is a bundled asset chosen by language, Thai or English.
     */
    private void showTermsAndConditions() {
        String htmlPath;
        if (Locale.getDefault().getLanguage().equals("th")) {
            htmlPath = "file:///android_asset/terms-th.html";
        } else {
            htmlPath = "file:///android_asset/terms-en.html";
        }
        AlertDialog.Builder termsDialog = new AlertDialog.Builder(mActivity);
        termsDialog.setTitle(R.string.terms_confirmation_dialog_title);
        WebView termsView = new WebView(mActivity);
        termsView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A transparent background lets the dialog's own background show through.
        termsView.setBackgroundColor(Color.TRANSPARENT);
        termsView.loadUrl(htmlPath);
        termsDialog.setView(termsView);
        // Cancel only closes the dialog; the agree button opens sign-in.
        termsDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // NOP
            }
        });
        termsDialog.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showAuthenticationDialog();
            }
        });
        termsDialog.show();
    }

    private void showAuthenticationDialog() {
        // Starts SignInActivity directly; the sign-in screen itself lives in that activity.
        startActivity(new Intent(mActivity, SignInActivity.class));
    }

    private void showLogoutDialog() {
        // The strings are read through mActivity, so this must run while the fragment is attached.
        LollipopDialogFragment logoutDialog = LollipopDialogFragment.newInstance(
                mActivity.getString(R.string.logout),
                mActivity.getString(R.string.logout_message),
                mActivity.getString(R.string.cancel),
                mActivity.getString(R.string.logout));
        logoutDialog.setOnClick(new LollipopDialogFragment.OnClickListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {
                if (dialog != null)
                    dialog.dismiss();
            }

            @Override
            public void onPositiveClick(Dialog dialog) {
                logout();
            }
        });
        logoutDialog.show(getFragmentManager(), "dialog");
    }

    private void logout() {
        // The Facebook session is closed and its token cleared first, then the app's own
        // authentication, so both sign-ins end together before the layout is redrawn.
        if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
        mAuth.logout();
        updateProfileUI();
    }


    /**
     * If user click checkin button
     */
    private void checkInAtWellaTix() {
        // The checks run in order: sign-in first, then a location; only with both is the request
        // sent.
        if (mAuth.isAuthenticated()) {
            if (mCurrentLocation == null) {
                LollipopDialogFragment.errorDialog(getString(R.string.problem), getString(R.string.error_cannot_get_location))
                        .show(getFragmentManager(), "dialog");
            } else {
                // A local dialog, separate from the progressDialog field, so this flow and the
                // others cannot dismiss each other's dialogs.
                final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.checking_in));
                // The stored location is sent as a LatLng; on success the callback receives the
                // store and the points awarded.
                APIManager.getInstance(getContext()).requestPointsWithCheckIn(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()),
                        new APIManager.CheckInRequestCallback() {
                            @Override
                            public void success(Store store, int points) {
                                progressDialog.dismiss();
                                // The message is filled with the points and the store's English
                                // name.
                                LollipopDialogFragment.successDialog(getString(R.string.completed), String.format(getString(R.string.you_received_tickets_for_today_check_in), points, store.getNameEn()))
                                        .show(getFragmentManager(), "dialog");
                                // Re-reads the profile without a blocking dialog, because mMe is
                                // already set, so the new balance appears.
                                getUserProfile();
                            }

                            @Override
                            public void failure(VolleyError error) {
                                progressDialog.dismiss();
                                LollipopDialogFragment.errorDialog(getString(R.string.problem), error.getLocalizedMessage())
                                        .show(getFragmentManager(), "dialog");
                            }
                        });
            }
        } else {
            showAuthenticationDialog();
        }
    }

    /**
     * If user click connect to WiFi button
     */
    private void connectedToWifi() {
        // The checks run in order: sign-in first, then a location; only with both does the network
        // check start.
        if (mAuth.isAuthenticated()) {
            if (mCurrentLocation == null) {
                LollipopDialogFragment.errorDialog(getString(R.string.problem), getString(R.string.error_cannot_get_location))
                        .show(getFragmentManager(), "dialog");
            } else {
                // Two stages share the progressDialog field: first a network check through
                // API3BBManager, then, only when the network is valid, the points request.
                progressDialog = ProgressDialog.show(mActivity, null, getString(R.string.verifying_wifi_connection));
                API3BBManager.requestWifiWellaTixAPI(mActivity, new API3BBManager.API3BBManagerResponseCallback() {
                    @Override
                    public void onResponseCallback(boolean isValidNetwork, String location) {
                        // The verifying dialog is closed before either outcome shows its own
                        // dialog.
                        progressDialog.dismiss();
                        if (isValidNetwork) {
                            // Stores the checking-in dialog in the field, where the points
                            // callbacks below dismiss it.
                            progressDialog = ProgressDialog.show(mActivity, null, getString(R.string.checking_in));
                            // mCurrentLocation is read again here, when the network check answers,
                            // not when the button was pressed.
                            APIManager.getInstance(mActivity).requestPointsWithConnectedWifi(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()),
                                    new APIManager.ConnectWifiRequestCallback() {
                                        @Override
                                        public void success(Store store, int points) {
                                            progressDialog.dismiss();
                                            // The results of this flow show through the child
                                            // fragment manager, while check-in's use the fragment
                                            // manager.
                                            LollipopDialogFragment.successDialog(getString(R.string.completed), String.format(getString(R.string.you_received_tickets_connecting_to_wifi), points, store.getNameEn()))
                                                    .show(getChildFragmentManager(), "dialog");
                                            // Refreshes the balance in the same way as after a
                                            // check-in.
                                            getUserProfile();
                                        }

                                        @Override
                                        public void failure(VolleyError error) {
                                            progressDialog.dismiss();
                                            LollipopDialogFragment.errorDialog(getString(R.string.problem), error.getLocalizedMessage())
                                                    .show(getChildFragmentManager(), "dialog");
                                        }
                                    });
                        } else {
                            progressDialog.dismiss();
                            // The device is on a network the check does not accept, so no points
                            // request is made.
                            LollipopDialogFragment.errorDialog(getString(R.string.problem),getString(R.string.you_not_connect_to_3bb))
                                    .show(getChildFragmentManager(), "dialog");
                        }
                    }

                    @Override
                    public void onErrorResponseCallback(VolleyError error) {
                        progressDialog.dismiss();
                        // The network check request itself failed, so the points request never
                        // starts.
                        LollipopDialogFragment.errorDialog(getString(R.string.problem), error.getLocalizedMessage())
                                .show(getChildFragmentManager(), "dialog");
                    }
                });
            }
        } else {
            showAuthenticationDialog();
        }
    }

    /**
     * If user click shared on Facebook button
     */
    private void shareWithMyFriends() {
        if (mAuth.isAuthenticated()) {
            // show share dialog
            LollipopDialogFragment dialog =  LollipopDialogFragment.newInstance(
                    getString(R.string.share_with_my_friends),
                    getString(R.string.facebook_share_info),
                    getString(R.string.cancel),
                    getString(R.string.ok));
            // OK dismisses the confirmation and opens the share activity; cancel only dismisses
            // it.
            dialog.setOnClick(new LollipopDialogFragment.OnClickListener() {
                @Override
                public void onNegativeClick(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onPositiveClick(Dialog dialog) {
                    if (dialog != null)
                        dialog.dismiss();
                    Intent intent = new Intent(mActivity, FacebookShareWithFriendsActivity.class);
                    // currentCampaign is passed as it stands, so it is null if the current
                    // campaign has not loaded yet.
                    intent.putExtra("campaign", currentCampaign);
                    // The share activity reports back through onActivityResult under
                    // FACEBOOK_SHARE_INTENT.
                    startActivityForResult(intent, FacebookShareWithFriendsActivity.FACEBOOK_SHARE_INTENT);
                }
            });
            dialog.show(getChildFragmentManager(), "dialog");
        } else {
            showAuthenticationDialog();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share screen answers with a "message" or an "error" extra; a cancel has neither.
        if (requestCode == FacebookShareWithFriendsActivity.FACEBOOK_SHARE_INTENT && data != null) {
            // An "error" extra takes precedence; otherwise the "message" extra is shown as a
            // success.
            if (data.hasExtra("error")) {
                LollipopDialogFragment.errorDialog(getString(R.string.problem), data.getStringExtra("error"))
                        .show(getFragmentManager(), "dialog");
            } else {
                LollipopDialogFragment.successDialog(getString(R.string.completed), data.getStringExtra("message"))
                        .show(getFragmentManager(), "dialog");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the three earn buttons; any other view is ignored.
        switch (v.getId()) {
            case R.id.button_checkin:
                checkInAtWellaTix();
                break;
            case R.id.button_connect_wifi:
                connectedToWifi();
                break;
            case R.id.button_shared:
                shareWithMyFriends();
                break;
            default:
                break;
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        // Reads the platform's last network-provider fix, which may be null; the Google API client
        // connection only decides when this read happens.
        mCurrentLocation = ((LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE))
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * A suspension is ignored; mCurrentLocation keeps its last value.
     */
    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * A failed connection leaves mCurrentLocation as it was, null if it was never read, so both
     * location flows show the cannot-get-location error.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    // Menu options
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the help menu; setHasOptionsMenu(true) in onCreateView makes this call happen.
        inflater.inflate(R.menu.help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only action_settings is handled here, and it returns true to consume the selection;
        // other items go to the superclass.
        if (item.getItemId() == R.id.action_settings) {
            showBottomSheet();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void showBottomSheet() {
        int menuRes;
        // The signed-in and signed-out menus are separate resources; the listener below handles
        // ids from either.
        if (mAuth.isAuthenticated())
            menuRes = R.menu.menu_rewards;
        else
            menuRes = R.menu.menu_rewards_without_login;

        new BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog).sheet(menuRes).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichID) {
                // Ids absent from the chosen menu simply never arrive, and unlisted ids do
                // nothing.
                switch (whichID) {
                    case R.id.my_account_action:
                        startActivity(new Intent(mActivity, SettingActivity.class));
                        break;
                    case R.id.tutorial_action:
                        showTutorial();
                        break;
                    case R.id.terms_and_conditions_action:
                        showTermsAndConditions();
                        break;
                    case R.id.logout_action:
                        showLogoutDialog();
                        break;
                }
            }
        }).show();
    }

    private void showRewardInfo() {
        // Until the current campaign has loaded, a please-wait message shows instead of its
        // description.
        if (currentCampaign == null) {
            LollipopDialogFragment.errorDialog(getString(R.string.please_wait),
                    getString(R.string.please_wait_for_reward_information_to_refresh))
                    .show(getChildFragmentManager(), "dialog");
        } else {
            showWebViewDialog(currentCampaign.getName(), currentCampaign.getDescriptionHtml());
        }
    }

    private void showPastWinners() {
        if (previousCampaign == null) {
            LollipopDialogFragment.errorDialog(
                    getString(R.string.no_campaign_found),
                    getString(R.string.no_previous_reward_campaigns_found))
                    .show(getChildFragmentManager(), "dialog");
        } else if (previousCampaign.getWinnersHtml().equals("")) {
            // A previous campaign with an empty winners string counts as information not
            // available.
            LollipopDialogFragment.errorDialog(getString(R.string.information_not_available),
                    getString(R.string.winners_information_not_available))
                    .show(getChildFragmentManager(), "dialog");
        } else {
            showWebViewDialog(previousCampaign.getName(), previousCampaign.getWinnersHtml());
        }
    }

    private void showWebViewDialog(String title, String htmlContent) {
        // Nothing is shown without content; the past winners come from previousCampaign alone.
        if (htmlContent != null) {
            AlertDialog.Builder termsDialog = new AlertDialog.Builder(mActivity);
            termsDialog.setTitle(title);
            WebView termsView = new WebView(mActivity);
            termsView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            termsView.setBackgroundColor(Color.TRANSPARENT);
            // loadData takes the HTML string directly; the MIME type and encoding both name utf-8
            // so non-ASCII text decodes.
            termsView.loadData(htmlContent, "text/html; charset=utf-8;", "utf-8");
            termsDialog.setView(termsView);
            // Close is given a null listener, so it only dismisses the dialog.
            termsDialog.setPositiveButton(R.string.close, null);
            termsDialog.show();
        }
    }

    private void showTutorial() {
        // Posted to the UI thread, as hideTutorial is, since both change view visibility.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs only while the pager is hidden, so asking again while it is showing does
                // nothing.
                if (mTutorialPager.getVisibility() == View.GONE) {
                    mTutorialPager.setVisibility(View.VISIBLE);
                    mIndicator.setVisibility(View.VISIBLE);
                    // A fresh adapter is built each time; the dot count follows its page count and
                    // the active dot starts at page 0.
                    TutorialViewPagerAdapter adapter = new TutorialViewPagerAdapter(getChildFragmentManager());
                    mTutorialPager.setAdapter(adapter);
                    mIndicator.setTotalDots(mTutorialPager.getAdapter().getCount());
                    mIndicator.setActivedPosition(0);
                    ObjectAnimator fadeInAnime = ObjectAnimator.ofFloat(mTutorialPager, "alpha", 0f, 1f);
                    fadeInAnime.setDuration(500);
                    fadeInAnime.start();
                    mTutorialPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Selecting page index 5 closes the tutorial; any other page moves the
                            // active dot to that position.
                            if (5 == position) {
                                ObjectAnimator fadeOutAnime = ObjectAnimator.ofFloat(mTutorialPager, "alpha", 1f, 0f);
                                fadeOutAnime.setDuration(500);
                                fadeOutAnime.start();
                                mTutorialPager.setVisibility(View.GONE);
                                mIndicator.setVisibility(View.GONE);
                            } else {
                                mIndicator.setActivedPosition(position);
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    mTutorialPager.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Touching while on page index 4 also closes it; returning false
                            // leaves the pager to handle the touch as usual.
                            if (mTutorialPager.getCurrentItem() == 4) {
                                ObjectAnimator fadeOutAnime = ObjectAnimator.ofFloat(mTutorialPager, "alpha", 1f, 0f);
                                fadeOutAnime.setDuration(500);
                                fadeOutAnime.start();
                                hideTutorial();
                            }
                            return false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Called from onPause and from the pager's touch handler; it goes through mActivity, so it
     * needs an attached fragment.
     */
    private void hideTutorial() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTutorialPager.setVisibility(View.GONE);
                mIndicator.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Press feedback: ACTION_DOWN lays black at alpha 100 of 255 over the icon; every other
        // action, including move, up and cancel, clears it with alpha 0.
        if (v instanceof ImageButton) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                ((ImageButton) v).setColorFilter(Color.argb(100, 0, 0, 0));
            } else {
                ((ImageButton) v).setColorFilter(Color.argb(0, 0, 0, 0));
            }
        }
        // Returning false lets the event reach the click listener, so a tap still triggers
        // onClick.
        return false;
    }
}
