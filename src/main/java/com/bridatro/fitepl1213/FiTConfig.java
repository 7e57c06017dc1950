package com.bridatro.fitepl1213;

import java.util.Locale;

/**
 * App-wide settings and the server URLs. The game server and the identity service (checkd) hang off
 * one server named by the system property "fit.server", read when this class is first used.
 * %s slots are filled by the callers with String.format, in the order given in each URL.
 */
public class FiTConfig {

    public static final String kServerProperty = "fit.server";
    public static final String kDefaultServer = "http://127.0.0.1:8080/";

    public static String WEB_SERVICE_URL_STR() {
        return System.getProperty(kServerProperty, kDefaultServer) + "public/v1.0/";
    }

    public static String CHECKD_BASE_URL() {
        return System.getProperty(kServerProperty, kDefaultServer) + "checkd/";
    }

    // Sent with every checkd request body
    public static final String g_brand = "fit";
    public static final String g_source = "app";
    public static final String kPlatform = "Android";

    // checkd reply "code" values
    public static final int kUPSuccess = 0;
    public static final int kUPErrorMissingData = 1;
    public static final int kUPErrorNotFound = 2;
    public static final int kUPErrorDuplicateEmail = 3;
    public static final int kUPErrorUnauthorized = 4;

    public static enum Badge_Size {
        kSmall, kMedium, kLarge
    }

    public static enum Trophy_Size {
        kMedium, kLarge
    }

    /**
     * Tags which request an old AQuery response answers.
     */
    public static enum REQUEST_ID {
        kNoRequest, kAddUser, kSetLogin, kGetTime, kGetFixtures, kAddCreditCompTeam, kAddPromoCode,
        kGetUserBadges, kSetUserBadge
    }

    public static final Locale DATE_LOCALE = Locale.UK;

    /**
     * Squad limit per club; replaced by the app's "sameteam" value when one is read.
     */
    public static int MAX_PLAYERS_FROM_ONE_CLUB = 4;

    public static final String kNotificationChannelId = "fit_notifications";

    // checkd (identity service), JSON bodies through RequestMgr
    public static final String g_checkdlogin_url = CHECKD_BASE_URL() + "login";
    public static final String g_checkdsociallogin_url = CHECKD_BASE_URL() + "sociallogin";
    public static final String g_checkdpassword_url = CHECKD_BASE_URL() + "password";
    public static final String g_checkdregister_url = CHECKD_BASE_URL() + "register";
    public static final String g_checkdcompletereg_url = CHECKD_BASE_URL() + "completeregistration";
    public static final String g_checkdgetuser_url = CHECKD_BASE_URL() + "user";
    public static final String g_checkduser_url = CHECKD_BASE_URL() + "user";

    // Game server: account
    public static final String g_login_url = WEB_SERVICE_URL_STR() + "setLogin";
    public static final String g_passwordreminder_url = WEB_SERVICE_URL_STR() + "addPasswordReminder";
    public static final String g_getuser_url = WEB_SERVICE_URL_STR() + "getUser?sessionid=%s";
    public static final String g_update_user_url = WEB_SERVICE_URL_STR() + "updateUser";
    public static final String g_add_verify_email_url = WEB_SERVICE_URL_STR() + "addVerifyEmail";
    public static final String g_setexistinguserinfo_url = WEB_SERVICE_URL_STR() + "setExistingUserInfo";
    public static final String URL_SET_EXISTING_USER = WEB_SERVICE_URL_STR() + "setExistingUser";
    public static final String g_gethasmigrated_url = WEB_SERVICE_URL_STR() + "getHasMigrated?sessionid=%s";
    public static final String g_getprofiletomigrate_url = WEB_SERVICE_URL_STR() + "getProfileToMigrate?sessionid=%s";
    public static final String g_addmigrationlink_url = WEB_SERVICE_URL_STR() + "addMigrationLink";
    public static final String g_addmigrationlogin_url = WEB_SERVICE_URL_STR() + "addMigrationLogin";
    public static final String g_getsupportedleagues_url = WEB_SERVICE_URL_STR() + "getSupportedLeagues";
    public static final String g_getsupportedteams_url = WEB_SERVICE_URL_STR() + "getSupportedTeams?competitionid=%s";
    public static final String g_appupdate_url = WEB_SERVICE_URL_STR() + "getAppUpdate?sessionid=%s";
    public static final String g_getpriceinformation_url = WEB_SERVICE_URL_STR() + "getPriceInformation";
    public static final String g_getbettingcountries_url = WEB_SERVICE_URL_STR() + "getBettingCountries";
    public static final String g_getpromos_url = WEB_SERVICE_URL_STR() + "getPromos?sessionid=%s";

