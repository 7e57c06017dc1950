/*
 * Runs a swipeable help tutorial for one topic, with a row of paging dots under the pages.
 * onCreate reads the topic ordinal from the intent, sets the title and draws one dot per slide. It
 * then attaches an adapter whose page count uses the same per-topic slide counts, so dots and
 * pages line up. Each page is a HelpObjectFragment that inflates the layout for its topic and
 * slide index. As the pager changes page the selected dot follows, and on each scroll-state change
 * the children of the current page are revealed one after another on timers.
 */
package com.bridatro.fitepl1213.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridatro.fitepl1213.R;

public class HelpPager extends FragmentActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * In each slide enum the final eMax constant is not a slide: its ordinal equals the number of
	 * slides before it, e.g. eMaxWelcomeSlides has ordinal 4, giving four welcome pages.
	 */
	public enum WelcomeSlides
	{
		eWelcomeSlide1,
		eWelcomeSlide2,
		eWelcomeSlide3,
		eWelcomeSlide4,
		eMaxWelcomeSlides
	}
	
	public enum ChooseTeamSlides
	{
		eChooseTeamSlide1,
		eChooseTeamSlide2,
		eChooseTeamSlide3,
		eChooseTeamSlide4,
		eMaxChooseTeamSlides
	}
	
	public enum ScoringPointsSlides
	{
		eScoringPointsSlide1,
		eScoringPointsSlide2,
		eMaxScoringPointsSlides
	}
	
	public enum TransfersSlides
	{
		eTransfersSlide1,
		eTransfersSlide2,
		eTransfersSlide3,
		eMaxTransfersSlides
	}
	
	public enum CompetitionSlides
	{
		eCompetitionSlide1,
		eMaxCompetitionSlides
	}
	
	/**
	 * Set once in onCreate and read by the title, dot and adapter switches and by every fragment
	 * created in getItem.
	 */
	public HelpActivity.HelpTopics topic;
	
	/**
	 * Milliseconds between successive children being made visible in fadeInTutorialViewObjects.
	 */
	private static int kHelpAnimDelay = 300;
	private Context mContext;
	private LinearLayout dotHolder;
	
	private ViewPager mViewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_pager);
		
    	// set the context
    	mContext = this;
    		
		Bundle bundle = this.getIntent().getExtras();
		// The extra is an ordinal into HelpTopics; a missing key falls back to ordinal 0, and a
		// number past the last constant throws ArrayIndexOutOfBoundsException.
		this.topic = HelpActivity.HelpTopics.values()[bundle.getInt("topic", 0)];
		
		setTitleForTopic(this.topic);
		dotHolder = (LinearLayout)findViewById(R.id.dotHolder);
	
		// topic must already be set here, because drawPagingDots switches on it.
		drawPagingDots();
		
		// set up the view pager
		mViewPager = (ViewPager)findViewById(R.id.helpPager);
		HelpPagerAdapter adapter = new HelpPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		mViewPager.addOnPageChangeListener(this);

	}
	
	@Override
	public void onPageScrollStateChanged(int state) 
	{
		// Called on every scroll-state change, such as the start of a drag and the settle after
		// it, so the reveal timers for the current page are posted again each time.
		fadeInTutorialViewObjects(getActiveView());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
	{
	}

	@Override
	public void onPageSelected(int selectedItem) 
	{
		// Dot i is the child at index i of dotHolder, so the selected page number marks the dot at
		// that index and clears the rest; with no dots the loop does nothing.
		int n = dotHolder.getChildCount();
		for (int i = 0; i < n; i++){
			
			View dot = dotHolder.getChildAt(i);
			dot.setSelected(selectedItem == i);
		}
	}
	
	public void helpCloseBtnPressed(View view)
	{
		this.finish();
	}
	
	/**
	 * Reveals each child of a view group in order, child i after kHelpAnimDelay * i ms, e.g. three
	 * children show at 0, 300 and 600 ms. Nested groups are handled by a recursive call in the
	 * same pass, so their own children are timed from 0 again rather than after their parent.
	 * Nothing here hides views, so the effect shows only for children that start out hidden.
	 */
	public static void fadeInTutorialViewObjects(View activeView)
	{
		// A fragment without a view yields null, which is ignored here; any other view must be a
		// ViewGroup because of the casts below.
		if(activeView == null) return;
		
		// get the number of sub views
		int subviewCount = ((ViewGroup)activeView).getChildCount();

		for (int i=0; i < subviewCount; i++)
		{
			final View child = ((ViewGroup)activeView).getChildAt(i);
			
			// new Handler() binds to the calling thread's looper, so when called from the UI
			// thread the callbacks run there.
			new Handler().postDelayed(new Runnable()
			{
				  public void run()
				  {
					  child.setVisibility(View.VISIBLE);
				  }
			},(kHelpAnimDelay * i));
			
			if(child instanceof ViewGroup)
			{
				if(((ViewGroup)child).getChildCount() > 0)
					fadeInTutorialViewObjects(child);
			}
		}
	}
	
	private void setTitleForTopic(HelpActivity.HelpTopics topic) 
	{
		String value = "";
		
		switch (topic)
		{
			case eWelcomeTopic:
				value = this.getString(R.string.welcome);
				break;
			case eChoosingTeamTopic:
				value = this.getString(R.string.chooseyouriteam);
				break;
			case eScoringPointsTopic:
				value = this.getString(R.string.scoringpoints);
				break;
			case eTransfersTopic:
				value = this.getString(R.string.transfers);
				break;
			case eCompetitionsTopic:
				value = this.getString(R.string.competitions);
				break;			
			default:
				break;
		}
		
		TextView title = (TextView)findViewById(R.id.help_header_title);
		title.setText(value);
	}
	
	private void drawPagingDots()
	{
		// Uses the same per-topic counts as HelpPagerAdapter.getCount; both switches must change
		// together or the dots will not match the pages.
		int dotsCount = 0;
		
		switch (topic)
		{
			case eWelcomeTopic:
				dotsCount = WelcomeSlides.eMaxWelcomeSlides.ordinal();
				break;
			case eChoosingTeamTopic:
				dotsCount = ChooseTeamSlides.eMaxChooseTeamSlides.ordinal();
				break;
			case eScoringPointsTopic:
				dotsCount = ScoringPointsSlides.eMaxScoringPointsSlides.ordinal();
				break;
			case eTransfersTopic:
				dotsCount = TransfersSlides.eMaxTransfersSlides.ordinal();
				break;
			case eCompetitionsTopic:
				dotsCount = CompetitionSlides.eMaxCompetitionSlides.ordinal();
				break;			
			default:
				break;
		}
		
		// draw the dots
		dotHolder.removeAllViews();
		
		// A single-slide topic such as competitions gets no dots, so onPageSelected then has
		// nothing to mark.
		if (dotsCount > 1)
		{
		    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			for (int i = 0; i < dotsCount; i++)
			{
				// each dot is inflated into its own new parent layout
				View dotView = inflater.inflate(R.layout.l_help_dot, new LinearLayout(mContext));
				// The first dot starts selected because the pager opens on page 0.
				dotView.setSelected(i == 0);
				dotHolder.addView(dotView);
			}
		}
	}
	
	private View getActiveView()
	{
		// Asks the adapter for the fragment at the current item and returns its view, which is
		// null if that view has not been created yet.
		HelpPagerAdapter adapter = ((HelpPagerAdapter)mViewPager.getAdapter());
		return ((Fragment)adapter.instantiateItem(mViewPager, mViewPager.getCurrentItem())).getView();
	}
	
	/**
	 * Each page carries its topic and slide in its arguments rather than reading fields, so a
	 * fragment recreated by FragmentStatePagerAdapter can rebuild the same page.
	 */
	public class HelpPagerAdapter extends FragmentStatePagerAdapter
	{
		public HelpPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int i)
		{
			Fragment fragment = new HelpObjectFragment();
			Bundle args = new Bundle();
			// The topic goes in as an ordinal and is turned back into HelpTopics in onCreateView.
			args.putInt(HelpObjectFragment.ARG_TOPIC, topic.ordinal());
			args.putInt(HelpObjectFragment.ARG_SLIDE, i);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount()
		{
			switch (topic)
			{
				case eWelcomeTopic:
					return WelcomeSlides.eMaxWelcomeSlides.ordinal();
				case eChoosingTeamTopic:
					return ChooseTeamSlides.eMaxChooseTeamSlides.ordinal();
				case eScoringPointsTopic:
					return ScoringPointsSlides.eMaxScoringPointsSlides.ordinal();
				case eTransfersTopic:
					return TransfersSlides.eMaxTransfersSlides.ordinal();
				case eCompetitionsTopic:
					return CompetitionSlides.eMaxCompetitionSlides.ordinal();			
				default:
					break;
			}
			
			return 0;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// Titles are plain "OBJECT n" labels using the zero-based position.
			return "OBJECT " + (position);
		}
	}
	
	// Instances of this class are fragments representing a single
	// object in our collection.
	public static class HelpObjectFragment extends Fragment
	{
		public static final String ARG_TOPIC = "topic";
		public static final String ARG_SLIDE = "slide";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// The last two arguments ensure LayoutParams are inflated properly.

			Bundle args = getArguments();			
			// Both arguments are ordinals: topic picks the HelpTopics constant and slide indexes
			// that topic's enum, e.g. eScoringPointsTopic with slide 1 inflates
			// fragment_help_scoringpoints_2.
			HelpActivity.HelpTopics topic = HelpActivity.HelpTopics.values()[args.getInt(ARG_TOPIC)];
			
			switch (topic)
			{
				case eWelcomeTopic:
				{
					WelcomeSlides slide = WelcomeSlides.values()[args.getInt(ARG_SLIDE)];

					switch (slide)
					{
						case eWelcomeSlide1:
						{
							View thisView = inflater.inflate(R.layout.fragment_help_welcome_1, container, false);
							// Only the first slide of each topic starts the reveal when its view
							// is built; later slides get it from the activity's scroll-state
							// callback.
							fadeInTutorialViewObjects(thisView);
							return thisView;
						}
						
						case eWelcomeSlide2:
							return inflater.inflate(R.layout.fragment_help_welcome_2, container, false);
							
						case eWelcomeSlide3:
							return inflater.inflate(R.layout.fragment_help_welcome_3, container, false);
						
						case eWelcomeSlide4:
							return inflater.inflate(R.layout.fragment_help_welcome_4, container, false);
						
						default:
							break;
					}							
					
					break;
				}
				
				case eChoosingTeamTopic:
				{
					ChooseTeamSlides slide = ChooseTeamSlides.values()[args.getInt(ARG_SLIDE)];

					switch (slide)
					{
						case eChooseTeamSlide1:
						{
							View thisView = inflater.inflate(R.layout.fragment_help_chooseteam_1, container, false);
							fadeInTutorialViewObjects(thisView);
							return thisView;
						}
						
						case eChooseTeamSlide2:
							return inflater.inflate(R.layout.fragment_help_chooseteam_2, container, false);
							
						case eChooseTeamSlide3:
							return inflater.inflate(R.layout.fragment_help_chooseteam_3, container, false);
						
						case eChooseTeamSlide4:
							return inflater.inflate(R.layout.fragment_help_chooseteam_4, container, false);
						
						default:
							break;
					}
					
					break;
				}
				
				case eScoringPointsTopic:
				{
					ScoringPointsSlides slide = ScoringPointsSlides.values()[args.getInt(ARG_SLIDE)];

					switch (slide)
					{
						case eScoringPointsSlide1:
						{
							View thisView = inflater.inflate(R.layout.fragment_help_scoringpoints_1, container, false);
							fadeInTutorialViewObjects(thisView);
							return thisView;
						}
						
						case eScoringPointsSlide2:
							return inflater.inflate(R.layout.fragment_help_scoringpoints_2, container, false);
							
						default:
							break;
					}
					
					break;
				}
				
				case eTransfersTopic:
				{
					TransfersSlides slide = TransfersSlides.values()[args.getInt(ARG_SLIDE)];

					switch (slide)
					{
						case eTransfersSlide1:
						{
							View thisView = inflater.inflate(R.layout.fragment_help_transfers_1, container, false);
							fadeInTutorialViewObjects(thisView);
							return thisView;
						}
						
						case eTransfersSlide2:
							return inflater.inflate(R.layout.fragment_help_transfers_2, container, false);
							
						case eTransfersSlide3:
							return inflater.inflate(R.layout.fragment_help_transfers_3, container, false);
							
						default:
							break;
					}
					
					break;
				}
				
				case eCompetitionsTopic:
				{
					CompetitionSlides slide = CompetitionSlides.values()[args.getInt(ARG_SLIDE)];

					switch (slide)
					{
						case eCompetitionSlide1:
						{
							View thisView = inflater.inflate(R.layout.fragment_help_competition_1, container, false);
							fadeInTutorialViewObjects(thisView);
							return thisView;
						}
						
						default:
							break;
					}
					
					break;
				}
	
				default:
					break;
			}
			
			// Reached only for a topic or slide with no layout, such as an eMax value, which
			// leaves the page without a view.
			return null;
		}
	}
}
