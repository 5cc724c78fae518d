/*
 * Presents a seven-step guide as swipeable pages, each a StepFragment that inflates one fixed
 * layout, with one action-bar tab per page. GuidePagerAdapter maps page positions 0 to 6 to step
 * layouts and upper-cased titles, and both the page count and the tab count come from its
 * getCount. Tabs and pages stay in step both ways: selecting a tab moves the ViewPager through
 * onTabSelected, and swiping fires onPageSelected, which selects the matching tab. The pager gets
 * its adapter before the tabs are added, because tab creation reads titles from that same adapter.
 */
package ro.dormeno.velotm.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

import ro.dormeno.velotm.R;
import ro.dormeno.velotm.fragments.LayoutFragment;
import ro.dormeno.velotm.util.LogTag;

public class GuideActivity extends BaseActivity implements ActionBar.TabListener,
        LayoutFragment.OnFragmentInteractionListener {
    GuidePagerAdapter pagerAdapter;
    ViewPager viewPager;

    public GuideActivity() {
        super();
        // Sets the log tag that the Log.e calls in onCreate write under.
        TAG = LogTag.getTag(GuideActivity.class);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
        // Tab positions equal page positions because the tabs were added in adapter order, so tab
        // 3 shows page 3.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        final ActionBar actionBar = getSupportActionBar();

        try {
            assert actionBar != null;
            // Tabs mode makes the action bar render the tabs added at the end of onCreate; a
            // missing action bar is only logged, and the later steps still run.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        } catch (NullPointerException exception) {
            Log.e(TAG, "setNavigationMode: " + exception.getMessage());
        }

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        try {
            // Swipes are mirrored into the tab bar: the page index becomes the selected navigation
            // item, so swiping to page 2 highlights the third tab.
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    try {
                        assert actionBar != null;
                        actionBar.setSelectedNavigationItem(position);
                    } catch (NullPointerException exception) {
                        Log.e(TAG, "setSelectedNavigationItem with position: " + position + ", exception: " + exception.getMessage());
                    }
                }
            });
        } catch (NullPointerException exception) {
            Log.e(TAG, "addOnPageChangeListener: " + exception.getMessage());
        }

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            try {
                assert actionBar != null;
                // Create a tab with text corresponding to the page title defined by
                // the adapter. Also specify this Activity object, which implements
                // the TabListener interface, as the callback (listener) for when
                // this tab is selected.
                actionBar.addTab(actionBar.newTab().setText(pagerAdapter.getPageTitle(i))
                        .setTabListener(this));
            } catch (NullPointerException exception) {
                Log.e(TAG, "newTab exception: " + exception.getMessage());
            }
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to one of the
     * sections/tabs/pages.
     */
    public class GuidePagerAdapter extends FragmentPagerAdapter {

        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Fixed page count that must match the cases in getItem and getPageTitle, which return
         * null for any position outside 0 to 6.
         */
        @Override
        public int getCount() {
            // Show 7 total pages.
            return 7;
        }

        /**
         * Each position gets a fresh StepFragment for its step layout, so page 0 inflates
         * fragment_step1 and page 6 inflates fragment_step7.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            switch (position) {
                case 0:
                    return StepFragment.newInstance(R.layout.fragment_step1);
                case 1:
                    return StepFragment.newInstance(R.layout.fragment_step2);
                case 2:
                    return StepFragment.newInstance(R.layout.fragment_step3);
                case 3:
                    return StepFragment.newInstance(R.layout.fragment_step4);
                case 4:
                    return StepFragment.newInstance(R.layout.fragment_step5);
                case 5:
                    return StepFragment.newInstance(R.layout.fragment_step6);
                case 6:
                    return StepFragment.newInstance(R.layout.fragment_step7);
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the default locale, so letter casing follows the
            // device's language rules.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.title_step1).toUpperCase(l);
                case 1:
                    return getString(R.string.title_step2).toUpperCase(l);
                case 2:
                    return getString(R.string.title_step3).toUpperCase(l);
                case 3:
                    return getString(R.string.title_step4).toUpperCase(l);
                case 4:
                    return getString(R.string.title_step5).toUpperCase(l);
                case 5:
                    return getString(R.string.title_step6).toUpperCase(l);
                case 6:
                    return getString(R.string.title_step7).toUpperCase(l);
            }
            return null;
        }
    }

    /**
     * A fragment showing the layout of one guide step.
     */
    public static class StepFragment extends Fragment {
        /**
         * Holds the host activity, cast to LayoutFragment.OnFragmentInteractionListener, between
         * onAttach and onDetach.
         */
        private LayoutFragment.OnFragmentInteractionListener listener;
        /**
         * Layout inflated by onCreateView, copied from the arguments bundle in onCreate; it stays
         * 0 when no arguments were set.
         */
        private int layoutResId;

        /**
         * Returns a new instance of this fragment for the given layout.
         *
         * @param layoutResId The resource id of the xml layout
         */
        public static StepFragment newInstance(int layoutResId) {
            StepFragment fragment = new StepFragment();
            Bundle args = new Bundle();
            // The layout id travels in the arguments bundle rather than a constructor parameter,
            // because the framework keeps fragment arguments when it recreates the fragment
            // through the empty constructor.
            args.putInt("layoutResId", layoutResId);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Public no-argument constructor lets the framework re-instantiate the fragment; its state
         * comes from the arguments.
         */
        public StepFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Relies on onCreate having already read layoutResId, since the fragment lifecycle
            // runs onCreate before onCreateView; false is passed because the container adds the
            // view itself.
            return inflater.inflate(layoutResId, container, false);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            try {
                // Fails fast with a readable message if the host activity does not implement the
                // listener interface; GuideActivity does implement it.
                listener = (LayoutFragment.OnFragmentInteractionListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Arguments are null only for a fragment built without newInstance, and then
            // layoutResId keeps its default of 0.
            if (getArguments() != null) {
                layoutResId = getArguments().getInt("layoutResId");
            }
        }

        @Override
        public void onDetach() {
            super.onDetach();
            listener = null;
        }
    }
}
