/*
 * Shows promotional offers in a RecyclerView split across three tabs: free bets, special offers
 * and casino offers. Each onResume fetches the promo JSON over HTTP and parses each category into
 * its own list. It then copies the list for the selected tab into offers, the list the adapter was
 * built with, and notifies the adapter. Tab presses swap which category is copied in without a new
 * request, and tapping an offer opens its link in a Chrome tab and logs an analytics event.
 */
package com.bridatro.fitepl1213.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bridatro.fitepl1213.FiTConfig
import com.bridatro.fitepl1213.Utils
import com.bridatro.fitepl1213.adapter.OffersAdapter
import com.bridatro.fitepl1213.manager.RequestManager
import com.bridatro.fitepl1213.model.OfferModel
import com.bridatro.fitepl1213.views.LoadingView
import com.bridatro.fitepl1213.webClient.SessionManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.loopj.android.http.AsyncHttpResponseHandler

import cz.msebera.android.httpclient.Header

import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class OffersActivity : Activity() {

    private var noOffersLbl: TextView? = null
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var adapter: OffersAdapter
    private var freeBetsTab: Button? = null
    private var specialOffersTab: Button? = null
    private var casinoOffersTab: Button? = null

    /**
     * The adapter holds this exact list, so its contents are replaced in place rather than a new
     * list being assigned.
     */
    private val offers: ArrayList<OfferModel> = ArrayList<OfferModel>()
    /**
     * Holds each category from the last successful response, so switching tabs needs no new
     * request.
     */
    private val freeBets: ArrayList<OfferModel> = ArrayList<OfferModel>()
    private val specialOffers: ArrayList<OfferModel> = ArrayList<OfferModel>()
    private val casinoOffers: ArrayList<OfferModel> = ArrayList<OfferModel>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offers)

        noOffersLbl = this.findViewById(R.id.noOffersLbl)
        freeBetsTab = this.findViewById(R.id.btn_tab_freebets)
        // Free bets start selected, so the first response fills the screen with that category.
        freeBetsTab?.isSelected = true
        specialOffersTab = this.findViewById(R.id.btn_tab_specialoffers)
        casinoOffersTab = this.findViewById(R.id.btn_tab_casinooffers)
        linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.offersRecyclerView).layoutManager = linearLayoutManager
        adapter = OffersAdapter(offers, this)
        findViewById<RecyclerView>(R.id.offersRecyclerView).adapter = adapter

    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so returning to the screen reloads the offers.
        getPromoData()
    }


    private fun getPromoData() {
        // When there is no connection, no request is sent and only an alert is shown.
        if (Utils.dataConnection(this)) {
            LoadingView.showLoading(this, true)
            val url = String.format(Locale.ENGLISH, FiTConfig.g_getpromos_url, SessionManager.getInstance().getDefaultSessionID())

            RequestManager.get(url, null, object : AsyncHttpResponseHandler() {
                override fun onSuccess(statusCode: Int, headers: Array<Header>, responseBody: ByteArray) {
                    var response: JSONObject? = null
                    try {
                        // A body that is not valid JSON leaves response null; the finally block
                        // still passes it on, so the loader closes and the failure alert appears.
                        response = JSONObject(String(responseBody))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    finally {
                        handlePromoData(response)
                    }

                }

                override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, error: Throwable?) {
                    // Network and HTTP errors take the same path as an unparseable body.
                    handlePromoData(null)
                }
            })
        }
        else {
            Utils.simpleAlert(this, getString(R.string.offlineerror))
        }
    }

    private fun handlePromoData(response: JSONObject?) {
        // The loader is dismissed first so that it closes on every outcome, failures included.
        LoadingView.dismissLoading()
        if (response != null) {
            val responseCode = response.optInt("responsecode", -1)
            val description = response.optString("description", "?")
            // Only responsecode 0 counts as success; a missing code reads as -1 and leads to an
            // alert showing description, or "?" when that is absent.
            if ((responseCode == 0)) {
                // success
                val data = response.optJSONObject("data")
                // Without a data object nothing is cleared or redrawn, so the previous offers stay
                // on screen.
                if (data != null) {
                    var offersobj: JSONArray?

                    // Handle Free Bets
                    freeBets.clear()
                    offersobj = data.optJSONArray("freebets")
                    if (offersobj != null) {
                        // An empty array gives the range 0..-1, which runs no iterations and
                        // leaves the category empty.
                        for (i in 0..offersobj.length() - 1) {
                            freeBets.add(OfferModel(offersobj.get(i) as JSONObject))
                        }
                    }

                    // Handle Special Offers
                    specialOffers.clear()
                    offersobj = data.optJSONArray("special_offers")
                    if (offersobj != null) {
                        for (i in 0..offersobj.length() - 1) {
                            specialOffers.add(OfferModel(offersobj.get(i) as JSONObject))
                        }
                    }

                    // Handle Casino Offers
                    casinoOffers.clear()
                    offersobj = data.optJSONArray("casino_offers")
                    if (offersobj != null) {
                        for (i in 0..offersobj.length() - 1) {
                            casinoOffers.add(OfferModel(offersobj.get(i) as JSONObject))
                        }
                    }




                    offers.clear()
                    // The press handlers keep exactly one tab selected, so one category is shown;
                    // if no tab were selected, offers would stay cleared.
                    if (freeBetsTab?.isSelected == true) {
                        offers.addAll(freeBets)
                    }
                    else if (specialOffersTab?.isSelected == true) {
                        offers.addAll(specialOffers)
                    }
                    else if (casinoOffersTab?.isSelected == true) {
                        offers.addAll(casinoOffers)
                    }
                    adapter.notifyDataSetChanged()
                    // The empty-state label shows only when the chosen category has no offers.
                    noOffersLbl?.visibility = if (offers.size > 0) View.GONE else View.VISIBLE
                }
            }
            else {
                // failed
                Utils.simpleAlert(this, description)
            }
        }
        else {
            // request failed
            Utils.simpleAlert(this, getString(R.string.failedToGetOffers))
        }
    }

    /**
     * Copies the category into offers instead of handing the category list to the adapter, so
     * clearing offers never empties the stored category.
     */
    private fun setOffers(off: ArrayList<OfferModel>) {
        offers.clear()
        offers.addAll(off)
        adapter.notifyDataSetChanged()
        noOffersLbl?.visibility = if (offers.size > 0) View.GONE else View.VISIBLE
    }

    fun home(v: View) {
        // Disabling the view stops further taps while the activity finishes.
        v.isEnabled = false
        finish()
    }

    fun claimBonusPressed(offer: OfferModel?) {
        if (offer != null) {
            var url = ""
            // The primary url is used first, and backupUrl only when url is empty; with both empty
            // nothing opens and no event is logged.
            if (offer.url.length > 0) {
                url = offer.url
            }
            else if (offer.backupUrl.length > 0) {
                url = offer.backupUrl
            }

            if (url.length > 0) {
                this.let {
                    Utils.openChromeTab(it, url)

                    // log to FB Analytics
                    val bundle = Bundle()
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Offer")
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Click")
                    bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, offer.bookieName)
                    // Logged as a view_item event with category Offer, name Click and the bookie
                    // name as the variant.
                    FirebaseAnalytics.getInstance(it).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)
                }
            }
        }
    }

    fun freeBetsPressed(v: View) {
        // Pressing the tab that is already selected does nothing; otherwise the three flags are
        // set so that only this tab is selected, and its category is shown.
        if (!v.isSelected) {
            freeBetsTab?.isSelected = true
            specialOffersTab?.isSelected = false
            casinoOffersTab?.isSelected = false
            setOffers(freeBets)
        }
    }

    fun specialOffersPressed(v: View) {
        if (!v.isSelected) {
            freeBetsTab?.isSelected = false
            specialOffersTab?.isSelected = true
            casinoOffersTab?.isSelected = false
            setOffers(specialOffers)
        }
    }

    fun casinoOffersPressed(v: View) {
        if (!v.isSelected) {
            freeBetsTab?.isSelected = false
            specialOffersTab?.isSelected = false
            casinoOffersTab?.isSelected = true
            setOffers(casinoOffers)
        }
    }
}
