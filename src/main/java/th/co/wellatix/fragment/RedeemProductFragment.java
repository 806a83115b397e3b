/*
 * Lists redeemable items in a two-column grid, and opens a redeem dialog for a tapped item or for
 * an item named in an app invite deep link. On each resume it starts an adverts request and an
 * items request, and connects the GoogleApiClient if one exists. That client is built in onCreate
 * and is disconnected and nulled in onPause. The fragment itself is the items request callback:
 * success or failure hides the progress bar, refreshes the grid and then asks App Invite for a
 * pending deep link. For a deep link item, signed-in users get the dialog when the item has not
 * ended, while signed-out users go to sign-in.
 */
package th.co.wellatix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.util.Date;

import th.co.wellatix.R;
import th.co.wellatix.activity.SignInActivity;
import th.co.wellatix.dialog.DialogHelper;
import th.co.wellatix.dialog.RedeemDialogFragment;
import th.co.wellatix.dialog.TermsAndConditionsDialog;
import th.co.wellatix.manager.database.DatabaseManager;
import th.co.wellatix.manager.webservice.APIAuthentication;
import th.co.wellatix.manager.webservice.APIManager;
import th.co.wellatix.manager.webservice.VolleyResponseCallback;
import th.co.wellatix.manager.webservice.helper.ReadableError;
import th.co.wellatix.manager.webservice.helper.VolleyErrorHelper;
import th.co.wellatix.model.RedeemItem;
import th.co.wellatix.view.OnAdapterItemClickListener;
import th.co.wellatix.view.RedemptionItemAdapter;

/**
 * Fragment - Redemption product
 */
