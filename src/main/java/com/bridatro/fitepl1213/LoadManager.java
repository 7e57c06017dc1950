/*
 * A singleton that fetches JSON by URL, keeps at most three HTTP requests in flight, caches each
 * response body in DataStore and announces it with a local broadcast. dataForURLString returns
 * whatever is cached at once and puts a fetch at the head of the queue when the cache is missing,
 * forced or stale. beginDataLoad appends three session URLs to the tail. initLoad starts queued
 * items while slots are free. Each response goes through dataLoaded, which stores, broadcasts and
 * starts the next item. Each LoadItem's currentQueue records which list holds it: loadQueue,
 * activeQueue or null.
 */
package com.bridatro.fitepl1213;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.bridatro.fitepl1213.webclient.SessionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/** This class prevents too many connections simultaneously
 * @category network
 * 
 */
public class LoadManager
{
	/**
	 * Created lazily by initInstance or getInstance.
	 */
	private static LoadManager instance;
	/**
	 * Broadcast action sent after every response, with extras "url" and "data"; "data" is null
	 * when the request failed.
	 */
	public static final String kLoadManagerUpdated = "loadmanagerloadeddata";
	
	/**
	 * initLoad stops starting requests once currentConcurrent reaches this cap.
	 */
	private final int kMaxConcurrentRequests = 3;
	/**
	 * Raised in doNextLoad when a request starts and lowered in dataLoaded for every success or
	 * failure.
	 */
	private int currentConcurrent = 0;
	
	/**
	 * Waiting items with the front at index 0; pushToFront inserts there and addUrl appends.
	 */
	private ArrayList<LoadItem> loadQueue = new ArrayList<LoadItem>();
	private ArrayList<LoadItem> activeQueue = new ArrayList<LoadItem>();
	
	/**
	 * One LoadItem per URL; dataLoaded drops the entry, so a later request for the same URL builds
	 * a new item.
	 */
	private Map<String,LoadItem> itemLookup = new HashMap<String,LoadItem>();
	
	private LoadManager()
	{
	}
	
	public static void initInstance()
	{
		if (instance == null)
		{
			instance = new LoadManager();
		}
	}
	
	public static LoadManager getInstance()
	{
		if (instance == null)
		{
			LoadManager.initInstance();
		}
		return instance;
	}
	
	/**
	 * Without a data connection nothing is queued.
	 */
	public void beginDataLoad()
    {
		if (Utils.dataConnection(ApplicationContext.get()))
        {
            this.doDataLoad();
        }
    }
	
	/**
	 * Returns the cached JSON, possibly null, straight away; a refreshed copy arrives later
	 * through the kLoadManagerUpdated broadcast. Example: cached 90000 ms ago with refreshInterval
	 * 60000 gives stale, so a fetch is queued but the old data is still returned.
	 */
	public String dataForURLString(String aURLString, boolean forceReload, int refreshInterval)
    {
        
        String data = DataStore.getInstance().retrieveCachedJSON(aURLString);
        Date modifyDate = DataStore.getInstance().lastUpdateForCachedJSON(aURLString);
        
        // With no cache and no connection it only shows an alert, queues nothing and returns null.
        if ((data == null) && (!Utils.dataConnection(ApplicationContext.get())))
        {
            Utils.simpleAlert(ApplicationContext.get(),"Check your Data connection is active");
            
        }
        else
        {
            if ((data == null) || forceReload)
            {
                this.pushToFront(aURLString);
            }
            else
            {
                Date now = new Date();
                // Reached only when cached data exists; the age is compared in milliseconds.
                if ((now.getTime()-modifyDate.getTime()) > refreshInterval)
                {
                	this.pushToFront(aURLString);
                }
            }
        }
        return data;
    }
	
	/**
	 * Each LoadItem callback calls this once; on failure data is null, so the cache is untouched
	 * but observers are still told.
	 */
	public void dataLoaded(String aURLString,String data)
    {
		LoadingView.dismissLoading();
		currentConcurrent--;
		removeFromActive(aURLString);
		if (data != null)
		{
			DataStore.getInstance().storeCachedJSON(data, aURLString);
		}
		
		notifyObservers(aURLString, data);
        
        // Runs after removeFromActive, which finds the item by this same key.
        itemLookup.remove(aURLString);
        
        
        // One freed slot starts at most one waiting item.
        if (loadQueue.size() > 0)
        {
        	this.doNextLoad();
        }
    }
	
	private void removeFromActive(String aURLString)
	{
		LoadItem foundItem = itemLookup.get(aURLString);
        foundItem.currentQueue = null;
        activeQueue.remove(foundItem);
	}
	
