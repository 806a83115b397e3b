/*
 * Supplies the main ViewPager's tabs. getItem creates the fragment for each position, and
 * getPageTitle reads the title at the same index from a string array loaded once in the
 * constructor. The count is fixed at five.
 */
package th.co.wellatix.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import th.co.wellatix.R;
import th.co.wellatix.fragment.ProductsFragment;
import th.co.wellatix.fragment.PromotionsFragment;
import th.co.wellatix.fragment.RedemptionFragment;
import th.co.wellatix.fragment.RewardsFragment;
import th.co.wellatix.fragment.StoresFragment;

/**
 * The five main tabs: redeem, promotions, stores, products, more. Titles come from
 * tab_menu_titles in the same order.
 */
public class SectionPagerAdapter extends FragmentPagerAdapter {

    private String[] mTitles;

    public SectionPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        // The titles array needs at least five entries, or getPageTitle throws for the higher
        // positions.
        mTitles = context.getResources().getStringArray(R.array.tab_menu_titles);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new RedemptionFragment();
            case 1:
                return new PromotionsFragment();
            case 2:
                return new StoresFragment();
            case 3:
                return new ProductsFragment();
            // The default covers position 4 and any other value outside 0 to 3.
            default:
                return new RewardsFragment();
        }
    }

    @Override
    public int getCount() {
        // This count must match the cases in getItem and the length of the titles array.
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
