/*
 * Shows one participating location's address, phone, cash back, hours and supported cards, each
 * made visible or gone by bind from the location data and flags. bind stores the location and a
 * dial callback that the click handlers set up in init read later, so address and phone taps do
 * nothing before bind runs. An address tap opens navigation in the Maps app, a phone tap passes a
 * DialPhone to the callback, and other taps toggle the hours list.
 */
package com.solsaren.poweredby.ui.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.brand.cards.BrandDetailsSupportedCardsAdapter
import com.solsaren.poweredby.ui.brand.participating.locations.ParticipatingLocationsUiModel
import com.solsaren.poweredby.ui.common.extensions.gone
import com.solsaren.poweredby.ui.common.extensions.visible
import com.solsaren.poweredby.ui.events.DialPhone
import java.util.Locale
import android.widget.TextView
import android.widget.ImageView
import com.solsaren.poweredby.ui.common.ExpandableHeader
import com.solsaren.poweredby.ui.common.HoursOfOperationView
import androidx.recyclerview.widget.RecyclerView

/**
 * Each accessor runs findViewById on every read, so nothing is cached; they find children only
 * after the layout is inflated into this view.
 */
private val View.streetAddress: TextView get() = findViewById<TextView>(R.id.streetAddress)
private val View.phoneNumber: TextView get() = findViewById<TextView>(R.id.phoneNumber)
private val View.cashBackIcon: ImageView get() = findViewById<ImageView>(R.id.cashBackIcon)
private val View.cashBackPercent: TextView get() = findViewById<TextView>(R.id.cashBackPercent)
private val View.cashBackLabel: TextView get() = findViewById<TextView>(R.id.cashBackLabel)
private val View.hoursOfOperationHeader: ExpandableHeader get() = findViewById<ExpandableHeader>(R.id.hoursOfOperationHeader)
private val View.hoursOfOperationView: HoursOfOperationView get() = findViewById<HoursOfOperationView>(R.id.hoursOfOperationView)
private val View.supportedCardsRecyclerView: RecyclerView get() = findViewById<RecyclerView>(R.id.supportedCardsRecyclerView)

internal class BusinessInformationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var locationInfo: ParticipatingLocationsUiModel.LocationInfo? = null
    private var callback: ((DialPhone) -> Unit)? = null

    init {
        orientation = VERTICAL
        isClickable = true
        // Inflation must come before the listeners below, since the child accessors find nothing
        // until the layout is attached here.
        LinearLayout.inflate(context, R.layout.dosh_business_information_view, this)

        streetAddress.setOnClickListener {
            launchGoogleMaps()
        }

        phoneNumber.setOnClickListener {
            showDialDialog()
        }

        val gestureDetector = GestureDetector(context, object: GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                toggleHoursOfOperation()
                return super.onSingleTapConfirmed(e)
            }
        })

        // The listener returns the detector's result, so events it does not consume still reach
        // the address's own click listener; one tap can start navigation and, after the double-tap
        // timeout, also toggle the hours.
        streetAddress.setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
        }

        setOnClickListener {
            toggleHoursOfOperation()
        }
    }

    /**
     * Bind the location's information to this object so it can render itself.
     *
     * @param locationInfo the participating location info
     * @param instantOffersIconFeatureAllowed true if we should render the instantOffersIcon and render
     *                                        information for instant offers
     * @param isAuthenticated true if the current user is authenticated and we should thus render
     *                        the user level cash back
     * @param showSupportedCards true if the supported card images should be shown
     */
    fun bind(locationInfo: ParticipatingLocationsUiModel.LocationInfo,
             instantOffersIconFeatureAllowed: Boolean,
             isAuthenticated: Boolean,
             showSupportedCards: Boolean,
             callback: (DialPhone) -> Unit) {

        this.locationInfo = locationInfo
        this.callback = callback

        // Display the location's physical address
        if (locationInfo.address.isNotBlank()) {
            streetAddress?.text = locationInfo.address
            streetAddress?.visible()
        } else {
            streetAddress?.gone()
        }

        // Display the instant offers icon
        if (instantOffersIconFeatureAllowed) {
            cashBackIcon.visible()
            cashBackLabel?.visible()
            if (locationInfo.cashBackLabel != null) {
                cashBackLabel.text = locationInfo.cashBackLabel
            } else {
                cashBackLabel.setText(R.string.dosh_instant_cash_back)
            }
        } else {
            cashBackIcon.gone()
            cashBackLabel?.visible()
            if (locationInfo.cashBackLabel != null) {
                cashBackLabel.text = locationInfo.cashBackLabel
            } else {
                cashBackLabel.setText(R.string.dosh_cash_back)
            }
        }

        // Display the business's phone number
        if (locationInfo.dialLocation.displayablePhoneNumber.isNotBlank()) {
            phoneNumber?.text = locationInfo.dialLocation.displayablePhoneNumber
            phoneNumber?.visible()
        } else {
            phoneNumber?.gone()
        }

        // Display the user's cash back range
        if (locationInfo.cashBack?.isNotBlank() == true && isAuthenticated) {
            cashBackPercent?.text = locationInfo.cashBack
            cashBackPercent?.visible()
        } else {
            cashBackPercent?.gone()
            cashBackLabel?.gone()
        }

        // Display the hours of operation
        if (locationInfo.showHoursOfOperation) {
            hoursOfOperationHeader?.visible()
            // The hours are bound only when shown. Otherwise both the header and the hours view
            // are hidden.
            hoursOfOperationView.bind(locationInfo.hours)
        } else {
           hoursOfOperationHeader?.gone()
           hoursOfOperationView?.gone()
        }

        // Display the supported card images
        if (showSupportedCards) {
            // If no card images are returned, the list keeps whatever visibility and adapter it
            // had from an earlier bind.
            locationInfo.supportedCardImages()?.let {
                supportedCardsRecyclerView?.adapter = BrandDetailsSupportedCardsAdapter(it)
                supportedCardsRecyclerView.visible()
            }
        } else {
            supportedCardsRecyclerView.gone()
        }
    }

    // Public so a caller can open the hours directly; toggle uses it too, so both paths show the
    // view and expand the header together.
    fun expandHoursOfOperation() {
        hoursOfOperationView?.visible()
        hoursOfOperationHeader?.expand()
    }

    private fun toggleHoursOfOperation() {
        // The hours view's visibility, not the header's state, decides the direction; GONE or
        // INVISIBLE both count as hidden and lead to expanding.
        if (hoursOfOperationView.visibility != View.VISIBLE) {
            expandHoursOfOperation()
        } else {
            hideHoursOfOperation()
        }
    }

    private fun hideHoursOfOperation() {
        hoursOfOperationView?.gone()
        hoursOfOperationHeader?.collapse()
    }

    private fun showDialDialog() {
        // Builds the DialPhone from this view's resources and the stored dial location; does
        // nothing before bind has run.
        locationInfo?.let { locationInfo ->
            callback?.invoke(DialPhone.create(resources, locationInfo.dialLocation))
        }
    }

    private fun launchGoogleMaps() {
        locationInfo?.let { locationInfo ->
            val gmmIntentUri = Uri.parse(String.format(Locale.US, "google.navigation:q=%f,%f", locationInfo.lat, locationInfo.lon))
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            // Restricting the intent to the Maps package means no other app is offered; if Maps is
            // not installed, resolveActivity returns null and the tap is ignored instead of
            // startActivity throwing.
            mapIntent.setPackage("com.google.android.apps.maps")
            if (mapIntent.resolveActivity(context.packageManager) != null) {
                context.startActivity(mapIntent)
            }
        }
    }
}
