package com.solsaren.poweredby.ui.tracking.viewtrackers

import com.solsaren.poweredby.ui.tracking.ImpressionExtractor

/**
 * Impression extractor of a RecyclerView's items.
 */
interface RecyclerViewImpressionExtractor<KEY> : ImpressionExtractor<KEY>
