/*
 * Holds the app-wide in-app prices and discount flags in one lazily created singleton, starting
 * from built-in defaults set in the constructor. updatePrices fetches a JSON price document over
 * HTTP when a data connection exists, overwrites every field from its description object, and then
 * sends a local broadcast with action "purchasemanagerupdated" so screens can read the getters
 * again. The setters are private, so after construction the fetch is the only way values change.
 */
package com.bridatro.fitepl1213.managers;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.bridatro.fitepl1213.ApplicationContext;
import com.bridatro.fitepl1213.manager.RequestManager;
import com.bridatro.fitepl1213.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseManager {
    
    //// VARIABLES
    private int bundle1Cost;
    private int bundle2Cost;
    private int bundle3Cost;
    private int bundle4Cost;
    private int etCost;
    private int teamCost;
    private int pitchCost;
    private int badgeCost;
    /**
     * percentDiscount is stored as received; nothing here applies it to the costs.
     */
    private int percentDiscount;
    private boolean discountMode;
    private boolean quizIsNew;

    
    //// SINGLETON STUFF
    private static PurchaseManager instance = null;
    /**
     * synchronized makes the null check and the creation atomic, so concurrent first calls get one
     * instance.
     */
    public static synchronized PurchaseManager getInstance()
    {
        if (null == instance)
        {
            initInstance();
        }
        return instance;
    }
    /**
     * Only called from the synchronized getInstance, which has already checked for null; the
     * second check here repeats it.
     */
    private static void initInstance()
    {
        if (instance == null)
        {
            instance = new PurchaseManager();
        }
    }

    private static final String TAG = PurchaseManager.class.getCanonicalName();
    
    /**
     * These defaults stay in effect until a fetch succeeds, and remain for good if there is no
     * connection or the request fails.
     */
    private PurchaseManager()
    {
        this.setBundle1Cost(100);
        this.setBundle2Cost(500);
        this.setBundle3Cost(1500);
        this.setBundle4Cost(3800);
        this.setEtCost(100);
        this.setTeamCost(220);
        this.setPitchCost(199);
        this.setBadgeCost(149);
        
        this.setDiscountMode(false);
        this.setQuizIsNew(false);
        this.setPercentDiscount(0);
    }
    
    public void updatePrices()
    {
        // With no data connection nothing is sent and no broadcast follows, so listeners must not
        // wait for one.
        if (Utils.dataConnection(ApplicationContext.get()))
        {
            RequestManager.get("http://api.scores-app.example/public/v1.0/getPriceInformation", null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String priceResponse = new String(responseBody);
                        JSONObject priceObject = new JSONObject(priceResponse);
                        // getJSONObject throws if "description" is missing, which skips every
                        // setter below, so either all fields change or none do.
                        JSONObject descriptionObj = priceObject.getJSONObject("description");
                        
                        // optInt returns 0 for a missing or non-numeric key, so a field absent
                        // from the response sets that cost to 0 rather than keeping its previous
                        // value; for example, a body without "badgecost" leaves getBadgeCost at 0.
                        setBundle1Cost(descriptionObj.optInt("bundle1"));
                        setBundle2Cost(descriptionObj.optInt("bundle2"));
                        setBundle3Cost(descriptionObj.optInt("bundle3"));
                        setBundle4Cost(descriptionObj.optInt("bundle4"));
                        setEtCost(descriptionObj.optInt("etcost"));
                        setTeamCost(descriptionObj.optInt("teamcost"));
                        setPitchCost(descriptionObj.optInt("pitchcost"));
                        setBadgeCost(descriptionObj.optInt("badgecost"));
                        
                        setPercentDiscount(descriptionObj.optInt("percentdiscount"));
                        // optBoolean likewise gives false for an absent key.
                        setDiscountMode(descriptionObj.optBoolean("discountmode"));
                        setQuizIsNew(descriptionObj.optBoolean("quizisnew"));

                        Log.v(TAG, "Price manager updated!");

                        // Observers are told only after every field is set, so they read a
                        // complete set of new values.
                        notifyObservers();
                    } catch (JSONException e) {
                        Log.v(TAG, "Response couldn't be parsed: " + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failure only logs; values and observers are left unchanged.
                    Log.v(TAG, "Failed to get prices!");
                }
            });
        }
    }

    private void notifyObservers()
    {
        // The action string is the contract with receivers registered through
        // LocalBroadcastManager; the intent carries no extras, so receivers read the values from
        // the getters.
        Intent i = new Intent("purchasemanagerupdated");
        LocalBroadcastManager.getInstance(ApplicationContext.get()).sendBroadcast(i);
    }
    
    /////// GETTERS & SETTERS
    
    public int getBundle1Cost() {
        return bundle1Cost;
    }

    private void setBundle1Cost(int bundle1Cost) {
        this.bundle1Cost = bundle1Cost;
    }

    public int getBundle2Cost() {
        return bundle2Cost;
    }

    private void setBundle2Cost(int bundle2Cost) {
        this.bundle2Cost = bundle2Cost;
    }

    public int getBundle3Cost() {
        return bundle3Cost;
    }

    private void setBundle3Cost(int bundle3Cost) {
        this.bundle3Cost = bundle3Cost;
    }

    public int getBundle4Cost() {
        return bundle4Cost;
    }

    private void setBundle4Cost(int bundle4Cost) {
        this.bundle4Cost = bundle4Cost;
    }

    public int getEtCost() {
        return etCost;
    }

    private void setEtCost(int etCost) {
        this.etCost = etCost;
    }

    public int getTeamCost() {
        return teamCost;
    }

    private void setTeamCost(int teamCost) {
        this.teamCost = teamCost;
    }

    public int getPitchCost() {
        return pitchCost;
    }

    private void setPitchCost(int pitchCost) {
        this.pitchCost = pitchCost;
    }

    public int getBadgeCost() {
        return badgeCost;
    }

    private void setBadgeCost(int badgeCost) {
        this.badgeCost = badgeCost;
    }

    public int getPercentDiscount() {
        return percentDiscount;
    }

    private void setPercentDiscount(int percentDiscount) {
        this.percentDiscount = percentDiscount;
    }

    public boolean getDiscountMode() {
        return discountMode;
    }

    private void setDiscountMode(boolean discountMode) {
        this.discountMode = discountMode;
    }

    public boolean getQuizIsNew() {
        return quizIsNew;
    }

    private void setQuizIsNew(boolean quizIsNew) {
        this.quizIsNew = quizIsNew;
    }
}