public class RedeemProductFragment extends Fragment implements VolleyResponseCallback,
        OnAdapterItemClickListener<RedeemItem>,
        TermsAndConditionsDialog.OnTermsAndConditionDialogListener,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Client id passed to enableAutoManage when the App Invite client is built.
     */
    private static final int CLIENT_ID_DYNAMIC_LINKS = 101;

    private RedemptionItemAdapter adapter;

    // - Properties
    private Context context;
    private ProgressBar progressBar;
    private TextView warningMessageText;
    private APIAuthentication mAuth;
    GoogleApiClient mGoogleApiClient;

    /**
     * Time of the last accepted item tap, on the elapsedRealtime clock; used to ignore quick
     * repeat taps.
     */
    private long mLastClickTime = 0;
    // - Overridden Functions

    // * LifeCycle
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is built with the App Invite API. If building fails, the error is logged and
        // the field stays null, so the connect and deep link steps skip it.
        if (mGoogleApiClient == null) {
            try {
                mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                        .enableAutoManage(getActivity(), CLIENT_ID_DYNAMIC_LINKS, this)
                        .addApi(AppInvite.API)
                        .build();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mAuth = APIAuthentication.getInstance(context);
        View rootView = inflater.inflate(R.layout.fragment_redeem_product, container, false);

        warningMessageText = (TextView) rootView.findViewById(R.id.redeem_item_warning_text);
        progressBar = (ProgressBar) rootView.findViewById(R.id.redeem_item_progress);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.redeem_item_recycleview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        // Two-column grid. The header spans both columns and each item takes one cell.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: a header followed by three items gives rows of header alone, then two
                // items, then one item.
                switch (adapter.getItemViewType(position)) {
                    case RedemptionItemAdapter.RECYCLER_HEADER:
                        return 2;
                    case RedemptionItemAdapter.RECYCLER_ITEMS:
                        return 1;
                    default:
                        return -1;
                }
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);

        // The span lookup reads this field only when the grid lays out, so it is set after the
        // lookup is installed but before any layout.
        adapter = new RedemptionItemAdapter(context);

        adapter.setOnAdapterItemClickListener(this);

        recyclerView.setAdapter(adapter);

        // Return
        return rootView;
    }

    public void onResume() {
        super.onResume();

        // API request
        requestRedeemItems();

        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mGoogleApiClient != null) {
            // stopAutoManage detaches the client from the activity. Nulling the field makes the
            // connect and deep link steps skip App Invite from then on.
            mGoogleApiClient.stopAutoManage(getActivity());
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
    }

    // - Private Functions
    private void requestRedeemItems() {
        setStartRequestView();
        // The adverts response only logs its failure; the items request reports to this fragment's
        // own success and failure methods.
        APIManager.getInstance(context).getAdvertsRedeem(new VolleyResponseCallback() {
            @Override
            public void success() {

            }

            @Override
            public void failure(VolleyError error) {
                Log.wtf("RedeemProduct", error.getMessage());
            }
        });
        APIManager.getInstance(context).getRedeemItems(this);
    }

    //----------noticeView Handler---------//
    private void setStartRequestView() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                warningMessageText.setVisibility(View.GONE);
                // An item count of 1 is treated as an empty list, so the spinner shows only then
                // and does not cover items already listed.
                if (adapter.getItemCount() == 1) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setFinishRequestView() {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);

                // The grid is refreshed before the count check, so the warning reflects the data
                // just loaded; a count of 1 shows the empty-list warning.
                adapter.notifyDataChanged();
                if (adapter.getItemCount() == 1) {
                    warningMessageText.setVisibility(View.VISIBLE);
                } else {
                    warningMessageText.setVisibility(View.GONE);
                }
            }
        });

        // Deep links are checked only after the items request finishes, whether it succeeded or
        // failed.
        bindDeepLinks();
    }

    private void showRedeemDialog(RedeemItem product) {
        try {
            RedeemDialogFragment dialog = RedeemDialogFragment.newInstance(product.getId());
            // The dialog is given this fragment as target with request code 0; the deep link path
            // shows the same dialog without a target.
            dialog.setTargetFragment(this, 0);
            dialog.show(getChildFragmentManager(), "dialog");
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    private void showRedeemDialogFromDeepLinks(Date currentDate, Date itemEndDate, String id) {

        // The dialog opens only for items that have not ended.
        if (hasNotExpired(currentDate, itemEndDate)) {
            try {
                // The id string was already parsed once in onGetReceiveDeepLink, so this parse
                // succeeds.
                RedeemDialogFragment dialog = RedeemDialogFragment.newInstance(Integer.parseInt(id));
                dialog.show(getChildFragmentManager(), "dialog");
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }


    private void bindDeepLinks() {
        // Passing false tells App Invite not to launch the deep link's activity itself; the link
        // is handled here instead.
        boolean autoLaunchDeepLink = false;
        if (mGoogleApiClient != null) {
            AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, null, autoLaunchDeepLink)
                    .setResultCallback(
                            new ResultCallback<AppInviteInvitationResult>() {
                                @Override
                                public void onResult(@NonNull AppInviteInvitationResult result) {

                                    // A lookup that is not successful does nothing.
                                    if (result.getStatus().isSuccess()) {
                                        Intent intent = result.getInvitationIntent();
                                        String deepLink = AppInviteReferral.getDeepLink(intent);
                                        onGetReceiveDeepLink(deepLink);
                                    }

                                }
                            });
        }
    }

    private void onGetReceiveDeepLink(String deepLink) {
        String redeemId;
        RedeemItem redeemItem;
        // A link that names no redeem item id is ignored, like a link to an item that is absent.
        try {
            String[] urlParts = deepLink.split("\\//");
            String[] pathSegments = urlParts[1].split("\\/");
            if (urlParts[0].equals("familymartth:")) {
                redeemId = pathSegments[1];
            } else {
                redeemId = pathSegments[2];
            }
            redeemItem = DatabaseManager.getInstance(context).getRedeemItem(Integer.parseInt(redeemId));
        } catch (NullPointerException | ArrayIndexOutOfBoundsException | NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        // An id with no stored item is ignored.
        if (redeemItem != null) {
            Date itemEndDate = redeemItem.getEndDate();
            Date currentDate = new Date();
            // A signed-out user is sent to sign-in instead of seeing the dialog, whatever the
            // item's end date.
            if (mAuth.isAuthenticated()) {
                 showRedeemDialogFromDeepLinks(currentDate, itemEndDate, redeemId);
            } else {
                goToLogin();
            }
        }
    }


    // True while the item's end date is still in the future
    private boolean hasNotExpired(Date currentDate, Date itemEndDate) {
        // An end date equal to the current time counts as ended.
        return itemEndDate.getTime() > currentDate.getTime();
    }


    private void goToLogin() {
        Intent loginIntent = new Intent(context, SignInActivity.class);
        startActivity(loginIntent);
    }

    private void startSignInActivity() {
        Intent signInIntent = new Intent(context, SignInActivity.class);
        context.startActivity(signInIntent);
    }


    // - Overridden Functions

    // * VolleyResponseCallback
    @Override
    public void success() {
        setFinishRequestView();
    }

    @Override
    public void failure(VolleyError error) {
        // The view is reset and deep links are checked before the error dialog appears.
        setFinishRequestView();
        ReadableError readableError = VolleyErrorHelper.getReadableError(error);
        DialogHelper.showErrorDialog(getChildFragmentManager(), readableError);
    }

    // * OnAdapterItemClickListener
    @Override
    public void onItemClickListener(RedeemItem item) {
        APIAuthentication auth = APIAuthentication.getInstance(context);
        if (auth.isAuthenticated()) {
            // Taps less than 1000 ms after the last accepted tap are ignored. Example: taps at
            // 5000 and 5400 ms open one dialog, and a third tap at 6100 ms opens another.
            // Signed-out taps skip this check and go straight to sign-in.
            if (SystemClock.elapsedRealtime() - mLastClickTime >= 1000) {
                mLastClickTime = SystemClock.elapsedRealtime();
                showRedeemDialog(item);
            }
        } else {
            startSignInActivity();
        }

    }

    @Override
    public void onPositiveClick() {
        // Accepting the terms dialog sends the user to sign-in, while declining does nothing.
        startSignInActivity();
    }

    @Override
    public void onNegativeClick() {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // A failed App Invite connection is only logged; the deep link lookup is not retried.
        Log.d("RedeemProduct", "Fail  ");
    }
}
