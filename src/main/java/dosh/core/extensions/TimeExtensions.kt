package dosh.core.extensions

import dosh.core.SectionContentItem.ContentFeedItemSlideToRevealCard
import dosh.core.utils.DateTimeProvider
import org.joda.time.Interval

/** Milliseconds from now until [interval] ends; negative once it has ended. */
fun timeToEnd(interval: Interval): Long = interval.endMillis - DateTimeProvider.currentDateTime.millis

/** Milliseconds until the card's boost ends; 0 when its cash back has no timed boost. */
fun ContentFeedItemSlideToRevealCard.timeToEnd(): Long =
    cashBack.cashBackFixedDetails?.modifier?.interval?.let { timeToEnd(it) } ?: 0L
