/*
 * Shows one redeem receipt, found in the local database by the reference code passed as a fragment
 * argument, together with the signed-in user's name and card number. newInstance stores the code
 * in the arguments, and onCreate reads it back and gets the analytics tracker. onCreateView then
 * fills every view in one pass. Each resume reports a screen view, and the terms button opens a
 * terms and conditions dialog.
 */
package th.co.wellatix.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Locale;

import th.co.wellatix.WellaTixApplication;
import th.co.wellatix.R;
import th.co.wellatix.dialog.TermsAndConditionsDialog;
import th.co.wellatix.manager.database.DatabaseManager;
import th.co.wellatix.manager.webservice.APIAuthentication;
import th.co.wellatix.model.RedeemItem;
import th.co.wellatix.model.RedeemReceipt;
import th.co.wellatix.model.User;

public class RedeemReceiptFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_RECEIPT_REFERENCE_CODE = "receipt_reference_code";

    private String referenceCode;
    private Tracker tracker;

    /**
     * Build through this factory rather than the constructor, so the reference code is kept in the
     * arguments bundle when the fragment is re-created.
     */
    public static RedeemReceiptFragment newInstance(String referenceCode) {
        RedeemReceiptFragment fragment = new RedeemReceiptFragment();

        Bundle args = new Bundle();
        args.putString(ARG_RECEIPT_REFERENCE_CODE, referenceCode);
        fragment.setArguments(args);

        return fragment;
    }

    public RedeemReceiptFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the code stays null and is passed to the database lookup as it is.
            this.referenceCode = getArguments().getString(ARG_RECEIPT_REFERENCE_CODE);
        }

        // Requires the application object to be WellaTixApplication. Any other type fails this
        // cast.
        tracker = ((WellaTixApplication) getActivity().getApplication()).getDefaultTracker();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_redeem_receipt, container, false);

        TextView customerNameText = (TextView) rootView.findViewById(R.id.redeem_receipt_customer_name_text);
        TextView t1cNoText = (TextView) rootView.findViewById(R.id.redeem_receipt_t1c_no_text);
        ImageView itemImage = (ImageView) rootView.findViewById(R.id.redeem_receipt_item_image);
        TextView itemNameText = (TextView) rootView.findViewById(R.id.redeem_receipt_item_name_text);
        TextView itemPointsText = (TextView) rootView.findViewById(R.id.redeem_receipt_item_points_text);
        TextView itemPointsLabelText = (TextView) rootView.findViewById(R.id.redeem_receipt_item_points_label_text);
        TextView refNoText = (TextView) rootView.findViewById(R.id.redeem_receipt_ref_no_text);
        TextView validUntilDateText = (TextView) rootView.findViewById(R.id.redeem_receipt_valid_date_text);
        TextView noteMessageText = (TextView) rootView.findViewById(R.id.redeem_receipt_notes_message_text);
        LinearLayout layoutAddress = (LinearLayout) rootView.findViewById(R.id.redeem_receipt_address_layout);
        TextView addressText = (TextView) rootView.findViewById(R.id.redeem_receipt_txt_address);

        Button termsButton = (Button) rootView.findViewById(R.id.redeem_receipt_terms_button);
        termsButton.setOnClickListener(this);

        // The user, the receipt and its item are all used here without null checks, so each must
        // exist when the view is built.
        User user = APIAuthentication.getInstance(getContext()).getUser();

        customerNameText.setText(user.getName());
        t1cNoText.setText(String.format(getString(R.string.t1c_no), user.getT1cNo()));

        DatabaseManager dbm = DatabaseManager.getInstance(getContext());
        RedeemReceipt receipt = dbm.getRedeemReceipt(this.referenceCode);

        refNoText.setText(receipt.getReferenceCode());

        // A non-empty contact shows the address block and hides the note; an empty contact shows
        // the note instead.
        if (!receipt.getContact().equals("")) {
            addressText.setText(receipt.getContact());
            layoutAddress.setVisibility(View.VISIBLE);
            noteMessageText.setVisibility(View.GONE);
        } else {
            layoutAddress.setVisibility(View.GONE);
            noteMessageText.setVisibility(View.VISIBLE);
        }

        RedeemItem item = receipt.getRedeemItem();

        // Only a product loads a remote thumbnail. Every other type shows the fixed cash
        // image.
        if(item.getRedeemType() == RedeemItem.REDEEM_TYPE_PRODUCT) {
            Glide.with(getContext())
                    .load(item.getThumbnailUrl())
                    .placeholder(R.drawable.placeholder_product)
                    .into(itemImage);
        } else {
            itemImage.setImageResource(R.drawable.thumb_redeem_cash);
        }

        itemNameText.setText(item.getName());
        // Points are printed without grouping in the default locale, so 1250 shows as "1250" with
        // the plural label; exactly 1 uses the singular label.
        itemPointsText.setText(String.format(Locale.getDefault(), "%d", item.getRedeemPoints()));
        itemPointsLabelText.setText(item.getRedeemPoints() == 1 ? R.string.point : R.string.points);

        // Day, short month name and four-digit year, with the month name taken from the default
        // locale.
        SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());

        validUntilDateText.setText(String.format(getString(R.string.redeem_valid_unitl_date), df.format(item.getValidUntilDate())));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is set on the tracker before the hit is sent, so this screen view is
        // recorded under that name.
        tracker.setScreenName("Redeem Receipt");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onClick(View v) {
        // Only the terms button is registered with this listener; any other id does nothing.
        switch (v.getId()) {
            case R.id.redeem_receipt_terms_button:
                showTermsAndConditionsDialog();
                break;
            default:
                break;
        }
    }

    private void showTermsAndConditionsDialog() {
        TermsAndConditionsDialog.getInstance(false).show(getChildFragmentManager(), "dialog");
    }
}
