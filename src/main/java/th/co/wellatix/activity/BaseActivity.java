/*
 * Common base screen that replaces the action bar title with a custom logo layout and makes the Up
 * button close the screen. The logo view is captured in onCreate and padded in
 * onPrepareOptionsMenu by 48dp per menu item whenever any item is visible.
 */
package th.co.wellatix.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import th.co.wellatix.R;
import th.co.wellatix.helper.UnitHelper;

public class BaseActivity extends AppCompatActivity {
    /**
     * Set in onCreate; onPrepareOptionsMenu depends on it.
     */
    private ImageView mActionBarLogoImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();

        /**
         * Set custom layout to action bar
         */
        View customActionBar = getLayoutInflater().inflate(R.layout.actionbar_wellatix, null);
        mActionBarLogoImage = (ImageView) customActionBar.findViewById(R.id.logo);

        if (actionBar != null) {
            actionBar.setCustomView(customActionBar);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // Zero elevation removes the action bar's shadow.
            actionBar.setElevation(0);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (menu.hasVisibleItems()) {
            // Padding counts every item in the menu, visible or not. For example, two items give
            // dpToPx(48) * 2 pixels of left padding.
            int actionBarItemsPadding = UnitHelper.dpToPx(48) * menu.size();

            mActionBarLogoImage.setPadding(actionBarItemsPadding, 0, 0, 0);
        } else {
            mActionBarLogoImage.setPadding(0, 0, 0, 0);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is consumed here; all other items defer to the superclass result.
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }
}
