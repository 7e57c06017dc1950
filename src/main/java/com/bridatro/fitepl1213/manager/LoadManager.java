/*
 * Keeps a single queue of GET requests keyed by URL, with at most three in flight at once, and
 * caches each response that passes validation in DataStore. beginDataLoad queues the apps URL;
 * when that response arrives, handleStartupDataReceived updates currentApp and availableApps and
 * calls doDataLoad, which queues the players, fixture-weeks and active-team URLs. dataForURLString
 * returns cached JSON and moves the URL to the head of the queue when the cache is missing, forced
 * or too old. Each LoadItem moves between loadQueue, activeQueue and no queue, and dataLoaded
 * frees its slot, broadcasts kLoadManagerUpdated and starts the next load.
 */
package com.bridatro.fitepl1213.manager;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridatro.fitepl1213.ApplicationContext;
import com.bridatro.fitepl1213.DataStore;
import com.bridatro.fitepl1213.FiTConfig;
import com.bridatro.fitepl1213.Utils;
import com.bridatro.fitepl1213.activity.WeeklySummaryActivity;
import com.bridatro.fitepl1213.views.LoadingView;
import com.bridatro.fitepl1213.webClient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadManager {

    /**
     * Set by doDataLoad; validDataForUrl compares each finished URL with this, ignoring case, to
     * send the body to handleTeamDataReceived.
     */
    private String activeTeamRequestUrl;
    /**
     * Set by doDataLoad; a response for this URL is checked by handleFixtureWeeksDataReceived
     * before it is cached.
     */
    private String fixtureWeeksRequestUrl;
    public static final String kAppChanged = "appchanged";
    private static LoadManager instance;
    public static final String kLoadManagerUpdated = "loadmanagerloadeddata";
    /**
     * Upper bound on currentConcurrent; initLoad and dataLoaded start new requests only while
     * fewer than this are in flight.
     */
    private final int kMaxConcurrentRequests = 3;
    /**
     * Set by beginDataLoad; a response for this URL goes through handleStartupDataReceived.
     */
    private String appsUrl;
    public static final String kNewCompAvailable = "newcompavailable";
    /**
     * Latest availableapps array; while null, isPromoMode returns true and app() returns null.
     */
    public JSONArray availableApps;
    /**
     * Starts as "0" and reset() sets it to ""; it is matched against each entry's appid, ignoring
     * case.
     */
    public String currentApp;
    /**
     * Count of requests started by doNextLoad whose dataLoaded has not yet run.
     */
    private int currentConcurrent = 0;
    /**
     * URLs waiting to start; index 0 loads next, addUrl appends at the end and pushToFront inserts
     * at the head.
     */
    private ArrayList<LoadItem> loadQueue = new ArrayList<>();
    private ArrayList<LoadItem> activeQueue = new ArrayList<>();
    /**
     * One LoadItem per URL while it is queued or loading; dataLoaded removes the entry, so a later
     * request for the same URL builds a fresh item.
     */
    private Map<String, LoadItem> itemLookup = new HashMap<String, LoadItem>();

    public static void initInstance() {
        if (instance == null) {
            instance = new LoadManager();
        }
    }

    public static LoadManager getInstance() {
        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    private LoadManager() {
        currentApp = "0";
    }

    /**
     * Uses the restored session id when none is given; with no connection or no session at all,
     * nothing is queued. PurchaseManager.updatePrices is called whatever the outcome.
     */
    public void beginDataLoad(String sessionId) {
        if (Utils.dataConnection(ApplicationContext.get())) {
            if (sessionId == null) {
                sessionId = Utils.RestoreCurrentSessionId(ApplicationContext.get());
            }

            if (sessionId != null) {
                appsUrl = String.format(FiTConfig.g_getapps_url, sessionId);
                addUrl(appsUrl);
                initLoad();
            }
        }
        PurchaseManager.getInstance().updatePrices();
    }

    /**
     * Returns the cached JSON at once, or null, and may schedule a fetch whose result arrives
     * later through the kLoadManagerUpdated broadcast. Example: with ageInMilliseconds 60000 and a
     * cache written 90000 ms ago, the difference of 90000 exceeds the limit, so the URL is pushed
     * to the front; at 30000 ms nothing is queued.
     */
    public String dataForURLString(String urlString, boolean forceUpdate, int ageInMilliseconds) {
        String returnObject = DataStore.getInstance().retrieveCachedJSON(urlString);
        Date cacheLastUpdate = DataStore.getInstance().lastUpdateForCachedJSON(urlString);

        // With neither a cache entry nor a connection, nothing is queued and null is returned.
        if (returnObject != null || Utils.dataConnection(ApplicationContext.get())) {
            if (returnObject != null && !forceUpdate) {
                Date now = new Date();
                long nowMillis = now.getTime();
                long cacheMillis = cacheLastUpdate.getTime();
                long difference = nowMillis - cacheMillis;
                if (difference > ageInMilliseconds) {
                    pushToFront(urlString);
                }
            } else {
                // A missing cache entry or forceUpdate always schedules a fetch, even if the cache
                // is fresh.
                pushToFront(urlString);
            }
        }
        return returnObject;
    }

    /**
     * Request state for one URL; currentQueue is loadQueue, activeQueue or null, and pushToFront
     * and addUrl compare it by identity to tell where the item sits. requesting is set once and
     * never cleared.
     */
    private class LoadItem {
        private String urlString;
        public ArrayList<LoadItem> currentQueue;
        public boolean requesting;
        private LoadManager parent;

        public LoadItem(String urlString, ArrayList<LoadItem> queue, LoadManager parent) {
            this.urlString = urlString;
            currentQueue = queue;
            this.parent = parent;
        }

        /**
         * URLs under CHECKD_BASE_URL go through RequestMgr and all others through
         * RequestManager.get. Each success or failure callback calls parent.dataLoaded, passing
         * null on failure so the slot is still released.
         */
        public void makeRequest() {
            requesting = true;
            if (urlString.startsWith(FiTConfig.CHECKD_BASE_URL())) {
                RequestMgr.INSTANCE.getRequest(ApplicationContext.get(), urlString, new Function3<Boolean, String, Object, Unit>() {
                    @Override
                    public Unit invoke(Boolean aBoolean, String s, Object o) {
                        if (aBoolean) {
                            // The third callback argument is cast to String and used as the body.
                            parent.dataLoaded(urlString, (String) o);
                        } else {
                            parent.dataLoaded(urlString, null);
                        }
                        return null;
                    }
                });
            } else {
                RequestManager.get(urlString, null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        Log.v("LOADMANAGER", "onStart");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Log.v("LOADMANAGER", "onSuccess");
                        // Decodes the body with the platform default charset.
                        String result = new String(responseBody);
                        parent.dataLoaded(urlString, result);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Log.v("LOADMANAGER", "onFailure");
                        parent.dataLoaded(urlString, null);
                    }

                    @Override
                    public void onRetry(int retryNo) {
                        Log.v("LOADMANAGER", "onRetry");
                    }

                    @Override
                    public void onFinish() {
                        Log.v("LOADMANAGER", "onFinish");
                    }
                });
            }
        }
    }

    /**
     * Completion path for every request. It frees the concurrency slot, caches the result only if
     * validDataForUrl accepts it, and then broadcasts the result even when it is null or rejected,
     * so observers learn that the load ended.
     */
    public void dataLoaded(String urlString, String result) {
        currentConcurrent--;
        removeFromActive(urlString);
        if (result != null && validDataForUrl(urlString, result)) {
            DataStore.getInstance().storeCachedJSON(result, urlString);
        }
        notifyObservers(urlString, result);
        // Dropping the entry lets addUrl or pushToFront create a new item for this URL next time.
        itemLookup.remove(urlString);

        // Starts at most one more load for each completion, keeping the number in flight within
        // kMaxConcurrentRequests.
        if (loadQueue.size() > 0 && currentConcurrent < kMaxConcurrentRequests) {
            doNextLoad();
        }

        if (activeQueue.size() == 0 && loadQueue.size() == 0) {

        }
    }

    /**
     * Picks a handler by comparing the URL, ignoring case, with the three tracked URLs; any other
     * URL is accepted unchanged. A JSONException from a handler is logged and rejects the data, so
     * it is not cached.
     */
    private boolean validDataForUrl(String url, String data) {
        if (data == null) return false;
        if (url.equalsIgnoreCase(activeTeamRequestUrl)) {
            try {
                return handleTeamDataReceived(data);
            } catch (JSONException e) {
                Log.v("LOADMANAGER", e.getLocalizedMessage());
                e.printStackTrace();
                return false;
            }
        } else if (url.equalsIgnoreCase(appsUrl)) {
            try {
                return handleStartupDataReceived(data);
            } catch (JSONException e) {
                Log.v("LOADMANAGER", e.getLocalizedMessage());
                e.printStackTrace();
                return false;
            }
        } else if (url.equalsIgnoreCase(fixtureWeeksRequestUrl)) {
            try {
                return handleFixtureWeeksDataReceived(data);
            } catch (JSONException e) {
                Log.v("LOADMANAGER", e.getLocalizedMessage());
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Copies the active team's flags into stored keys. coach and admin become true only for the
     * string "true" in any case. A missing age, or one that is no number, stores -1.
     */
    private boolean handleTeamDataReceived(String data) throws JSONException {
        // A body whose description is the session-not-found message is rejected, so no keys are
        // stored and nothing is cached.
        JSONObject teamData = new JSONObject(data);
        String description = teamData.optString("description");
        if (description.equalsIgnoreCase("No such session found")) {
            handleSessionExpired();
            return false;
        }
        if (teamData.optString("userteamid") == null) {
            Utils.removeStoredKey("activeteamid", ApplicationContext.get());
            return false;
        }
        Utils.setStoredStringKey("activeteamid", teamData.optString("userteamid"), ApplicationContext.get());

        Utils.setStoredBooleanKey("iscoach", Boolean.valueOf(teamData.optString("coach")), ApplicationContext.get());
        Utils.setStoredBooleanKey("isadmin", Boolean.valueOf(teamData.optString("admin")), ApplicationContext.get());
        Utils.setStoredIntegerKey("age", teamData.optInt("age", -1), ApplicationContext.get());
        Utils.setStoredStringKey("minileagueid", teamData.optString("minileagueid"), ApplicationContext.get());
        Utils.setStoredStringKey("supportsteamid", teamData.optString("supportsid"), ApplicationContext.get());

        return true;
    }

    private void handleSessionExpired() {
        // TODO: Handle session expired
    }

    /**
     * The app state changes only when responsecode is 0; a missing code also reads as 0 through
     * optInt. Every other code skips all of it, yet still returns true, so the body is cached.
     */
    private boolean handleStartupDataReceived(String data) throws JSONException {
        String defaultSessionId = SessionManager.getInstance().getDefaultSessionID();
        JSONObject appData = new JSONObject(data);
        if (appData.optInt("responsecode") == 0) {
            LocalBroadcastManager.getInstance(ApplicationContext.get())
                    .sendBroadcast(new Intent(kAppChanged));
            JSONObject dataObject = appData.optJSONObject("data");
            // By operator precedence this reads as (no current app and no app list) or no default
            // session; in that case the server values are taken without comparing them to the old
            // ones.
            if (currentApp == null && availableApps == null || defaultSessionId == null) {
                currentApp = dataObject.optString("currentappid");
                availableApps = dataObject.optJSONArray("availableapps");
                LocalBroadcastManager.getInstance(ApplicationContext.get())
                        .sendBroadcast(new Intent(kAppChanged));
            } else {
                String newApp = dataObject.optString("currentappid");
                // Switching to a different current app clears all cached JSON, so data cached for
                // the previous app is not served.
                if (!currentApp.equalsIgnoreCase(newApp)) {
                    DataStore.getInstance().clearCaches();
                    currentApp = newApp;
                    LocalBroadcastManager.getInstance(ApplicationContext.get())
                            .sendBroadcast(new Intent(kAppChanged));
                }
                JSONArray newApps = dataObject.optJSONArray("availableapps");
                if (newApps != null) {
                    // Each entry with status "a" that the previous availableApps listed with
                    // status "p" triggers kAppChanged and a kNewCompAvailable broadcast carrying
                    // its name, or "?" when the name is missing.
                    for (int i = 0; i < newApps.length(); i++) {
                        JSONObject newAppObject = newApps.optJSONObject(i);
                        String status = null;
                        if (newAppObject != null) {
                            status = newAppObject.optString("status");
                        }
                        if (newAppObject != null && status.equalsIgnoreCase("a")) {
                            if (appNewlyActive(newAppObject.optString("appid"))) {
                                LocalBroadcastManager.getInstance(ApplicationContext.get())
                                        .sendBroadcast(new Intent(kAppChanged));
                                Intent newCompEvent = new Intent(kNewCompAvailable);
                                newCompEvent.putExtra("compname", newAppObject.optString("name", "?"));
                                LocalBroadcastManager.getInstance(ApplicationContext.get())
                                        .sendBroadcast(newCompEvent);
                            }
                        }
                    }
                    // Replaced only after the loop, because appNewlyActive has to compare against
                    // the old list.
                    availableApps = newApps;
                }
            }
            // Runs after either branch, so every accepted apps response queues the follow-up URLs.
            doDataLoad();
        }
        return true;
    }

    /**
     * True only when the held availableApps has this appid, ignoring case, with status "p"; false
     * while no list is held.
     */
    private boolean appNewlyActive(String appId) {
        if (availableApps == null) return false;
        for (int i = 0; i < availableApps.length(); i++) {
            JSONObject appObject = availableApps.optJSONObject(i);
            if (appId.equalsIgnoreCase(appObject.optString("appid"))) {
                String status = appObject.optString("status");
                if (status.equalsIgnoreCase("p")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only a body with a weeks array is examined; getInt throws when appid is missing, which makes
     * validDataForUrl reject the body. Example: stored week 5 and received 6 opens
     * WeeklySummaryActivity and then stores 6; a stored 0 opens nothing, and a received 0 is never
     * stored.
     */
    private boolean handleFixtureWeeksDataReceived(String data) throws JSONException {
        JSONObject defaultWeeksData = new JSONObject(data);
        if (defaultWeeksData.optJSONArray("weeks") != null) {
            int componentId = defaultWeeksData.getInt("appid");
            int defaultWeekId = defaultWeeksData.optInt("currentweekid", 0);

            if (defaultWeekId != 0) {
                String currentWeekKey = String.format(Locale.getDefault(), "comp_%d_current_week", componentId);
                int oldWeekId = Utils.getStoredInt(ApplicationContext.get(), currentWeekKey);
                if (oldWeekId != 0 && oldWeekId < defaultWeekId) {
                    LoadingView.dismissLoading();
                    Intent intent = new Intent(ApplicationContext.get(), WeeklySummaryActivity.class);
                    // NEW_TASK is required because the application context, not an activity,
                    // starts the activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ApplicationContext.get().startActivity(intent);
                }

                Utils.setStoredIntegerKey(currentWeekKey, defaultWeekId, ApplicationContext.get());
            }
        }

        return true;
    }

    /**
     * Detaches the item from any queue and takes it out of activeQueue; it expects an itemLookup
     * entry for the URL.
     */
    private void removeFromActive(String urlString) {
        LoadItem lookupItem = itemLookup.get(urlString);
        lookupItem.currentQueue = null;
        activeQueue.remove(lookupItem);
    }

    /**
     * Leaves an item that is already in flight alone. Otherwise it moves the URL to the head, or
     * adds it there, and starts loading. Example: for loadQueue [A,B,C], pushToFront(C) finds
     * wasIndex 2; the add gives [C,A,B,C] and remove(3) gives [C,A,B].
     */
    private void pushToFront(String urlString) {
        LoadItem lookupItem = itemLookup.get(urlString);
        if (lookupItem != null && lookupItem.currentQueue == activeQueue) return;
        if (lookupItem != null &&
                (lookupItem.currentQueue == loadQueue)) {
            int wasIndex = loadQueue.indexOf(lookupItem);
            if (wasIndex != 0) {
                loadQueue.add(0, lookupItem);
                // The +1 makes up for the shift that the insertion at index 0 caused.
                loadQueue.remove(wasIndex + 1);
            }
            initLoad();
        } else {
            if (lookupItem == null) {
                lookupItem = new LoadItem(urlString, loadQueue, this);
            } else {
                // An item with no queue (currentQueue null) is put back at the head rather than
                // recreated.
                lookupItem.currentQueue = loadQueue;
            }
            loadQueue.add(0, lookupItem);
            itemLookup.put(urlString, lookupItem);
            initLoad();
        }
    }

    /**
     * Needs a session id from SessionManager or the restored one; without either, nothing is
     * queued. The fixture-weeks and active-team URLs are kept in fields so that validDataForUrl
     * can recognise their responses.
     */
    private void doDataLoad() {
        Log.v("LOADMANAGER", "BEGIN DATA LOAD");
        String defaultSessionId = SessionManager.getInstance().getDefaultSessionID();
        if (defaultSessionId == null)
            defaultSessionId = Utils.RestoreCurrentSessionId(ApplicationContext.get());

        if (defaultSessionId == null) return;

        String playersUrl = String.format(FiTConfig.g_getplayers_url, defaultSessionId);
        addUrl(playersUrl);
        fixtureWeeksRequestUrl = String.format(Locale.getDefault(), FiTConfig.g_getfixtureweeks_url, defaultSessionId);
        addUrl(fixtureWeeksRequestUrl);
        activeTeamRequestUrl = String.format(Locale.getDefault(), FiTConfig.g_getactiveuserteam_url, defaultSessionId);
        addUrl(activeTeamRequestUrl);
        initLoad();
    }

    /**
     * Receivers read the extras "url" and "data"; data is null when the request failed.
     */
    private void notifyObservers(String urlString, String result) {
        Intent intent = new Intent(kLoadManagerUpdated);
        intent.putExtra("url", urlString);
        intent.putExtra("data", result);
        LocalBroadcastManager.getInstance(ApplicationContext.get())
                .sendBroadcast(intent);
    }

    /**
     * Appends the URL to the end of loadQueue unless it is already queued or in flight, so a
     * duplicate call adds nothing. An item whose currentQueue is null is queued again.
     */
    private void addUrl(String urlString) {
        LoadItem lookupItem = itemLookup.get(urlString);
        if (lookupItem == null) {
            LoadItem newItem = new LoadItem(urlString, loadQueue, this);
            itemLookup.put(urlString, newItem);
            loadQueue.add(newItem);
        } else {
            if (lookupItem.currentQueue == null) {
                loadQueue.add(lookupItem);
                lookupItem.currentQueue = loadQueue;
            }
        }
    }

    /**
     * Starts requests from the head until the queue is empty or three are in flight.
     */
    private void initLoad() {
        while (loadQueue.size() > 0 && currentConcurrent < kMaxConcurrentRequests) {
            doNextLoad();
        }
    }

    /**
     * Always removes the head of loadQueue. An item whose request has already started is only
     * detached, not requested again, and takes no slot.
     */
    private void doNextLoad() {
        LoadItem itemToLoad = loadQueue.get(0);
        if (!itemToLoad.requesting) {
            itemToLoad.makeRequest();
            activeQueue.add(itemToLoad);
            itemToLoad.currentQueue = activeQueue;
            currentConcurrent++;
        } else {
            itemToLoad.currentQueue = null;
        }
        loadQueue.remove(0);
    }

    public void refreshActiveTeamSpecificData() {
        // Clearing all cached JSON first means later dataForURLString calls find no cache and
        // fetch again.
        DataStore.getInstance().clearCaches();
        String defaultSessionId = SessionManager.getInstance().getDefaultSessionID();
        beginDataLoad(defaultSessionId);
    }

    /**
     * True when no app list is loaded, when currentApp is not in the list, or when its entry has
     * status "p".
     */
    public boolean isPromoMode() {
        if (availableApps == null) {
            return true;
        }
        for (int i = 0; i < availableApps.length(); i++) {
            JSONObject appObject = availableApps.optJSONObject(i);
            if (currentApp.equalsIgnoreCase(appObject.optString("appid"))) {
                return appObject.optString("status").equalsIgnoreCase("p");
            }
        }
        return true;
    }

    public void reset() {
        availableApps = null;
        // With availableApps null, isPromoMode returns true and app() returns null until the next
        // apps response sets them again.
        currentApp = "";
        LocalBroadcastManager.getInstance(ApplicationContext.get())
                .sendBroadcast(new Intent(kAppChanged));
    }

    /**
     * Returns the availableApps entry whose appid matches currentApp, ignoring case, or null.
     */
    public JSONObject app() {
        if (availableApps == null) {
            return null;
        }
        for (int i = 0; i < availableApps.length(); i++) {
            JSONObject appObject = availableApps.optJSONObject(i);
            if (currentApp.equalsIgnoreCase(appObject.optString("appid"))) {
                return appObject;
            }
        }

        return null;
    }
}
