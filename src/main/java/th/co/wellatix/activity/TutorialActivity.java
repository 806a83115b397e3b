/*
 * Shows the redeem tutorial as swipeable pages. A ViewPager takes its pages from a
 * FragmentPagerAdapter that builds one TutorialContentFragment per position. Each fragment is
 * built from the image and the description at the same index of two parallel arrays.
 */
package th.co.wellatix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import th.co.wellatix.R;
import th.co.wellatix.fragment.TutorialContentFragment;

/**
 * Redeem tutorial: one page per step, each an image and a description. Up or Back closes it.
 */
public class TutorialActivity extends BaseActivity {

    /**
     * This array is paired by index with PAGE_DESCRIPTIONS, and getCount uses only this array's
     * length. If it held more entries than the descriptions, getItem would index past the end of
     * PAGE_DESCRIPTIONS.
     */
    private static final int[] PAGE_IMAGES = {
            R.drawable.tab_redeem,
            R.drawable.placeholder_product,
            R.drawable.thumb_redeem_cash,
            R.drawable.ic_complete
    };

    private static final int[] PAGE_DESCRIPTIONS = {
            R.string.tutorial_redeem_sign_in,
            R.string.tutorial_redeem_products,
            R.string.tutorial_redeem_cash,
            R.string.tutorial_redeem_history
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ViewPager tutorialPager = (ViewPager) findViewById(R.id.tutorial_pager);
        tutorialPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));
    }

    /**
     * Declared static, so the adapter holds no reference to the activity. It reaches the static
     * arrays directly.
     */
    private static class TutorialPagerAdapter extends FragmentPagerAdapter {

        TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment for that position is not
            // already held by the manager, so the same page is not rebuilt on every swipe.
            return TutorialContentFragment.newInstance(PAGE_IMAGES[position], PAGE_DESCRIPTIONS[position]);
        }

        @Override
        public int getCount() {
            return PAGE_IMAGES.length;
        }
    }
}
