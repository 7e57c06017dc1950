package com.bridatro.fitepl1213.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Four-slide tutorial pager. It listens to page changes so it can retitle the next button and
 * replay the fade-in on each slide that becomes selected.
 */
public class TutorialActivity extends FragmentActivity implements ViewPager.OnPageChangeListener
{
    //constants
    //number of ms between tutorial fade-in objects
    private static int kTutorialAnimDelay = 300;

    //properties
    private Button mNxtBtn;
    private ViewPager mViewPager;

    //enum to distinguish tutorial slides
    public static enum TutorialSlides
    {
        eTutorialSlide1,
        eTutorialSlide2,
        eTutorialSlide3,
        eTutorialSlide4,
        /**
         * A count sentinel, not a slide. Its ordinal (4) is the page count, and ordinal - 1 (3) is
         * the last page index. A new slide must go before it and needs its own case in
         * onCreateView.
         */
        eMaxTutorialSlides
    }

    //initialisation
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        //get a reference to the next button, needed to set the title on pager change notification
        mNxtBtn = (Button)findViewById(R.id.nxtBtn);

        //setup ViewPager with an adapter and set TutorialActivity as listener to receieve notifications
        mViewPager = (ViewPager) findViewById(R.id.tutorialPager);
        mViewPager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(this);
    }

    //adapter class responsible for storing and instantiating the required slides
    public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

        //constructor
        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        //return the specified fragment for an index
        @Override
        public Fragment getItem(int i) {
            // A fresh fragment is made per call, and the index travels in its arguments. The pager
            // recreates fragments from arguments, not from constructor fields.
            Fragment fragment = new TutorialObjectFragment();
            Bundle args = new Bundle();
            args.putInt(TutorialObjectFragment.ARG_OBJECT, i);
            fragment.setArguments(args);
            return fragment;
        }

        //number of tutorials viewpager has (the maximum enum value represents this)
        @Override
        public int getCount() {
            return TutorialSlides.eMaxTutorialSlides.ordinal();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "OBJECT " + (position);
        }
    }

    //tutorial slide class represents the fragment (or slide) in the view pager
    public static class TutorialObjectFragment extends Fragment
    {
        public static final String ARG_OBJECT = "object";

        //compose the fragment view from the required layout based on the tutorial slides enum
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            //grab the tutorial slide num to instantiate
            Bundle args = getArguments();
            // The index must be 0 to 3. Index 4 maps to the sentinel, hits no case and yields
            // null. getCount keeps positions below 4.
            TutorialSlides slideIdx = TutorialSlides.values()[args.getInt(ARG_OBJECT)];

            switch(slideIdx)
            {
                case eTutorialSlide1:
                {
                    View rtnView = inflater.inflate(R.layout.fragment_tutorial1, container, false);

                    //initial fade-in tutorial objects
                    fadeInTutorialViewObjects(rtnView);

                    return rtnView;
                }
                case eTutorialSlide2:
                {
                    return inflater.inflate(R.layout.fragment_tutorial2, container, false);
                }
                case eTutorialSlide3:
                {
                    return inflater.inflate(R.layout.fragment_tutorial3, container, false);
                }
                case eTutorialSlide4:
                {
                    return inflater.inflate(R.layout.fragment_tutorial4, container, false);
                }
            }

            return null;
        }

    }

    //tutorial objects fade-in animation
    public static void fadeInTutorialViewObjects(View parentView)
    {
        //each subobject fades in with a delay based on the number of objects
        if(parentView != null)
        {
            // The view must be a ViewGroup or this cast throws. Views are only ever set VISIBLE
            // here, so a slide whose views are already visible shows no change.
            for(int idx = 0; idx < ((ViewGroup) parentView).getChildCount(); ++idx)
            {
                final View view = ((ViewGroup) parentView).getChildAt(idx);

                // The no-argument Handler binds to the calling thread's Looper, so this must run
                // on a thread that has one.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        //fade in
                        view.setVisibility(View.VISIBLE);
                    }
                }, kTutorialAnimDelay * idx);

                //recurse to child if it has children
                if(view instanceof ViewGroup && ((ViewGroup)view).getChildCount() > 0)
                {
                    // Nested delays are counted from the same moment and by index within their own
                    // parent. A nested child at index 0 therefore appears at once, together with
                    // the first top-level child.
                    fadeInTutorialViewObjects(view);
                }
            }
        }
    }

    //method returns view for active viewpager view
    private View getActiveView()
    {
        TutorialActivity.TutorialPagerAdapter adapter = (TutorialActivity.TutorialPagerAdapter) mViewPager.getAdapter();
        // For a position that is already added, instantiateItem returns the existing fragment. Its
        // view may still be null, which the fade-in tolerates.
        Fragment fragment = (Fragment)adapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
        return fragment.getView();
    }

    //update next button
    private void updateNextBtn()
    {
        boolean bIsLastPage = mViewPager.getCurrentItem() == TutorialSlides.eMaxTutorialSlides.ordinal() - 1;

        //title is Next, unless final page, then title is "Create Your Team"
        int titleStringId = bIsLastPage ? R.string.xib_tutorial_tle_createyourteam : R.string.xib_tutorial_tle_next;
        mNxtBtn.setText(getString(titleStringId));
    }

    /*events & ViewPager listener*/
    //next button pressed
    public void tutorialNextBtnPressed(View sender)
    {
        //if not on last slide then move to next, otherwise ending tutorial
        if(mViewPager.getCurrentItem() < TutorialSlides.eMaxTutorialSlides.ordinal() - 1)
        {
            // Advances only below the last index (3). On the last page the button reads "Create
            // Your Team" and ends the activity instead.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1,true);
        }
        else
        {
            finish();
        }
    }

    //skip button pressed
    public void tutorialSkipBtnPressed(View sender)
    {
        finish();
    }

    //ViewPager change listener notifications
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int selectedPageIdx) {

        // Runs on every selection, whether by swipe or by the next button, so the button title
        // always tracks the current page.
        updateNextBtn();

        //fade in objects
        fadeInTutorialViewObjects(getActiveView());

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
