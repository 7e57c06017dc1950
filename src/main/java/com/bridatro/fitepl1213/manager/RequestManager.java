/*
 * Wraps one shared AsyncHttpClient in static GET, POST and PUT helpers. Each adds the app
 * language, the platform "Android", the app version and, when the last known address has one, its
 * country code, then sets a 15000 ms timeout before sending. GET appends these to the query
 * string, while POST and PUT put them into the given params.
 */
package com.bridatro.fitepl1213.manager;

import android.location.Address;

import com.bridatro.fitepl1213.ApplicationContext;
import com.bridatro.fitepl1213.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class RequestManager {
    /**
     * Shared by every call, so the timeout set here applies to all requests sent through it.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static final String platform = "Android";
    private static final int timeout = 15000;

    /**
     * Picks "?" or "&" by whether the URL already has a query. Example: "x?a=1" becomes
     * "x?a=1&lang=…&plfm=Android&version=…". params may be null here.
     */
    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (url.indexOf('?') >= 0) {
            url += "&lang=" + Utils.getAppLanguage(ApplicationContext.get());
        } else {
            url += "?lang=" + Utils.getAppLanguage(ApplicationContext.get());
        }
        url += "&plfm=" + platform;
        url += "&version=" + Utils.getAppVersion();
        Address userLocation = FiTLocationManager.getInstance().getLastAddress();
        if (userLocation != null) {
            String countryCode = userLocation.getCountryCode();
            if (countryCode != null) {
                url += "&country=" + countryCode;
            }
        }
        client.setTimeout(timeout);
        client.get(url, params, responseHandler);
    }

    /**
     * params must not be null, since the shared fields are written into it before sending.
     */
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        params.put("lang", Utils.getAppLanguage(ApplicationContext.get()));
        params.put("plfm", platform);
        params.put("version", Utils.getAppVersion());
        Address userLocation = FiTLocationManager.getInstance().getLastAddress();
        if (userLocation != null) {
            String countryCode = userLocation.getCountryCode();
            if (countryCode != null) {
                params.put("country", countryCode);
            }
        }
        client.setTimeout(timeout);
        client.post(url, params, responseHandler);
    }

    public static void put(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        params.put("lang", Utils.getAppLanguage(ApplicationContext.get()));
        params.put("plfm", platform);
        params.put("version", Utils.getAppVersion());
        Address userLocation = FiTLocationManager.getInstance().getLastAddress();
        if (userLocation != null) {
            String countryCode = userLocation.getCountryCode();
            if (countryCode != null) {
                params.put("country", countryCode);
            }
        }
        client.setTimeout(timeout);
        client.put(url, params, responseHandler);
    }
}
