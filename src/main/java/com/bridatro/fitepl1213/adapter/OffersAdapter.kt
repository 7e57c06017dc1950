/*
 * Shows a list of offers in a RecyclerView. Each row is inflated from item_offers, and its holder
 * copies one offer's texts, logo and colours into the row's views. The row's claim button hands
 * the offer last bound to that holder back to the owning OffersActivity through claimBonusPressed.
 * Holders are recycled, so bindOffer sets every label, image and colour again on each bind.
 */
package com.bridatro.fitepl1213.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bridatro.fitepl1213.inflate
import com.bridatro.fitepl1213.activity.OffersActivity
import com.bridatro.fitepl1213.activity.R
import com.bridatro.fitepl1213.model.OfferModel
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.item_offers.view.*

class OffersAdapter (private val offers: ArrayList<OfferModel>, private val owner: OffersActivity) : RecyclerView.Adapter<OffersAdapter.OffersHolder>() {

    override fun getItemCount() = offers.size

    // Every holder gets the same owner activity, which later receives the claim taps.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OffersHolder(parent.inflate(R.layout.item_offers, false), owner)

    override fun onBindViewHolder(holder: OffersHolder, position: Int) {
        val o = offers[position]
        holder.bindOffer(o)
    }

    class OffersHolder(v: View, private var owner: OffersActivity) : RecyclerView.ViewHolder(v), View.OnClickListener {
        private var offer: OfferModel? = null
        private var view: View = v
        private var termsLbl: TextView? = null
        private var offerLbl: TextView? = null
        private var bookieNameLbl: TextView? = null
        private var bookieLogo: ImageView? = null
        private var offerBgView: LinearLayout? = null

        /**
         * Child views are looked up once per holder here, so later binds reuse the stored
         * references instead of searching the row again.
         */
        init {
            v.claimOfferBtn.setOnClickListener(this)
            termsLbl = view.termsLbl
            offerLbl = view.offerLbl
            bookieNameLbl = view.bookieNameLbl
            bookieLogo = view.bookieLogo
            offerBgView = view.offerBgView
        }

        override fun onClick(v: View) {
            // offer is null until bindOffer has run once. After recycling it is whatever offer was
            // bound most recently, which is the one currently shown.
            owner.claimBonusPressed(offer)
        }

        fun bindOffer(offer: OfferModel) {
            this.offer = offer
            offer?.let {
                with(offer) {
                    bookieNameLbl?.text = bookieName
                    offerLbl?.text = title
                    termsLbl?.text = terms

                    // Picasso loads the logo asynchronously into the image view.
                    Picasso.get().load(bookieLogoUrl).into(bookieLogo)
                    // One text colour is shared by all three labels, and primaryColour fills the
                    // background. For example, [255, 0, 0] gives opaque red, and a two-element
                    // list falls back to white.
                    val textColour = colourFromRGBArray(textColour)
                    val primCol = colourFromRGBArray(primaryColour)

                    offerBgView?.setBackgroundColor(primCol)
                    bookieNameLbl?.setTextColor(textColour)
                    offerLbl?.setTextColor(textColour)
                    termsLbl?.setTextColor(textColour)

                }
            }
        }

        // Opaque colour from [r, g, b]; white if the list isn't exactly three values
        private fun colourFromRGBArray(rgb: ArrayList<Int>): Int {
            return if (rgb.count() == 3) {
                Color.argb(0xff, rgb[0], rgb[1], rgb[2])
            } else {
                Color.argb(0xff, 0xff, 0xff, 0xff)
            }
        }
    }

}