    // Game server: apps, teams, players
    public static final String g_getapps_url = WEB_SERVICE_URL_STR() + "getApps?sessionid=%s";
    public static final String g_setapp_url = WEB_SERVICE_URL_STR() + "setApp";
    public static final String g_getplayers_url = WEB_SERVICE_URL_STR() + "getPlayers?sessionid=%s";
    public static final String g_getplayerform_url = WEB_SERVICE_URL_STR() + "getPlayerForm?sessionid=%s&playerid=%s";
    public static final String g_playerodds_url = WEB_SERVICE_URL_STR() + "getPlayerOdds?sessionid=%s&playerid=%s&country=%s&type=%s";
    public static final String g_add_user_team_url = WEB_SERVICE_URL_STR() + "addUserTeam";
    public static final String g_update_user_team_url = WEB_SERVICE_URL_STR() + "updateUserTeam";
    public static final String g_getuserteams_url = WEB_SERVICE_URL_STR() + "getUserTeams?sessionid=%s";
    public static final String g_setuserteam_url = WEB_SERVICE_URL_STR() + "setUserTeam";
    public static final String g_getactiveuserteam_url = WEB_SERVICE_URL_STR() + "getUserTeam?sessionid=%s";
    public static final String g_getteam_url = WEB_SERVICE_URL_STR() + "getUserTeam?sessionid=%s&teamid=%s";
    public static final String g_getteamtransfers_url = WEB_SERVICE_URL_STR() + "getTransfers?sessionid=%s&teamid=%s";
    public static final String g_getteamheader_url = WEB_SERVICE_URL_STR() + "getTeamHeader?sessionid=%s";
    public static final String g_setcaptain_url = WEB_SERVICE_URL_STR() + "setCaptain";
    public static final String g_addtransfers_url = WEB_SERVICE_URL_STR() + "addUserTeamTransfers";
    public static final String g_emergencytransfer_url = WEB_SERVICE_URL_STR() + "addEmergencyTransfer";
    public static final String g_getuserbadges_url = WEB_SERVICE_URL_STR() + "getUserBadges?sessionid=%s";
    public static final String g_getuserpitches_url = WEB_SERVICE_URL_STR() + "getUserPitches?sessionid=%s";
    public static final String g_setuserpitch_url = WEB_SERVICE_URL_STR() + "setUserPitch";
    public static final String g_getweeklysummary_url = WEB_SERVICE_URL_STR() + "getWeeklySummary?sessionid=%s&teamid=%s&appid=%s";

    // Game server: managers and messages
    public static final String g_getmanager_url = WEB_SERVICE_URL_STR() + "getManagerDetails?sessionid=%s&managerid=%s";
    public static final String g_getmanagers_url = WEB_SERVICE_URL_STR() + "getManagers?sessionid=%s";
    public static final String g_getinbox_url = WEB_SERVICE_URL_STR() + "getUserMessageInbox?sessionid=%s";
    public static final String g_getconversation_url = WEB_SERVICE_URL_STR() + "getUserMessage?sessionid=%s&conversationid=%s";
    public static final String g_addusermessage_url = WEB_SERVICE_URL_STR() + "addUserMessage";
    public static final String g_deletemessage_url = WEB_SERVICE_URL_STR() + "deleteUserMessage";
    public static final String g_setmessagesread_url = WEB_SERVICE_URL_STR() + "setUserMessagesRead";
    public static final String g_setblockedstatus_url = WEB_SERVICE_URL_STR() + "setBlockedStatus";

    // Game server: competitions and mini-leagues
    public static final String g_getcompetitions_url = WEB_SERVICE_URL_STR() + "getCompetitions?sessionid=%s";
    public static final String g_getstandings_url = WEB_SERVICE_URL_STR() + "getStandings?sessionid=%s&compid=%s";
    public static final String g_getfacebookstandings_url = WEB_SERVICE_URL_STR() + "getFacebookStandings";
    public static final String g_getminileaguesummary_url = WEB_SERVICE_URL_STR() + "getMinileagueSummary?sessionid=%s";
    public static final String g_getminileague_url = WEB_SERVICE_URL_STR() + "getMinileague?sessionid=%s&minileagueid=%s";
    public static final String g_minileaguestandings_url = WEB_SERVICE_URL_STR() + "getMinileagueStandings?sessionid=%s&minileagueid=%s&sort=%s&page=%s";
    public static final String g_getminileagues_url = WEB_SERVICE_URL_STR() + "getMinileagues?sessionid=%s&country=%s&page=%s";
    public static final String g_getminileaguessearch_url = WEB_SERVICE_URL_STR() + "getMinileaguesSearch?sessionid=%s&search=%s&country=%s";
    public static final String g_getlastseasonleagues_url = WEB_SERVICE_URL_STR() + "getLastSeasonsMinileagues?sessionid=%s";
    public static final String URL_FACEBOOK_MINILEAUGES = WEB_SERVICE_URL_STR() + "getFacebookMinileagues";
    public static final String g_addminileague_url = WEB_SERVICE_URL_STR() + "addMinileague";
    public static final String g_addminileaguejoin_url = WEB_SERVICE_URL_STR() + "addMinileagueJoinRequest";
    public static final String g_setminileaguejoin_url = WEB_SERVICE_URL_STR() + "setMinileagueJoinRequest";
    public static final String g_setminileagueteam_url = WEB_SERVICE_URL_STR() + "setMinileagueTeam";
    public static final String g_resumeminileague_url = WEB_SERVICE_URL_STR() + "resumeMinileague";
    public static final String g_addbroadcastmessage_url = WEB_SERVICE_URL_STR() + "addBroadcastMessage";
    public static final String g_getminileaguebanter_url = WEB_SERVICE_URL_STR() + "getMinileagueBanter?sessionid=%s";

