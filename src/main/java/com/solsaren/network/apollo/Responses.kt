package com.solsaren.network.apollo

import dosh.core.model.Section
import dosh.core.model.TransactionInfo
import dosh.core.model.TransactionItem
import dosh.core.model.PendingTransaction
import dosh.core.model.feed.ContentFeedScreen
import dosh.core.model.feed.FeedContext
import dosh.core.model.feed.FloatingActionCard
import dosh.core.model.feed.InlineHeaderItem

/** The reply to the token validation ping. */
data class PingResponse(val ping: String)

/** One page of a content feed; [nextCursor] is null on the last page. */
data class FeedPage(
    val sections: List<Section>,
    val inlineHeader: List<InlineHeaderItem>?,
    val contentFeedHeader: ContentFeedScreen.Header?,
    val floatingActionCard: FloatingActionCard?,
    val feedContext: FeedContext,
    val nextCursor: String?
)

/** One page of transactions; [nextCursor] is null on the last page. */
data class TransactionsPage(
    val headerDetail: String?,
    val pendingTransactionsTitle: String?,
    val pendingTransactions: List<PendingTransaction>,
    val transactionsTitle: String?,
    val items: List<TransactionItem>,
    val transactionInfo: TransactionInfo?,
    val nextCursor: String?
)
