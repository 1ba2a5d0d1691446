package dosh.core.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * The rules of the card network a number belongs to: lengths, grouping, security code, and
 * whether the server lets it be linked.
 */
@Parcelize
data class DoshCardMatch(
    val network: CardNetwork,
    val minCardLength: Int,
    val maxCardLength: Int,
    val spaceIndices: List<Int>,
    val securityCodeLength: Int,
    val rejected: Boolean = false,
    val rejectionAlert: Alert? = null,
    val rejectionAnalytics: UrlActionAnalytics? = null,
    /** Too few digits yet to tell the network, but a known network can still follow. */
    val pending: Boolean = false
) : Parcelable {

    fun isLinkingAllowed(): Boolean = (network != CardNetwork.UNKNOWN || pending) && !rejected

    /**
     * A complete number of this network: length within bounds and a valid Luhn checksum.
     */
    fun validate(digits: String): Boolean {
        if (digits.length !in minCardLength..maxCardLength || !digits.all { it.isDigit() }) return false
        val sum = digits.reversed().mapIndexed { index, c ->
            val digit = c - '0'
            if (index % 2 == 1) (digit * 2).let { it / 10 + it % 10 } else digit
        }.sum()
        return sum % 10 == 0
    }

    companion object {
        private val FOUR_GROUPS = listOf(4, 8, 12)
        private val PREFIXES = (listOf(4, 34, 37, 65, 6011) + (51..55) + (2221..2720)).map { it.toString() }

        fun of(number: String, configuration: CardLinkConfiguration? = null): DoshCardMatch {
            val digits = number.filter { it.isDigit() }
            val prefix2 = digits.take(2).toIntOrNull() ?: -1
            val prefix4 = digits.take(4).toIntOrNull() ?: -1
            val match = when {
                digits.startsWith("4") -> DoshCardMatch(CardNetwork.VISA, 13, 19, FOUR_GROUPS, 3)
                prefix2 in 51..55 || prefix4 in 2221..2720 -> DoshCardMatch(CardNetwork.MASTERCARD, 16, 16, FOUR_GROUPS, 3)
                prefix2 == 34 || prefix2 == 37 -> DoshCardMatch(CardNetwork.AMEX, 15, 15, listOf(4, 10), 4)
                digits.startsWith("6011") || prefix2 == 65 -> DoshCardMatch(CardNetwork.DISCOVER, 16, 19, FOUR_GROUPS, 3)
                else -> DoshCardMatch(CardNetwork.UNKNOWN, 13, 19, FOUR_GROUPS, 3, pending = PREFIXES.any { it.startsWith(digits) })
            }
            return configuration?.takeIf { match.network in it.rejectedNetworks }
                ?.let { match.copy(rejected = true, rejectionAlert = it.rejectionAlert, rejectionAnalytics = it.rejectionAnalytics) }
                ?: match
        }
    }
}
