package th.co.wellatix.model;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

/**
 * One service a store offers, as resource ids: its icon, its name and its description.
 */
public class StoreService {

    @DrawableRes
    private int iconRes;

    @StringRes
    private int nameRes;

    @StringRes
    private int descriptRes;

    public StoreService(@DrawableRes int iconRes, @StringRes int nameRes, @StringRes int descriptRes) {
        this.iconRes = iconRes;
        this.nameRes = nameRes;
        this.descriptRes = descriptRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getDescriptRes() {
        return descriptRes;
    }
}
