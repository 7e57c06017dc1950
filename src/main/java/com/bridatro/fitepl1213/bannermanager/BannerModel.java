/*
 * Holds the player, fixture and page ids for one banner request and builds the request URL from
 * them, together with the session, app version, language and country.
 */
package com.bridatro.fitepl1213.bannermanager;

import android.content.Context;

import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.manager.FiTLocationManager;
import com.bridatro.fitepl1213.webClient.SessionManager;

import java.util.Locale;

public class BannerModel {
    private String playerId = "";
    private String fixtureId = "";
    private String pageId = "";
    private BannerManagerConstants.BannerSizes size = BannerManagerConstants.BannerSizes.EBanner53;


    /**
     * Each null argument is skipped, which keeps the field's default: "" for the ids and EBanner53
     * for the size. The URL therefore gets an empty value rather than "null".
     */
    public BannerModel(String player, String fixture, String page, BannerManagerConstants.BannerSizes sizes) {
        if (player != null) {
            setPlayerId(player);
        }

        if (fixture != null) {
            setFixtureId(fixture);
        }

        if (page != null) {
            setPageId(page);
        }

        if (sizes != null) {
            setSize(sizes);
        }
    }

    /**
     * Fills the %s slots of g_getbanner_url in order: session id, page id, country, version,
     * language, player id, fixture id and age. Country is empty when the location manager has no
     * last address, and age is always empty. Example: with page "3" and no address, the URL
     * contains "pageid=3&country=&version=".
     */
    public String getRequestUrlForBanner(Context context) {
        String sessionId = SessionManager.getInstance().getDefaultSessionID();
        String versionNameStr = Utils.getAppVersion();
        String browserId = Utils.getAppLanguage(context);
        String countryStr = (FiTLocationManager.getInstance().getLastAddress() != null ? FiTLocationManager.getInstance().getLastAddress().getCountryCode() : "");
        String ageStr = "";

        return String.format(Locale.getDefault(), BannerManagerConstants.g_getbanner_url,
                sessionId, pageId, countryStr, versionNameStr, browserId, playerId, fixtureId, ageStr);
    }

    private void setPlayerId(String player) {
        playerId = player;
    }

    private void setFixtureId(String fixture) {
        fixtureId = fixture;
    }

    private void setPageId(String page) {
        pageId = page;
    }

    public void setSize(BannerManagerConstants.BannerSizes size) {
        this.size = size;

    }
}
