/*
 * Flattens an offer JSON object into display fields. Title and terms come from "meta", and the
 * bookmaker name, logo URL and colour lists come via BookmakerObj. Primary and backup links come
 * from "meta.links". Every field except data keeps its empty default unless "meta" is found.
 */
package com.bridatro.fitepl1213.model

import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

class OfferModel(data: JSONObject) : Serializable {

    var data: JSONObject
    var bookieName = ""
    var bookieLogoUrl = ""
    var title = ""
    var terms = ""
    var url = ""
    var backupUrl = ""
    var primaryColour: ArrayList<Int> = ArrayList()
    var secondaryColour: ArrayList<Int> = ArrayList()
    var textColour: ArrayList<Int> = ArrayList()

    init {
        this.data = data
        val meta = this.data.get("meta") as JSONObject?
        if (meta!= null) {
            this.title = meta.get("title") as String? ?: ""
            this.terms = meta.get("terms_and_conditions") as String? ?: ""
            val bookInfo = BookmakerObj (this.data.get("bookmaker") as JSONObject? ?: JSONObject())
            this.bookieName = bookInfo.name
            // The cleansed bookmaker name fills the %s placeholder, so "abc" yields a logo path
            // ending in /abc.png.
            this.bookieLogoUrl = "https://content.example/bethub/bookies/square_small/%s.png".format(bookInfo.nameCleansed)
            
            // Colours

            val primary = bookInfo.branding?.primary ?: JSONArray()
            // Each array element is cast to Int, so a non-integer entry throws. For example, [255,
            // 128, 0] becomes primaryColour 255, 128, 0 in order.
            for (i in 0 until primary.length()) {
                this.primaryColour.add(primary.get(i) as Int)
            }

            val secondary = bookInfo.branding?.secondary ?: JSONArray()
            for (i in 0 until secondary.length()) {
                this.secondaryColour.add(secondary.get(i) as Int)
            }

            val text = bookInfo.branding?.text ?: JSONArray()
            for (i in 0 until text.length()) {
                this.textColour.add(text.get(i) as Int)
            }

            // Urls

            val urls = meta.get("links") as JSONObject?
            if (urls != null) {
                // Missing link keys leave url and backupUrl empty rather than throwing.
                this.url = urls.optString("fantasyhub", "")
                this.backupUrl = urls.optString("fa", "")
            }
        }
    }
}
