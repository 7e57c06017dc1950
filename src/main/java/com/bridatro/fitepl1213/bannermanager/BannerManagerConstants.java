/*
 * Shared constants for banner requests: the request URL template, the size enum and a set of named
 * banner type strings.
 */
package com.bridatro.fitepl1213.bannermanager;

import com.bridatro.fitepl1213.FiTConfig;

public class BannerManagerConstants {
    /**
     * Built once, when the class loads, from the configured service base URL.
     * BannerModel.getRequestUrlForBanner fills its eight %s placeholders in the order they appear,
     * and the platform is fixed to Android.
     */
    public static final String g_getbanner_url = FiTConfig.WEB_SERVICE_URL_STR() + "getBanner?sessionid=%s&pageid=%s&country=%s&version=%s&plfm=Android&lang=%s&playerid=%s&fixtureid=%s&age=%s";

    /**
     * Has a single value, which BannerModel uses as its default size.
     */
    public static enum BannerSizes {
        EBanner53,
    }

    // Banner Types
    public static final String kBanterBanner = "Banter";
    public static final String kCompetitionsBanner = "Competitions";
    public static final String kFacebookBanner = "Facebook";
    public static final String kInboxBanner = "Inbox";
    public static final String kManagerBanner = "Manager";
    public static final String kMatchCentreBanner = "MatchCentre";
    public static final String kMatchInfoBanner = "MatchInfo";
    public static final String kMiniLeagueBanterBanner = "MiniLeagueBanter";
    public static final String kMinileagueBanner = "Minileague";
    public static final String kNewsArticleBanner = "NewsArticle";
    public static final String kPlayerListBanner = "PlayerList";
    public static final String kQuizBanner = "Quiz";
    public static final String kStandingsBanner = "Standings";
    public static final String kTwitterBanner = "Twitter";
    public static final String kiTeamSummaryBanner = "iTeamSummary";
    /**
     * Matched case-insensitively against the response's type field in
     * BannerManager.createInhouseBanner. It differs from the bannertype value that BannerManager
     * uses to choose that builder.
     */
    public static final String kStaticBanner = "st";
}
