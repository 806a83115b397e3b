// Stand-in for LollipopDialogFragment (the library is not served on Maven Central): a dialog
// fragment showing a title and message in an AlertDialog, with a positive button (OK unless named)
// and, when named, a negative one; buttons call the OnClickListener set with setOnClick.
package me.cafecode.lib.lollipopdialoglib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;

public class LollipopDialogFragment extends DialogFragment {
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String RES = "Res";
    private static final String NEGATIVE = "negative";
    private static final String POSITIVE = "positive";
    private static final String ICON = "icon";

    private OnClickListener onClick;

    public interface OnClickListener {
        void onNegativeClick(Dialog dialog);

        void onPositiveClick(Dialog dialog);
    }

    public static LollipopDialogFragment newInstance(String title, String message, String negative, String positive) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        args.putString(NEGATIVE, negative);
        args.putString(POSITIVE, positive);
        return withArguments(args);
    }

    public static LollipopDialogFragment successDialog(String title, String message) {
        return withIcon(newInstance(title, message, null, null), android.R.drawable.ic_dialog_info);
    }

    public static LollipopDialogFragment errorDialog(String title, String message) {
        return withIcon(newInstance(title, message, null, null), android.R.drawable.ic_dialog_alert);
    }

    public static LollipopDialogFragment errorDialog(@StringRes int title, @StringRes int message) {
        Bundle args = new Bundle();
        args.putInt(TITLE + RES, title);
        args.putInt(MESSAGE + RES, message);
        return withIcon(withArguments(args), android.R.drawable.ic_dialog_alert);
    }

    private static LollipopDialogFragment withArguments(Bundle args) {
        LollipopDialogFragment fragment = new LollipopDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static LollipopDialogFragment withIcon(LollipopDialogFragment fragment, int icon) {
        fragment.getArguments().putInt(ICON, icon);
        return fragment;
    }

    public void setOnClick(OnClickListener onClick) {
        this.onClick = onClick;
    }

    private CharSequence text(Bundle args, String key) {
        return args.containsKey(key + RES) ? getText(args.getInt(key + RES)) : args.getString(key);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String positive = args.getString(POSITIVE);
        String negative = args.getString(NEGATIVE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(args.getInt(ICON))
                .setTitle(text(args, TITLE))
                .setMessage(text(args, MESSAGE))
                .setPositiveButton(positive != null ? positive : getString(android.R.string.ok), (dialog, which) -> {
                    if (onClick != null) {
                        onClick.onPositiveClick((Dialog) dialog);
                    }
                });
        if (negative != null) {
            builder.setNegativeButton(negative, (dialog, which) -> {
                if (onClick != null) {
                    onClick.onNegativeClick((Dialog) dialog);
                }
            });
        }
        return builder.create();
    }
}
