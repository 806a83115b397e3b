package th.co.wellatix.helper;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Unit conversions and system bar sizes in pixels.
 */
public class UnitHelper {

    /**
     * Uses the system display metrics, so no Context is needed.
     */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Height of the status bar from the system dimension, or 0 when the system has none.
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Height of the action bar from the context's theme, or 0 when the theme does not set it.
     */
    public static int getActionBarHeight(Context context) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
