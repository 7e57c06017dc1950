/*
 * Decides whether betting features may be shown. It combines a server-fetched list of allowed
 * country codes with the location permission, a stored age and the country geocoded from the last
 * known location. refreshAllowedCountries fills the shared allowedCountries list through
 * handleBettingCountriesResponse, and bettingEnabledForCountry reads that list, so the refresh
 * should finish first or any location check reports false. Both entry points answer through a
 * callback rather than a return value.
 */
package com.bridatro.fitepl1213.manager

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import androidx.core.app.ActivityCompat
import com.bridatro.fitepl1213.ApplicationContext
import com.bridatro.fitepl1213.FiTConfig
import com.bridatro.fitepl1213.Utils
import com.bridatro.fitepl1213.views.LoadingView
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.loopj.android.http.AsyncHttpResponseHandler
import com.loopj.android.http.RequestParams
import cz.msebera.android.httpclient.Header
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

object BettingManager {

    /**
     * Parses the countries payload. Missing fields fall back to -1, "?" and an empty list, and a
     * missing array element becomes an empty string.
     */
    private class BettingCountriesResponse (obj : JSONObject) : Serializable {

        var responsecode = -1
        var description = ""
        var data : ArrayList<String> = ArrayList()
        init {
            try {
                this.responsecode = obj.optInt("responsecode", -1)
                this.description = obj.optString("description", "?")
                val array = obj.optJSONArray("data")
                if (array != null) {
                    for (i in 0 until array.length()) {
                        this.data.add(array.optString(i, ""))
                    }
                }
            } catch (e : JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A stored "age" below this value disables betting.
     */
    const val kDefaultAge = 18

    /**
     * Replaced wholesale by each parsed response and read by bettingEnabledForCountry. The
     * geocoded code is lowercased before lookup, so "GB" is checked as "gb" and only lowercase
     * entries can match.
     */
    private var allowedCountries = ArrayList<String>()


    /**
     * Fetches only while the list is empty. A non-empty load is kept for the rest of the process,
     * and an empty or failed load is retried on the next call.
     */
    fun refreshAllowedCountries(callback : (success: Boolean) -> Unit) {
        if (allowedCountries.isEmpty()) {
            
            try {
                RequestManager.get(FiTConfig.g_getbettingcountries_url, RequestParams(),object : AsyncHttpResponseHandler() {
                    
                    override fun onSuccess(i: Int, headers: Array<Header>?, respBody: ByteArray?) {
                        try {
                            // A malformed body makes the JSONObject constructor throw
                            // JSONException, which is caught here so the callback still runs.
                            handleBettingCountriesResponse(respBody)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        callback(true)
                    }
                    
                    override fun onFailure(i: Int, headers: Array<Header>?, respBody: ByteArray?, error: Throwable?) {
                        // A failed request still reports success; the country list stays empty
                        callback(true)
                    }
                })
            } catch (e: Error) {
                e.printStackTrace()
                callback(true)
            }
        } else {
            callback(true)
        }
    }
    
    /**
     * A null body leaves the current list untouched. Otherwise the list is replaced by the parsed
     * data, which may be empty.
     */
    internal fun handleBettingCountriesResponse(responseBody: ByteArray?) {
        if (responseBody != null) {
            val json = JSONObject(String(responseBody))
            allowedCountries = BettingCountriesResponse(json).data
        }
    }
    
    
    // Betting needs location permission, an adult user and a location in an allowed country
    fun bettingEnabledForCountry(activity: Activity, callback: (enabled: Boolean) -> Unit) {
        
        // Permission stuff
        
        if (
            ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
            Utils.getStoredInt(activity, "age") < kDefaultAge
        ) {
            // Missing coarse location permission or a low age ends the check before any location
            // request or loading view.
            callback(false)
        } else {
    
            // Dismissed inside the success and failure listeners.
            LoadingView.showLoading(activity, true)
            
            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
    
            // lastLocation can complete with null when no cached fix exists, and that case reports
            // false. Passing the activity scopes the listeners to its lifecycle.
            fusedLocationClient.lastLocation.addOnSuccessListener(activity, OnSuccessListener<Location> { location ->
    
                LoadingView.dismissLoading()
    
                if (location != null) {
                    var gcd: Geocoder?
                    var addresses : List<Address>? = null
                    try {
                        gcd = Geocoder(ApplicationContext.get())
                        // Asks for at most one address, and the first result's country code
                        // decides the answer.
                        addresses = gcd.getFromLocation(location.latitude, location.longitude, 1)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        callback(false)
                        return@OnSuccessListener
                    } catch (e: Throwable) {
                        callback(false)
                        throw e
                    }
            
                    if (addresses != null && addresses.isNotEmpty()) {
                        val code = addresses[0].countryCode
                        if (code != null) {
                            if (allowedCountries.contains(code.lowercase())) {
                                callback(true)
                            } else {
                                callback(false)
                            }
                        } else {
                            callback(false)
                        }
                    } else {
                        callback(false)
                    }
                } else {
                    callback(false)
                }
            }).addOnFailureListener(activity, OnFailureListener { e ->
                e.printStackTrace()
                LoadingView.dismissLoading()
                callback(false)
            })
        }
    }
}
