/*
 * Provides an on-screen keypad for a cash amount of up to three digits, shows the digits
 * right-aligned in three boxes, and prices it in points. The typed string rawCashAmount holds the
 * entered value; after each edit notifyCashAmountChange derives the boxes, cashAmount, the button
 * label and whether redeeming is allowed. Redeem looks up the matching RedeemItem in the local
 * database and opens RedeemDialogFragment with this fragment as target, and onDismiss clears the
 * entry.
 */
package th.co.wellatix.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import th.co.wellatix.R;
import th.co.wellatix.dialog.DialogHelper;
import th.co.wellatix.dialog.RedeemDialogFragment;
import th.co.wellatix.manager.database.DatabaseManager;
import th.co.wellatix.model.RedeemItem;

public class RedeemCashFragment extends Fragment implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * For example, 25 cash costs 25 × 8 = 200 points.
     */
    private static final int CASH_RATE = 8;     // Points needed per unit of cash
    /**
     * Three digits allow up to 999, so amounts from 301 to 999 disable the button and show an
     * error.
     */
    private static final int MAX_CASH_AMOUNT = 300;

    // Cash input & redeem for points components
    private List<TextView> cashInputBoxes = new ArrayList<>();
    /**
     * Holds at most three characters and may keep leading zeros, for example "007" parses to 7.
     */
    private String rawCashAmount = "";
    /**
     * Updated only when rawCashAmount parses. For an empty string the previous value stays, but
     * the button is disabled then.
     */
    private int cashAmount = 0;
    private Button redeemCashButton;
    private TextView errorMessageText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_redeem_cash, container, false);

        /**
         * Setup cash input components
         */
        List<View> padNumberViews = new ArrayList<>();
        padNumberViews.add(rootView.findViewById(R.id.redeem_cash_pad_number_0_button));
        padNumberViews.add(rootView.findViewById(R.id.redeem_cash_pad_number_1_button));
        padNumberViews.add(rootView.findViewById(R.id.redeem_cash_pad_number_2_button));
        padNumberViews.add(rootView.findViewById(R.id.redeem_cash_pad_number_3_button));
        padNumberViews.add(rootView.findViewById(R.id.redeem_cash_pad_number_4_button));
        padNumberViews.add(rootView.findViewById(R.id.redeem_cash_pad_number_5_button));
        padNumberViews.add(rootView.findViewById(R.id.redeem_cash_pad_number_6_button));
        padNumberViews.add(rootView.findViewById(R.id.redeem_cash_pad_number_7_button));
        padNumberViews.add(rootView.findViewById(R.id.redeem_cash_pad_number_8_button));
        padNumberViews.add(rootView.findViewById(R.id.redeem_cash_pad_number_9_button));
        padNumberViews.add(rootView.findViewById(R.id.redeem_cash_pad_number_backspace_button));

        // The boxes are added left to right and filled from the right.
        cashInputBoxes.add((TextView) rootView.findViewById(R.id.redeem_cash_amount_1_text));
        cashInputBoxes.add((TextView) rootView.findViewById(R.id.redeem_cash_amount_2_text));
        cashInputBoxes.add((TextView) rootView.findViewById(R.id.redeem_cash_amount_3_text));

        redeemCashButton = (Button) rootView.findViewById(R.id.redeem_cash_redeem_button);
        redeemCashButton.setOnClickListener(this);

        errorMessageText = (TextView) rootView.findViewById(R.id.redeem_cash_error_message_text);


        // All eleven keypad buttons and the redeem button share onClick, which branches on the
        // view id.
        for (View v : padNumberViews) {
            v.setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the boxes and button in line with the current rawCashAmount whenever the fragment
        // resumes.
        notifyCashAmountChange();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.redeem_cash_pad_number_1_button:
                appendCashAmountString("1");
                break;
            case R.id.redeem_cash_pad_number_2_button:
                appendCashAmountString("2");
                break;
            case R.id.redeem_cash_pad_number_3_button:
                appendCashAmountString("3");
                break;
            case R.id.redeem_cash_pad_number_4_button:
                appendCashAmountString("4");
                break;
            case R.id.redeem_cash_pad_number_5_button:
                appendCashAmountString("5");
                break;
            case R.id.redeem_cash_pad_number_6_button:
                appendCashAmountString("6");
                break;
            case R.id.redeem_cash_pad_number_7_button:
                appendCashAmountString("7");
                break;
            case R.id.redeem_cash_pad_number_8_button:
                appendCashAmountString("8");
                break;
            case R.id.redeem_cash_pad_number_9_button:
                appendCashAmountString("9");
                break;
            case R.id.redeem_cash_pad_number_0_button:
                appendCashAmountString("0");
                break;
            case R.id.redeem_cash_pad_number_backspace_button:
                deleteLastCashAmountString();
                break;
            case R.id.redeem_cash_redeem_button:
                redeemCash();
                break;
            default:
                break;
        }
    }

    private void appendCashAmountString(String number) {
        // Presses beyond the third digit are ignored.
        if (rawCashAmount.length() < 3) {
            rawCashAmount += number;
            notifyCashAmountChange();
        }
    }

    private void deleteLastCashAmountString() {
        // Backspace on an empty entry does nothing.
        if (rawCashAmount.length() > 0) {
            rawCashAmount = rawCashAmount.substring(0, rawCashAmount.length() - 1);
            notifyCashAmountChange();
        }
    }

    private void notifyCashAmountChange() {
        // Update cash input view
        int cashAmountIndex = rawCashAmount.length() - 1;
        // Right-aligns the digits. For "42" the index starts at 1: box 3 gets '2', box 2 gets '4',
        // and box 1 reads index -1. charAt then throws StringIndexOutOfBoundsException, which is
        // caught below as IndexOutOfBoundsException and blanks the box.
        for (int i = cashInputBoxes.size() - 1; i >= 0; i--) {
            try {
                cashInputBoxes.get(i).setText(String.format("%c", rawCashAmount.charAt(cashAmountIndex)));
            }
            catch (IndexOutOfBoundsException e) {
                cashInputBoxes.get(i).setText("");
            }
            cashAmountIndex--;
        }

        // Update button text
        try {
            // An empty string throws NumberFormatException, handled at the end by disabling the
            // button.
            cashAmount = Integer.parseInt(rawCashAmount);
            // For example, "120" gives 960 points, formatted with the locale's digit grouping.
            int pointsAmount = cashAmount * CASH_RATE;
            redeemCashButton.setText(String.format(getString(R.string.redeem_points), NumberFormat.getInstance().format(pointsAmount)));

            // Update error message text
            if (cashAmount == 0) {
                redeemCashButton.setEnabled(false);
                errorMessageText.setVisibility(View.INVISIBLE);
                redeemCashButton.setText(R.string.redeem);
            }
            else if (cashAmount > MAX_CASH_AMOUNT) {
                redeemCashButton.setEnabled(false);
                errorMessageText.setVisibility(View.VISIBLE);
                errorMessageText.setText(R.string.error_redeem_cash_amount_over);
            }
            else {
                redeemCashButton.setEnabled(true);
                errorMessageText.setVisibility(View.INVISIBLE);
            }
        }
        catch (NumberFormatException e) {
            redeemCashButton.setEnabled(false);
            errorMessageText.setVisibility(View.INVISIBLE);
            redeemCashButton.setText(R.string.redeem);
        }
    }

    private void redeemCash() {
        // Uses the last parsed cashAmount; a null lookup means no item exists for that amount.
        RedeemItem cashItem = DatabaseManager.getInstance(getContext()).getRedeemCashFromCashAmount(cashAmount);

        if (cashItem == null) {
            DialogHelper.showErrorDialog(getChildFragmentManager(), R.string.problem, R.string.error_cannot_find_an_item);
        }
        else {
            try {
                RedeemDialogFragment dialog = RedeemDialogFragment.newInstance(cashItem.getId());
                // The target fragment gives the dialog a way back to this fragment.
                dialog.setTargetFragment(this, 0);
                dialog.show(getChildFragmentManager(), "dialog");
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissing the dialog, whether or not the redeem went through, resets the entry.
        doClearCashAmount();
    }

    private void doClearCashAmount() {
        for (int i = cashInputBoxes.size() - 1; i >= 0; i--) {
            cashInputBoxes.get(i).setText("");
        }
        rawCashAmount = "";
        // Redraws from the now empty string, which disables the button and restores the plain
        // redeem label.
        notifyCashAmountChange();
    }
}
