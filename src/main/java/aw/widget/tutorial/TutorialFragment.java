/*
 * Hosts the six-page tutorial. It inflates a layout holding a ViewPager and an underline
 * indicator, gives the pager an adapter backed by the child fragment manager, and binds the
 * indicator so it follows the current page. The inner adapter reports a fixed page count. For each
 * position it returns a new page fragment from that page class's newInstance factory.
 */
package aw.widget.tutorial;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import aw.awesomewidgets.jointbuddy.R;

import com.viewpagerindicator.UnderlinePageIndicator;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.widget.ViewPager;

public class TutorialFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);

        ViewPager mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // Uses this fragment's own child manager, so the pages go with it when another page
        // replaces the tutorial and are made anew when it comes back.
        mViewPager.setAdapter(new TutorialPagerAdapter(getChildFragmentManager()));

        // The indicator is bound only after the adapter is set, because the ViewPagerIndicator
        // library refuses a pager that has no adapter.
        UnderlinePageIndicator titleIndicator = (UnderlinePageIndicator) rootView.findViewById(R.id.titles);
        titleIndicator
                .setViewPager(mViewPager);

        return rootView;
    }

    class TutorialPagerAdapter extends FragmentPagerAdapter {

        /**
         * Must match the cases in getFragment, which cover positions 0 to 5; raising it without
         * adding a case would show page one again through the default branch.
         */
        private int pageCount = 6;

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // returns the tutorial page for the given position
        public Fragment getFragment(int i) {
            Fragment fragment = null;

            // Positions map to page number minus one, for example position 2 returns
            // TutorialPage3Fragment; any other value, such as 7, falls to default and yields page
            // one.
            switch (i) {
                case 0:
                    fragment = TutorialPage1Fragment.newInstance();
                    break;
                case 1:
                    fragment = TutorialPage2Fragment.newInstance();
                    break;
                case 2:
                    fragment = TutorialPage3Fragment.newInstance();
                    break;
                case 3:
                    fragment = TutorialPage4Fragment.newInstance();
                    break;
                case 4:
                    fragment = TutorialPage5Fragment.newInstance();
                    break;
                case 5:
                    fragment = TutorialPage6Fragment.newInstance();
                    break;
                default:
                    fragment = TutorialPage1Fragment.newInstance();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int i) {
            return getFragment(i);
        }

    }
}
