package th.co.wellatix.manager.webservice.helper;

import android.support.annotation.StringRes;

/**
 * An error as two string resources, a title and a message, ready to show to the user.
 */
public class ReadableError {

    @StringRes
    private int title;

    @StringRes
    private int message;

    public ReadableError(@StringRes int titleRes, @StringRes int messageRes) {
        this.title = titleRes;
        this.message = messageRes;
    }

    @StringRes
    public int getTitle() {
        return title;
    }

    @StringRes
    public int getMessage() {
        return message;
    }
}
