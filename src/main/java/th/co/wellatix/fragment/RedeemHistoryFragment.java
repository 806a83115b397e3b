/*
 * Shows the signed-in customer's name, points balance and card number above a list of past redeem
 * receipts, and opens a receipt screen or a QR code dialog on tap. Creating the view starts a
 * customer request and a receipt history request at the same time. A successful customer response
 * refreshes the header and then chains a points request, whose success refreshes the header again.
 * Each request runs through its own AsyncTask, held in a field so onDestroy can cancel it. Every
 * failure goes through one handler that shows an error dialog and logs out on an authentication
 * error.
 */
package th.co.wellatix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.text.NumberFormat;

import th.co.wellatix.R;
import th.co.wellatix.activity.RedeemReceiptActivity;
import th.co.wellatix.dialog.DialogHelper;
import th.co.wellatix.dialog.QRCodeDialog;
import th.co.wellatix.manager.webservice.APIAuthentication;
import th.co.wellatix.manager.webservice.APIManager;
import th.co.wellatix.manager.webservice.VolleyResponseCallback;
import th.co.wellatix.manager.webservice.helper.ReadableError;
import th.co.wellatix.manager.webservice.helper.VolleyErrorHelper;
import th.co.wellatix.model.RedeemReceipt;
import th.co.wellatix.model.User;
import th.co.wellatix.view.OnAdapterItemClickListener;
import th.co.wellatix.view.RedeemHistoryAdapter;

/**
 * The fragment is the click listener for both the receipt list items and the QR code image.
 */
public class RedeemHistoryFragment extends Fragment implements OnAdapterItemClickListener<RedeemReceipt>, View.OnClickListener {

    private static final String TAG = RedeemHistoryFragment.class.getSimpleName();
    private Context context;

    private TextView nameText;
    private TextView pointsBalanceText;
    private TextView cardNoText;

    private RedeemHistoryAdapter adapter;

    /**
     * Kept so onDestroy can cancel whichever tasks were started; each stays null until its request
     * method runs.
     */
    private AsyncTask<Void, Void, Void> customerRequestTask;
    private AsyncTask<Void, Void, Void> t1cPointsRequestTask;
    private AsyncTask<Void, Void, Void> redeemReceiptHistoryTask;

