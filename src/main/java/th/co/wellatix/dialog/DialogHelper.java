/*
 * Static helpers that show success and error dialogs through a given fragment manager, all under
 * the tag "dialog", and swallow the IllegalStateException a fragment transaction throws once the
 * host's state has been saved.
 */
package th.co.wellatix.dialog;

import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;

import me.cafecode.lib.lollipopdialoglib.LollipopDialogFragment;

import th.co.wellatix.manager.webservice.helper.ReadableError;

public class DialogHelper {

    public static void showSuccessDialog(FragmentManager fm, String title, String message){
        try{
            LollipopDialogFragment success = LollipopDialogFragment.successDialog(title, message);
            success.show(fm, "dialog");
        } catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    public static void showErrorDialog(FragmentManager fm, @StringRes int title, @StringRes int message){
        try{
            LollipopDialogFragment error = LollipopDialogFragment.errorDialog(title, message);
            error.show(fm, "dialog");
        } catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

    /**
     * Passes a ReadableError's title and message resources on to the resource-based overload.
     */
    public static void showErrorDialog(FragmentManager fm, ReadableError error){
        showErrorDialog(fm,error.getTitle(),error.getMessage());
    }
}