    // Game server: head to head
    public static final String g_getheadtoheadavail_url = WEB_SERVICE_URL_STR() + "getHeadtoheadAvailable?sessionid=%s&challengerteamid=%s&opponentteamid=%s";
    public static final String g_getheadtoheadcurrents_url = WEB_SERVICE_URL_STR() + "getHeadtoheadCurrents?sessionid=%s";
    public static final String g_getheadtoheadresults_url = WEB_SERVICE_URL_STR() + "getHeadtoheadResults?sessionid=%s";
    public static final String g_getteamh2hcurrents_url = WEB_SERVICE_URL_STR() + "getHeadtoheadCurrents?sessionid=%s&teamid=%s";
    public static final String g_getteamh2hresults_url = WEB_SERVICE_URL_STR() + "getHeadtoheadResults?sessionid=%s&teamid=%s";
    public static final String g_getbonush2h_url = WEB_SERVICE_URL_STR() + "getHeadtoheadBonus?sessionid=%s";
    public static final String g_geth2hoptions_url = WEB_SERVICE_URL_STR() + "getHeadtoheadOptions?sessionid=%s";
    public static final String g_geth2hlobby_url = WEB_SERVICE_URL_STR() + "getHeadtoheadLobby?sessionid=%s";
    public static final String g_addheadtoheadrequest_url = WEB_SERVICE_URL_STR() + "addHeadtoheadRequest";
    public static final String g_setheadtoheadrequest_url = WEB_SERVICE_URL_STR() + "setHeadtoheadRequest";
    public static final String g_setheadtoheadreminder_url = WEB_SERVICE_URL_STR() + "setHeadtoheadReminder";
    public static final String g_addh2hlobbyrequest_url = WEB_SERVICE_URL_STR() + "addHeadtoheadLobbyRequest";
    public static final String g_seth2hlobbyrequest_url = WEB_SERVICE_URL_STR() + "setHeadtoheadLobbyRequest";

    // Game server: fixtures
    public static final String g_getfixtureweeks_url = WEB_SERVICE_URL_STR() + "getFixtureWeeks?sessionid=%s";
    public static final String g_getfixtures_url = WEB_SERVICE_URL_STR() + "getFixtures?sessionid=%s&fixtureweekid=%s&details=%s";
    public static final String g_getfixture_url = WEB_SERVICE_URL_STR() + "getFixture?sessionid=%s&fixtureid=%s";
    public static final String g_getfixtureodds_url = WEB_SERVICE_URL_STR() + "getFixtureOdds?sessionid=%s&country=%s";
    public static final String g_add_csb_url = WEB_SERVICE_URL_STR() + "addCsb";

    // Game server: news, forum, comments, polls
    public static final String g_getnewsfeed_url = WEB_SERVICE_URL_STR() + "getNewsfeed?sessionid=%s&page=%s";
    public static final String g_getmatchdaynews_url = WEB_SERVICE_URL_STR() + "getMatchdayNews?sessionid=%s&page=%s";
    public static final String g_getforumnews_url = WEB_SERVICE_URL_STR() + "getForumNews?sessionid=%s";
    public static final String g_getnewsitem_url = WEB_SERVICE_URL_STR() + "getNewsItem?sessionid=%s&typeid=%s&articleid=%s";
    public static final String URL_GET_NEWSITEM = g_getnewsitem_url;
    public static final String g_getuserteamnews_url = WEB_SERVICE_URL_STR() + "getUserTeamNews?sessionid=%s";
    public static final String g_getnewscomments_url = WEB_SERVICE_URL_STR() + "getNewsComments?sessionid=%s&newsitemid=%s&sort=%s";
    public static final String g_getcomments_url = WEB_SERVICE_URL_STR() + "getComments?sessionid=%s&typeid=%s&articleid=%s&sort=%s";
    public static final String g_addtopic_url = WEB_SERVICE_URL_STR() + "addNewsTopic";
    public static final String g_edittopic_url = WEB_SERVICE_URL_STR() + "editNewsTopic";
    public static final String g_addcommentstatement_url = WEB_SERVICE_URL_STR() + "addCommentStatement";
    public static final String g_editcommentstatement_url = WEB_SERVICE_URL_STR() + "updateCommentStatement";
    public static final String g_deletenewsitem_url = WEB_SERVICE_URL_STR() + "deleteNewsItem";
    public static final String g_reportnewsitem_url = WEB_SERVICE_URL_STR() + "reportNewsItem";
    public static final String g_addnewspoll_url = WEB_SERVICE_URL_STR() + "addNewsPoll";
    public static final String URL_EDIT_POLL = WEB_SERVICE_URL_STR() + "editNewsPoll";
    public static final String g_addnewspollvote_url = WEB_SERVICE_URL_STR() + "addNewsPollVote";
}
