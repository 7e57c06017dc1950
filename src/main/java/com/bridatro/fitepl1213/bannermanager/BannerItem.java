/*
 * Holds the state of one banner request as it passes through BannerManager: the id, observer and
 * URL set when the banner is requested, the parsed JSON once the server answers, and the inflated
 * view once it is built.
 */
package com.bridatro.fitepl1213.bannermanager;

import android.view.View;

import org.json.JSONObject;

public class BannerItem {

    private BannerManager.BannerManagerDelegate observer;
    private int bannerId;
    private String type;
    private String requestUrl;
    /**
     * Stays null when the request fails or the body is not valid JSON, and BannerManager then
     * reports bannerError instead of building a view.
     */
    private JSONObject response;
    private BannerModel bannerModel;
    /**
     * Set before the ad or page finishes loading, so removeBanner can destroy the MoPub and web
     * views inside it even if loading never completed.
     */
    private View banner;

    public int getBannerId() {
        return bannerId;
    }

    public void setBannerId(int bannerId) {
        this.bannerId = bannerId;
    }

    public BannerManager.BannerManagerDelegate getObserver() {
        return observer;
    }

    public void setObserver(BannerManager.BannerManagerDelegate observer) {
        this.observer = observer;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BannerModel getBannerModel() {
        return bannerModel;
    }

    public void setBannerModel(BannerModel bannerModel) {
        this.bannerModel = bannerModel;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public View getBanner() {
        return banner;
    }

    public void setBanner(View banner) {
        this.banner = banner;
    }

    public JSONObject getResponse() {
        return response;
    }

    public void setResponse(JSONObject response) {
        this.response = response;
    }
}
