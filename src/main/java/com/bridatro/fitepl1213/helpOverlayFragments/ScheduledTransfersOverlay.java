/*
 * Shows the scheduled-transfers help as a six-slide pager with a row of six dots. The pager
 * adapter creates one LandingObjectFragment per position and passes it the index as an argument.
 * That index is mapped through the enum to a slide layout. Page changes select only the dot
 * matching the new page. The host Activity is saved in onAttach and must be a FragmentActivity,
 * because its support FragmentManager runs the pager.
 */
package com.bridatro.fitepl1213.helpOverlayFragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridatro.fitepl1213.activity.R;

public class ScheduledTransfersOverlay extends Fragment implements ViewPager.OnPageChangeListener {

    ////////////////////////////////////////////////////////////////////////
    // Private class variables

    private String TAG = PickIteamOverlay.class.getCanonicalName();
    /**
     * Host Activity saved in onAttach, which runs before onCreateView, where it is cast to
     * FragmentActivity.
     */
    private Context mContext;

    // dots
    private ImageView mDot1;
    /**
     * Each dot is selected only while its page is showing; the layout's drawables decide how a
     * selected dot looks.
     */
    private ImageView mDot2;
    private ImageView mDot3;
    private ImageView mDot4;
    private ImageView mDot5;
    private ImageView mDot6;

    ////////////////////////////////////////////////////////////////////////
    // Private enums

    private enum ScheduledTransfersPages {
        /**
         * Constant order defines page index: ePage1 is index 0 and ePage6 is index 5.
         */
        ePage1,
        ePage2,
        ePage3,
        ePage4,
        ePage5,
        ePage6,
        /**
         * Sentinel whose ordinal, 6, is the page count. A new slide must go before it and also
         * needs a case, a layout and a dot.
         */
        eMaxScheduledTransfersPages
    }

    ////////////////////////////////////////////////////////////////////////
    // Constructors

    public ScheduledTransfersOverlay() {}

    ////////////////////////////////////////////////////////////////////////
    // Lifecycle

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    ////////////////////////////////////////////////////////////////////////
    // Helper class

    public static class LandingObjectFragment extends androidx.fragment.app.Fragment {
        /**
         * Bundle key for the zero-based page index.
         */
        public static final String ARG_OBJECT = "object";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle args = getArguments();
            View rootView = null;
            // The adapter only passes 0 to 5. Index 6 would map to the sentinel, which has no
            // case, and would return a null view.
            ScheduledTransfersPages page = ScheduledTransfersPages.values()[args.getInt(ARG_OBJECT)];

            switch (page) {
                case ePage1:
                    rootView = inflater.inflate(R.layout.l_scheduledtransfers_slide1, container, false);
                    break;
                case ePage2:
                    rootView = inflater.inflate(R.layout.l_scheduledtransfers_slide2, container, false);
                    break;
                case ePage3:
                    rootView = inflater.inflate(R.layout.l_scheduledtransfers_slide3, container, false);
                    break;
                case ePage4:
                    rootView = inflater.inflate(R.layout.l_scheduledtransfers_slide4, container, false);
                    break;
                case ePage5:
                    rootView = inflater.inflate(R.layout.l_scheduledtransfers_slide5, container, false);
                    break;
                case ePage6:
                    rootView = inflater.inflate(R.layout.l_scheduledtransfers_slide6, container, false);
                    break;
            }

            return rootView;
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // Fragment methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.l_helpoverlay_scheduledtransfers, container, false);

        Log.v(TAG, "On Create");

        ImageButton closeBtn = (ImageButton) view.findViewById(R.id.scheduledHelpCloseBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // select pager dot 1 because page 1 is loaded and set pager...
        mDot1 = (ImageView) view.findViewById(R.id.pagerDot1);
        // Page 0 is shown first and no page-selected event arrives for it, so its dot is set here.
        mDot1.setSelected(true);
        mDot2 = (ImageView) view.findViewById(R.id.pagerDot2);
        mDot3 = (ImageView) view.findViewById(R.id.pagerDot3);
        mDot4 = (ImageView) view.findViewById(R.id.pagerDot4);
        mDot5 = (ImageView) view.findViewById(R.id.pagerDot5);
        mDot6 = (ImageView) view.findViewById(R.id.pagerDot6);

        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // The outer class is a framework Fragment, while the pages are androidx fragments, so they
        // are managed by the host Activity's support FragmentManager reached through this cast.
        pager.setAdapter(new LandingPagerAdapter(((FragmentActivity)mContext).getSupportFragmentManager()));
        pager.setOnPageChangeListener(this);

        return view;
    }

    ////////////////////////////////////////////////////////////////////////
    // Class LandingPagerAdapter

    public class LandingPagerAdapter extends FragmentStatePagerAdapter {
        public LandingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int i) {
            // A fresh page per call; the index travels in the arguments, so a page the state
            // adapter destroys and recreates rebuilds the same slide.
            androidx.fragment.app.Fragment fragment = new LandingObjectFragment();
            Bundle args = new Bundle();
            args.putInt(LandingObjectFragment.ARG_OBJECT, i);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Returns 6, the sentinel's ordinal.
            return ScheduledTransfersPages.eMaxScheduledTransfersPages.ordinal();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are zero-based, so the first page is "OBJECT 0".
            return "OBJECT " + (position);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // Pager methods

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Set the relevant pager dot image
        ScheduledTransfersPages page = ScheduledTransfersPages.values()[position];

        // Exactly one dot ends up selected; for example, position 2 maps to ePage3, so only mDot3
        // is selected.
        mDot1.setSelected(page == ScheduledTransfersPages.ePage1);
        mDot2.setSelected(page == ScheduledTransfersPages.ePage2);
        mDot3.setSelected(page == ScheduledTransfersPages.ePage3);
        mDot4.setSelected(page == ScheduledTransfersPages.ePage4);
        mDot5.setSelected(page == ScheduledTransfersPages.ePage5);
        mDot6.setSelected(page == ScheduledTransfersPages.ePage6);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
