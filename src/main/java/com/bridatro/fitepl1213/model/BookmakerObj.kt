/*
 * Wraps a bookmaker JSON object, reading its name, its cleansed name and a nested branding block
 * that holds a logo and three colour arrays.
 */
package com.bridatro.fitepl1213.model

import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

class BookmakerObj(data: JSONObject) : Serializable {

    class BrandingObj(data: JSONObject?) {
        var data: JSONObject? = null
        var logo = ""
        var primary: JSONArray? = null
        var secondary: JSONArray? = null
        var text: JSONArray? = null

        init {
            this.data = data
            // A null branding object leaves logo empty and the arrays null. Otherwise each key is
            // read with get.
            this.logo = this.data?.get("logo") as String? ?: ""

            this.primary = this.data?.get("primary") as JSONArray?
            this.secondary = this.data?.get("secondary") as JSONArray?
            this.text = this.data?.get("text") as JSONArray?
        }
    }

    var data: JSONObject
    var name = ""
    var nameCleansed = ""
    var branding: BrandingObj?
    init {
        this.data = data
        // org.json's get throws JSONException for an absent key, so "name" and "name_cleansed"
        // must exist in data.
        name = this.data.get("name") as String? ?: ""
        branding = BrandingObj(this.data?.get("branding") as JSONObject? ?: JSONObject())
        nameCleansed = this.data.get("name_cleansed") as String? ?: ""
    }
}
