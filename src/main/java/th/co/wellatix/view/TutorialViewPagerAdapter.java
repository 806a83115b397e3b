package th.co.wellatix.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import th.co.wellatix.fragment.TutorialFragment;

/**
 * Rewards tutorial overlay: pages 0 to 4 are the steps, page 5 is blank and selecting it ends
 * the tutorial.
 */
public class TutorialViewPagerAdapter extends FragmentPagerAdapter {

    private static final int PAGE_COUNT = 6;

    public TutorialViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return TutorialFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