    /**
     * Read once, when the fragment instance is constructed. The header and the QR code dialog both
     * read this field, and both skip their work when it is null.
     */
    final
    User user = APIAuthentication.getInstance(context).getUser();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for the requests, the adapter and the UI-thread posts, which all use this context
        // rather than getActivity().
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_redeem_history, container, false);

        this.nameText = (TextView) rootView.findViewById(R.id.customer_name_text);
        this.pointsBalanceText = (TextView) rootView.findViewById(R.id.customer_points_text);
        this.cardNoText = (TextView) rootView.findViewById(R.id.customer_card_number_text);

        ImageView qrCodeImage = (ImageView) rootView.findViewById(R.id.customer_card_qr_code_image);
        qrCodeImage.setOnClickListener(this);

        RecyclerView receiptsRecyclerView = (RecyclerView) rootView.findViewById(R.id.customer_history_redeem_receipts_recycler_view);

        // The adapter reports item taps back to this fragment through onItemClickListener.
        this.adapter = new RedeemHistoryAdapter(context);
        this.adapter.setOnAdapterItemClickListener(this);

        receiptsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        receiptsRecyclerView.setAdapter(this.adapter);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The points request is not started here; it runs only after the customer request
        // succeeds.
        requestCustomerInfo();
        requestRedeemHistory();

        // Fills the header at once from the stored user, before any response arrives.
        notifyCustomerInfoChanged();
    }

    //------------------ Requests --------------------//
    private void requestT1CPoints() {
        // doInBackground only hands the request to APIManager with a callback and returns; the
        // result arrives through success or failure.
        t1cPointsRequestTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                APIManager.getInstance(context).getT1CPoints(new VolleyResponseCallback() {
                    @Override
                    public void success() {
                        notifyCustomerInfoChanged();
                    }

                    @Override
                    public void failure(VolleyError error) {
                        handleErrorResponse(error);
                    }
                });
                return null;
            }
        };

        t1cPointsRequestTask.execute(null, null, null);
    }

    private void requestCustomerInfo() {
        customerRequestTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                APIManager.getInstance(context).getMe(new APIManager.UserRequestCallback() {
                    @Override
                    public void onUserResponseCallback(th.co.wellatix.model.User user) {
                        // The header is refreshed first and the points request is chained after
                        // it, so points are requested only once customer data has loaded.
                        notifyCustomerInfoChanged();
                        requestT1CPoints();
                    }

                    @Override
                    public void onErrorUserResponseCallback(VolleyError error) {
                        handleErrorResponse(error);
                    }
                });
                return null;
            }
        };

        customerRequestTask.execute(null, null, null);
    }

    private void requestRedeemHistory() {
        redeemReceiptHistoryTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                APIManager.getInstance(context).getRedeemReceipts(new VolleyResponseCallback() {
                    @Override
                    public void success() {
                        // The fragment passes no receipts to the adapter; it only tells the
                        // adapter that its data changed.
                        notifyHistoryRedeemReceiptsChanged();
                    }

                    @Override
                    public void failure(VolleyError error) {
                        handleErrorResponse(error);
                    }
                });
                return null;
            }
        };

        redeemReceiptHistoryTask.execute(null, null, null);
    }

    //------------------ onDestroy --------------------//
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover tasks whose request method never ran; a task that was started is
        // cancelled with interruption allowed.
        if (customerRequestTask != null) {
            customerRequestTask.cancel(true);
        }

        if (t1cPointsRequestTask != null) {
            t1cPointsRequestTask.cancel(true);
        }

        if (redeemReceiptHistoryTask != null) {
            redeemReceiptHistoryTask.cancel(true);
        }
    }

    //------ notifyChanged --------------------//
    private void notifyCustomerInfoChanged() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posting to the UI thread lets the request callbacks call this from any thread,
                // and the cast requires the host context to be an Activity. With no user, the
                // header keeps its current text.
                if (user != null) {
                    nameText.setText(user.getName());
                    // The number uses the default locale's grouping. Example: a balance of 1 gives
                    // "1" with the singular point string, and 1250 gives "1,250" in an English
                    // locale with the plural string.
                    pointsBalanceText.setText(String.format("%s %s",
                            NumberFormat.getInstance().format(user.getT1cBalancePoints()),
                            context.getString(user.getT1cBalancePoints() == 1 ? R.string.point : R.string.points)
                    ));
                    cardNoText.setText(String.format(context.getString(R.string.t1c_no), user.getT1cNo()));
                }
            }
        });
    }

    /**
     * Only the list is refreshed; the header is left as it is.
     */
    private void notifyHistoryRedeemReceiptsChanged() {
        adapter.notifyDataChanged();
    }

    //------------------ onItemClickListener --------------------//
    @Override
    public void onItemClickListener(RedeemReceipt receipt) {
        try {
            Intent intent = new Intent(context, RedeemReceiptActivity.class);
            // The extra key matches the argument key that RedeemReceiptFragment reads its
            // reference code from.
            intent.putExtra("receipt_reference_code", receipt.getReferenceCode());
            context.startActivity(intent);
        } catch (IllegalStateException ex) {
            // An IllegalStateException from starting the activity is logged, and the tap is
            // dropped.
            ex.printStackTrace();
        }
    }

    //------------------ onClick --------------------//
    @Override
    public void onClick(View v) {
        // Only the QR code image is registered with this listener; any other id does nothing.
        switch (v.getId()) {
            case R.id.customer_card_qr_code_image:
                showQRCodeDialog();
                break;
            default:
                break;
        }
    }

    private void showQRCodeDialog() {
        // Encodes the T1C number held in user; with no user there is no number to show.
        if (user != null) {
            QRCodeDialog.getInstance(getString(R.string.qr_code_title), user.getT1cNo()).show(getChildFragmentManager(), "dialog");
        }
    }

    //------------------ VolleyHandleError --------------------//
    private void handleErrorResponse(VolleyError error) {
        // Errors that arrive after the fragment is detached are dropped, because the child
        // fragment manager used for the dialog needs an attached fragment.
        if(isAdded()) {
            ReadableError e = VolleyErrorHelper.getReadableError(error);
            DialogHelper.showErrorDialog(getChildFragmentManager(), e);
            // The error dialog is shown first; an authentication error then also logs the user
            // out.
            if (VolleyErrorHelper.isAuthError(error)) {
                APIAuthentication.getInstance(context).logout();
            }
        }
    }
}