	/**
	 * Moves a URL to the head of the waiting queue unless it is already in flight. A queued item
	 * moves to index 0; an unknown URL gets a new item there; a tracked item with no queue is put
	 * back there.
	 */
	private void pushToFront(String aURLString)
	{
		LoadItem foundItem = (LoadItem)itemLookup.get(aURLString);
		if ((foundItem == null)||(foundItem.currentQueue != activeQueue))
		{
			if ((foundItem!=null)&&(foundItem.currentQueue == loadQueue))
			{
				// Example: an item at index 3 is inserted at 0, which shifts the old copy to 4, so
				// remove(currentIndex+1) deletes it.
				int currentIndex = loadQueue.indexOf(foundItem);
				if (currentIndex != 0)
				{
					loadQueue.add(0, foundItem);
					loadQueue.remove(currentIndex+1);
				}
			}
			else
			{
				if (foundItem == null)
				{
					foundItem = new LoadItem(aURLString,loadQueue,this);
					
				}
				else
				{
					foundItem.currentQueue = loadQueue;
				}
				loadQueue.add(0, foundItem);
				itemLookup.put(aURLString, foundItem);
			}
			// If every slot is busy the item waits until dataLoaded frees one.
			initLoad();
	 	}
	}
	
	private void doDataLoad()
	{
		Log.v("LOADMANAGER", "BEGIN DATA LOAD");
		// With no session ID nothing is queued.
		String sessionid = SessionManager.getInstance().getDefaultSessionID();
		
		if (sessionid != null)
		{
			this.addUrl(String.format("http://api.footballgame.example/public/v1.0/getPlayers?sessionid=%s", sessionid));
			this.addUrl(String.format("http://api.footballgame.example/public/v1.0/getFixtureWeeks?sessionid=%s", sessionid));
			this.addUrl(String.format("http://api.footballgame.example/public/v1.0/getUserTeam?sessionid=%s", sessionid));
			this.initLoad();
		}
		
	}
	
	private void notifyObservers(String aURLString, String data)
    {
        Intent intent = new Intent(kLoadManagerUpdated);
        intent.putExtra("url", aURLString);
        intent.putExtra("data", data);
        LocalBroadcastManager.getInstance(ApplicationContext.get()).sendBroadcast(intent);

    }
	
	/**
	 * Appends to the tail, unlike pushToFront; a URL already queued or active is left where it is.
	 */
	private void addUrl(String aURLString)
    {
        LoadItem foundItem = (LoadItem)itemLookup.get(aURLString);
        if (foundItem == null)
        {
            foundItem = new LoadItem(aURLString,loadQueue,this);
            itemLookup.put(aURLString, foundItem);
            loadQueue.add(foundItem);
        }
        else if (foundItem.currentQueue == null)
        {
            loadQueue.add(foundItem);
            foundItem.currentQueue = loadQueue;
        }
    }
	
	private void initLoad()
    {
        while ((loadQueue.size() > 0) && (currentConcurrent < kMaxConcurrentRequests))
        {
            this.doNextLoad();
        }
    }
	
	
	/**
	 * Needs a non-empty loadQueue. An item already requesting is dropped from the waiting list
	 * without taking a slot, and its currentQueue is cleared.
	 */
	private void doNextLoad()
    {
        LoadItem nextItem = (LoadItem)loadQueue.get(0);
        if (!nextItem.requesting)
        {
            nextItem.makeRequest();
            activeQueue.add(nextItem);
            nextItem.currentQueue = activeQueue;
            currentConcurrent++;
        }
        else
        {
            nextItem.currentQueue = null;
        }
        loadQueue.remove(0);
    }
	
	/**
	 * currentQueue points at loadQueue, at activeQueue, or is null when the item is in neither.
	 */
	private class LoadItem
    {
        private String urlString;
        public boolean requesting;
        public ArrayList<LoadItem> currentQueue;
        
        private LoadManager parent;
        
        public LoadItem(String aURLString, ArrayList<LoadItem> aQueue, LoadManager aParent)
        {
            urlString = aURLString;
            currentQueue = aQueue;
            parent = aParent;
        }
        
        public void makeRequest()
        {
            // Set before the request goes out, so doNextLoad will not start it a second time.
            requesting = true;

            
            RequestManager.get(urlString, null, new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                	Log.v("INFO", "DATA LOAD SUCCESS");
                    // The body is decoded with the platform's default charset.
                    String data = new String(responseBody);
                    parent.dataLoaded(urlString, data);
                }
                
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytearray, Throwable error)
                {
                	Log.v("LOADMANAGER", "DATA LOAD FAILED");
                	parent.dataLoaded(urlString, null);
                }
            });
        }
    }
	
}
