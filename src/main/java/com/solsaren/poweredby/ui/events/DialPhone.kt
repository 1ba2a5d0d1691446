/*
 * Builds the title, message and phone number for a call prompt, either from an OfferLocation or
 * from a DialLocationUiModel. Both factories fill the same two format strings and pass a joined
 * number to the constructor. The constructor turns null text into empty strings and keeps only the
 * digits of the number.
 */
package com.solsaren.poweredby.ui.events

import android.content.res.Resources
import com.solsaren.poweredby.R
import com.solsaren.poweredby.ui.brand.participating.locations.DialLocationUiModel
import dosh.core.model.OfferLocation

class DialPhone(alertTitle: String?, alertMessage: String?, phoneNumber: String?) {

    val alertTitle: String = alertTitle ?: ""
    val alertMessage: String = alertMessage ?: ""
    /**
     * Every run of non-digits is dropped, so "+1 (555) 010-2000" becomes "15550102000" and a null
     * number becomes an empty string.
     */
    val phoneNumber: String = phoneNumber?.replace(Regex("[^0-9]+"), "") ?: ""

    companion object {

        @JvmStatic
        fun create(resources: Resources, location: OfferLocation?, name: String): DialPhone {
            // Missing phone parts count as empty, so a null location yields an empty phoneNumber.
            val plainTextPhoneNumber = (location?.phone?.countryCode ?: "") +
                    (location?.phone?.phoneNumber ?: "")

            return DialPhone(
                alertTitle = resources.getString(R.string.dosh_call_name, name),
                alertMessage = resources.getString(
                    R.string.dosh_do_you_wish_to_call_number_name_at_address,
                    location?.phone?.displayablePhoneNumber, name, location?.address
                ),
                phoneNumber = plainTextPhoneNumber
            )
        }

        @JvmStatic
        fun create(resources: Resources, data: DialLocationUiModel): DialPhone {
            // The constructor's digit filter removes this space again, so it never reaches
            // phoneNumber.
            val plainTextPhoneNumber = data.countryCode + " " + data.phoneNumber

            return DialPhone(
                alertTitle = resources.getString(R.string.dosh_call_name, data.name),
                alertMessage = resources.getString(
                    R.string.dosh_do_you_wish_to_call_number_name_at_address,
                    data.displayablePhoneNumber, data.name, data.address
                ),
                phoneNumber = plainTextPhoneNumber
            )
        }
    }
}
