/*
 * Holds one shared set of server feature flags and affiliate strings, which the constructor sets
 * to defaults and updatePrices overwrites. updatePrices fetches the price-information URL through
 * RequestManager.get and reads every value from the "description" object of the response. It then
 * broadcasts "purchasemanagerupdated" so screens can read the getters again. Until a response
 * parses, and after any failed or unparsable one, the getters keep their earlier values.
 */
package com.bridatro.fitepl1213.manager;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.ApplicationContext;
import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager {

    private static final String TAG = PurchaseManager.class.getCanonicalName();

    private boolean quizIsNew;
    private boolean disableNewsfeedLinks;
    private boolean restrictLanding;
    private boolean recruitEnabled;
    private boolean accaEnabled;
    private String affiliateLink;
    private String affiliate;
    private String subAffiliateLink;
    private String subAffiliate;
    private String thirdAffiliate;
    private String thirdAffiliateLink;
    private boolean chatEnabled;

    private static PurchaseManager instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PurchaseManager getInstance() {
        if (instance == null) {
            PurchaseManager.initInstance();
        }
        return instance;
    }

    private static void initInstance() {
        if (instance == null) {
            instance = new PurchaseManager();
        }
    }

    /**
     * Defaults have newsfeed links disabled and landing restricted, every other flag false and
     * every string empty.
     */
    private PurchaseManager() {
        setQuizIsNew(false);
        setDisableNewsfeedLinks(true);
        setRestrictLanding(true);
        setRecruitEnabled(false);
        setChatEnabled(false);
        setAccaEnabled(false);
        setAffiliateLink("");
        setAffiliate("");
        setSubAffiliateLink("");
        setSubAffiliate("");
        setThirdAffiliate("");
        setThirdAffiliateLink("");
    }

    /**
     * Offline it sends no request and leaves the current values in place.
     * LoadManager.beginDataLoad calls this on each data load.
     */
    public void updatePrices() {
        if (Utils.dataConnection(ApplicationContext.get())) {
            RequestManager.get(FiTConfig.g_getpriceinformation_url, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String response = new String(responseBody);
                        JSONObject responseObject = new JSONObject(response);
                        // Throws when the body is not JSON or description is missing or not an
                        // object; the catch below then leaves every field as it was and sends no
                        // broadcast.
                        JSONObject dataObject = responseObject.getJSONObject("description");
                        // optBoolean gives false for a missing key and optString gives an empty
                        // string, so a key absent from a parsed response resets that value instead
                        // of keeping it.
                        setQuizIsNew(dataObject.optBoolean("quizisnew"));
                        setDisableNewsfeedLinks(dataObject.optBoolean("disablenewsfeedlinks"));
                        setRestrictLanding(dataObject.optBoolean("restrictlanding"));
                        setRecruitEnabled(dataObject.optBoolean("recruitenabled"));
                        setAccaEnabled(dataObject.optBoolean("accaenabled"));
                        setAffiliateLink(dataObject.optString("affiliatelink"));
                        setAffiliate(dataObject.optString("affiliate"));
                        setSubAffiliate(dataObject.optString("subaffiliate"));
                        setSubAffiliateLink(dataObject.optString("subaffiliatelink"));
                        setThirdAffiliate(dataObject.optString("thirdaffiliate"));
                        setThirdAffiliateLink(dataObject.optString("thirdaffiliatelink"));
                        // Sent only after every field is set, so receivers see the whole update at
                        // once.
                        notifyObservers();
                    } catch (JSONException e) {
                        Log.v(TAG, "Response couldn't be parsed: " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failure only logs; all values stay as they were.
                    Log.v(TAG, "Failed to get prices!");
                }
            });
        }
    }

    private void notifyObservers() {
        // The action has no constant here, so receivers must register with this literal string.
        Intent notification = new Intent("purchasemanagerupdated");
        LocalBroadcastManager.getInstance(ApplicationContext.get())
                .sendBroadcast(notification);
    }

    public boolean getQuizIsNew() {
        return quizIsNew;
    }

    /**
     * Private, unlike the other setters, so only the constructor and updatePrices change this
     * flag.
     */
    private void setQuizIsNew(boolean quizIsNew) {
        this.quizIsNew = quizIsNew;
    }

    public boolean isDisableNewsfeedLinks() {
        return disableNewsfeedLinks;
    }

    public void setDisableNewsfeedLinks(boolean disableNewsfeedLinks) {
        this.disableNewsfeedLinks = disableNewsfeedLinks;
    }

    public boolean isRestrictLanding() {
        return restrictLanding;
    }

    public void setRestrictLanding(boolean restrictLanding) {
        this.restrictLanding = restrictLanding;
    }

    public boolean isRecruitEnabled() {
        return recruitEnabled;
    }

    public void setRecruitEnabled(boolean recruitEnabled) {
        this.recruitEnabled = recruitEnabled;
    }

    public boolean isAccaEnabled() {
        return accaEnabled;
    }

    public void setAccaEnabled(boolean accaEnabled) {
        this.accaEnabled = accaEnabled;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }

    public String getAffiliateLink() {
        return affiliateLink;
    }

    public void setAffiliateLink(String affiliateLink) {
        this.affiliateLink = affiliateLink;
    }

    public String getAffiliate() {
        return affiliate;
    }

    public void setAffiliate(String affiliate) {
        this.affiliate = affiliate;
    }

    public String getSubAffiliateLink() {
        return subAffiliateLink;
    }

    public void setSubAffiliateLink(String subAffiliateLink) {
        this.subAffiliateLink = subAffiliateLink;
    }

    public String getSubAffiliate() {
        return subAffiliate;
    }

    public void setSubAffiliate(String subAffiliate) {
        this.subAffiliate = subAffiliate;
    }

    public String getThirdAffiliateLink() {
        return thirdAffiliateLink;
    }

    public void setThirdAffiliateLink(String thirdAffiliateLink) {
        this.thirdAffiliateLink = thirdAffiliateLink;
    }

    public String getThirdAffiliate() {
        return thirdAffiliate;
    }

    public void setThirdAffiliate(String thirdAffiliate) {
        this.thirdAffiliate = thirdAffiliate;
    }
}
