/*
 * Dialog fragment that shows the terms and conditions text in one of two modes fixed at creation:
 * with confirmation it offers Agree and Cancel and reports the choice to its target fragment,
 * without it a single OK button only closes it. The mode travels in the fragment arguments, and
 * both it and the listener are picked up in onAttach, before onCreateDialog builds the buttons
 * from them.
 */
package th.co.wellatix.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import th.co.wellatix.R;

public class TermsAndConditionsDialog extends DialogFragment{

    private static final String ARG_HAS_CONFIRMATION = "has_confirmation";

    private OnTermsAndConditionDialogListener listener;

    /**
     * No confirmation until onAttach reads the argument.
     */
    private boolean hasConfirmation = false;

    /**
     * Create instances through this factory; onAttach reads the mode from the arguments it sets,
     * and Android restores those arguments when it recreates the fragment.
     */
    public static TermsAndConditionsDialog getInstance(boolean hasConfirmation){
        TermsAndConditionsDialog termsAndConditionsDialog = new TermsAndConditionsDialog();

        Bundle args = new Bundle();
        args.putBoolean(ARG_HAS_CONFIRMATION, hasConfirmation);
        termsAndConditionsDialog.setArguments(args);

        return termsAndConditionsDialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //Target fragment must implement OnTermsAndConditionDialogListener
        listener = (OnTermsAndConditionDialogListener) getTargetFragment();

        // Read here so the mode is known before onCreateDialog runs; when no target fragment is
        // set the listener stays null and the button clicks report nothing.
        hasConfirmation = getArguments().getBoolean(ARG_HAS_CONFIRMATION, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder termsDialog = new AlertDialog.Builder(getActivity());

        termsDialog.setMessage(R.string.terms_and_conditions_description);
        //Case have confirmation
        if(hasConfirmation){
            termsDialog.setTitle(R.string.terms_confirmation_dialog_title);
            //Disagree button
            termsDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Agree and Cancel also close the dialog on their own after their listener
                    // runs, as AlertDialog buttons do.
                    if(listener != null){
                        listener.onNegativeClick();
                    }
                }
            });

            //Agree button
            termsDialog.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(listener != null){
                        listener.onPositiveClick();
                    }
                }
            });
        } else {
            termsDialog.setTitle(R.string.terms_dialog_title);
            //Just OK button (no confirmation)
            termsDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }


        return termsDialog.create();
    }

    /**
     * Interface to interact between the target fragment and this dialog
     */
    public interface OnTermsAndConditionDialogListener{
        void onPositiveClick();//User click Agree (With confirmation)
        void onNegativeClick();//User click Cancel (With confirmation)
    }
}
