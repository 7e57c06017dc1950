/*
 * Keeps app-wide screen state: public static fields are flags and values that one screen sets and
 * a later screen reads, and a lazily created single instance holds the in-progress pick-team and
 * transfer sessions. Each session follows a start, get, end order: start replaces any earlier
 * object, get returns it or null, and end sets it back to null. Creating the instance registers it
 * through SingletonHolder, so that holder must exist before the first getInstance call.
 */
package com.bridatro.fitepl1213;

import com.bridatro.fitepl1213.model.CompetitionManager;
import com.bridatro.fitepl1213.model.CompetitionPageData;
import com.bridatro.fitepl1213.model.MessageInboxItem;
import com.bridatro.fitepl1213.model.NewsItem;
import com.bridatro.fitepl1213.model.PickITeamData;
import com.bridatro.fitepl1213.model.PlayerInTeam;
import com.bridatro.fitepl1213.model.TransferSession;
import com.bridatro.fitepl1213.webClient.PointsStandingsPeriod;
import com.bridatro.fitepl1213.webclient.AvailableHeadtoheadResponce;

import java.util.List;

/**
 * Singleton Class for Keeping temporary app State variables
 */
public class FiTState {
	// This Class is singleton
	private static FiTState self;
	
	/**
	 * LIST_ALL is 1 and is also the starting value of PLAYER_LIST_STATE.
	 */
	public static final int LIST_ALL = 0x01;
	public static int PLAYER_LIST_STATE = LIST_ALL;
	public static String SEARCH_VALUE;
	public static boolean IS_SEARCH = false;
	public static boolean IS_PLAYER_LIST_FROM_PICK_ITEAM = false;
	public static boolean JUST_CREATED_NEW_ITEAM = false ;
	public static boolean JUST_GO_BACK = false ;
	public static NewsItem newsItem;
	public static boolean IS_ACTIVITY_FROM_NEWSFEED = false;
	public static MessageInboxItem messageInboxItem;
	public static PointsStandingsPeriod POINTS_STANDINGS_PERIOD;

    public static int ID_MINILEAGUE = 0;
    public static boolean IS_MINI_LEAGUE_H2H_CHALLENGES = false;
    /**
     * Unlike the flags around it this one has no initializer, so it starts false by Java's
     * default.
     */
    public static boolean IS_MINI_LEAGUE_FIRST_RUN;
    public static boolean IS_ITEAM_SUMMARY_FROM_MANAGER = false;
    public static boolean IS_NEED_HOME = false;
    public static boolean IS_CREATING_MINILEAGUE = false;
    public static boolean IS_JOIN_TO_MINILEAGUE = false;
    public static boolean IS_PLAYER_LIST_FROM_ITEAM_SUMMARY = false;
    public static boolean IS_OTHER_TEAM_FROM_MINI_LEAGUE = false;
    public static boolean IS_MANAGER_FROM_ITEAM_SUMMARY = false;
    public static boolean IS_getMinileagues_CALL = false;
    public static boolean IS_ACTIVITY_FROM_COMPETITION = false;

    // Old screens: the team the team screen shows, and where it was opened from
    public static int ID_TEAM_SELECTED;
    public static int ID_TEAM_SELECTED_OLD;
    public static boolean IS_PLAYER_FROM_PTH = false;
    public static boolean IS_OTHER_TEAM_FROM_WORLDCHAMPIONSHIP = false;
    public static boolean IS_OTHER_TEAM_FROM_RICH_LIST = false;
    public static boolean IS_OTHER_TEAM_FROM_BONUS_H2H = false;
    public static boolean IS_OTHER_TEAM_FROM_HEAD2HEAD_CHALLENGE = false;
    public static boolean IS_OTHER_TEAM_FROM_LIVE_SCORES_H2H = false;
    public static boolean IS_OTHER_TEAM_FROM_ITEAM_SUMMARY = false;
    public static boolean IS_INVITE_FRIEND_FROM_CREATE_MINILEAGUE = false;

	private PickITeamData pickITeamData;
	private TransferSession transferSession;
	private PlayerCardData playerCardData;
	private AvailableHeadtoheadResponce availableHeadtoheadResponce;
	
	/**
	 * Default Constructor to create instance
	 */
	private FiTState() {
		// SingletonHolder.getInsatnce returns null until a SingletonHolder has been constructed,
		// so a getInstance call before that fails here with a NullPointerException and leaves self
		// null.
		SingletonHolder.getInsatnce().registerSingleton(this);
	}
	
	/**
	 * Defining Singleton pattern using synchronized Method
	 * @return instance
	 */
	public static synchronized FiTState getInstance() {
		// The method is synchronized so two threads cannot both see null and build two instances
		// that both get registered.
		if(self == null) {
			self = new FiTState();
		}
		return self;
	}

	/**
	 * Creates new PickITeamData object for user Transfers
	 */
	public PickITeamData startPickITeam( long transfers ) {
		// Any PickITeamData from an earlier call is dropped, and the transfers count goes straight
		// to the new object's constructor.
		pickITeamData = new PickITeamData(transfers);
		return pickITeamData;
	}
	
	public PickITeamData getPickITeamData() {
		return pickITeamData;
	}

	public void endPickITeam() {
		pickITeamData = null;
	}

	/**
	 * Starts a transfer session on the given team; it starts a new PickITeamData too.
	 */
	public TransferSession startTransfer(List<PlayerInTeam> currentTeam) {
		// Only the transfer session is replaced here; pickITeamData keeps whatever startPickITeam
		// last set.
		transferSession = new TransferSession(currentTeam);
		return transferSession;
	}

	/**
	 * Null until startTransfer, and again after endTransferSession.
	 */
	public TransferSession getTransferSession() {
		return transferSession;
	}

	public void endTransferSession() {
		transferSession = null;
	}

	public void putPlayerCardData(PlayerCardData data) {
		playerCardData = data;
	}

	public void setAvailableHeadtoheadResponce(AvailableHeadtoheadResponce responce) {
		availableHeadtoheadResponce = responce;
	}

	/**
	 * The overall competition of the last competitions page fetched; null before one is.
	 */
	public CompetitionPageData.CompBrief getOverallCompetition() {
		// CompetitionManager keeps the page; when it has none yet the method returns null rather
		// than failing.
		CompetitionPageData page = CompetitionManager.getInsatnce().getCompetitionPageData();
		return page == null ? null : page.overall;
	}
}
