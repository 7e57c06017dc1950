// Stand-in for what the Kotlin Android Extensions compiler plugin (Gradle only) generates for
// layout item_offers: one View extension property per view id that OffersAdapter reads.
package kotlinx.android.synthetic.main.item_offers.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bridatro.fitepl1213.activity.R

val View.claimOfferBtn: Button get() = findViewById<Button>(R.id.claimOfferBtn)
val View.termsLbl: TextView get() = findViewById<TextView>(R.id.termsLbl)
val View.offerLbl: TextView get() = findViewById<TextView>(R.id.offerLbl)
val View.bookieNameLbl: TextView get() = findViewById<TextView>(R.id.bookieNameLbl)
val View.bookieLogo: ImageView get() = findViewById<ImageView>(R.id.bookieLogo)
val View.offerBgView: LinearLayout get() = findViewById<LinearLayout>(R.id.offerBgView)
