/*
 * Checks how TransactionViewModel turns the summary state into list rows, both end to end and as a
 * pure function. The paging test signs a user into an Sdk backed by the shared stub server and
 * drives refresh and loadMore. It reads rows from the view model's LiveData and the page cursor
 * from the store. The other tests skip the server and hand built TransactionSummaryAppState values
 * to the static getTransactionList through the rows helper, comparing whole row lists by equality.
 */
package com.solsaren.poweredby.ui

import com.solsaren.network.testing.Sdk
import com.solsaren.poweredby.testing.Host
import dosh.core.model.BasicAlert
import dosh.core.model.MoneyDetails
import dosh.core.model.PendingTransaction
import dosh.core.model.TransactionInfo
import dosh.core.model.TransactionItem
import dosh.core.model.TransactionStatus
import dosh.core.model.TransactionType
import dosh.core.redux.appstate.ConsumerConfigurationAppState
import dosh.core.redux.appstate.PoweredByAppState
import dosh.core.redux.appstate.TransactionSummaryAppState
import dosh.core.ui.TransactionItemWrapper
import dosh.core.ui.TransactionItemWrapper.FailedTransaction
import dosh.core.ui.TransactionItemWrapper.LineSeparator
import dosh.core.ui.TransactionItemWrapper.Loading
import dosh.core.ui.TransactionItemWrapper.Pending
import dosh.core.ui.TransactionItemWrapper.PendingHeader
import dosh.core.ui.TransactionItemWrapper.RecentHeader
import dosh.core.ui.TransactionItemWrapper.RewardSummaryInfo
import dosh.core.ui.TransactionItemWrapper.SucceedTransaction
import org.joda.time.LocalDateTime
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.RewardsServer

/** The account summary's rules: how TransactionViewModel pages through the server's transactions and groups them into rows. */
@RunWith(RobolectricTestRunner::class)
class TransactionRulesTest {

    /**
     * The counts below assume this user's data on the stub server: ten succeeded or failed items
     * on the first page, one more on the next, and one pending item.
     */
    @Test
    fun `load more appends pages behind a loading row until the last page, then asks no more, and refresh starts over`() {
        val sdk = Sdk(server)
        sdk.authorize(sdk.tokenCreator("paging-user"))
        val viewModel = TransactionViewModel(RuntimeEnvironment.getApplication(), sdk.store)
        // Empty until the view model has published a list. recent counts only succeeded and failed
        // rows, leaving out headers, separators, pending and loading rows, so it measures items
        // received.
        fun rows() = viewModel.transactions.value?.transactions.orEmpty()
        fun recent() = rows().filter { it is SucceedTransaction || it is FailedTransaction }
        // Fails with the given message when Host.settle returns false for the condition.
        fun await(what: String, done: () -> Boolean) = assertTrue("timed out waiting for $what", Host.settle(done = done))

        viewModel.refresh()
        await("the first page") { recent().size == 10 }
        // Holds running totals, not page sizes. It starts with the first page's count and gains
        // the new total after each page, so the expected 10 then 11 means the second page brought
        // one item.
        val pages = mutableListOf(recent().size)
        // The loop ends when the store's pagination says no page follows; a missing pagination
        // fails the test through the !!.
        while (sdk.store.state.transactionSummaryAppState.pagination!!.hasNextPage) {
            viewModel.loadMore()
            // The loading row appears at once on loadMore, before the server answers.
            assertTrue(rows().last() is Loading)
            // Waiting for any growth, not a set count, keeps the loop free of the page size.
            await("the next page") { recent().size > pages.last() }
            pages += recent().size
        }
        assertEquals(listOf(10, 11), pages)
        assertTrue(rows().last() !is Loading)

        // Past the last page, loadMore adds no loading row and the item count stays at 11.
        viewModel.loadMore()
        assertTrue(rows().last() !is Loading)
        assertEquals(11, recent().size)

        // Refresh replaces the rows instead of appending, so the count drops back to the first
        // page's ten.
        viewModel.refresh()
        await("the first page again") { recent().size == 10 }
        assertEquals(1, rows().count { it is Pending })
    }

    @Test
    fun `rows are the summary info, pending under their header, succeeded and failed under theirs, separators between, loading last`() {
        val pending = listOf(pending("Harbor Coffee"), pending("Lumen Books"))
        val succeeded = recent("Atlas Outfitters", TransactionStatus.SUCCEEDED)
        val failed = recent("QuickFuel", TransactionStatus.FAILED)
        val unknown = recent("Skyline Hotels", TransactionStatus.UNKNOWN)
        // Items come in the order succeeded, unknown, failed, with loadingMore set, so the
        // expected rows show the ordering, the skipped status and the trailing loading row.
        val summary = TransactionSummaryAppState(listOf(succeeded, unknown, failed), pending, "Recent", "Pending", loadingMore = true)

        // A separator stands between the two pending rows but none before the recent header, and
        // the failed row gets one because the loading row follows it.
        assertEquals(listOf(RewardSummaryInfo("From the host"), PendingHeader("Pending"), Pending(pending[0]), LineSeparator(), Pending(pending[1]),
            RecentHeader("Recent"), SucceedTransaction(succeeded), LineSeparator(), FailedTransaction(failed), LineSeparator(), Loading()),
            rows(summary, hostInfo = "From the host"))
        // An item of another status shows no row, and the last row shown gets no separator.
        assertEquals(listOf(RecentHeader(null), SucceedTransaction(succeeded)),
            rows(TransactionSummaryAppState(listOf(succeeded, unknown))))
    }

    @Test
    fun `the server's summary info wins over the host's, an empty one shows none, and no list shows while loading or without transactions`() {
        val items = listOf(recent("Atlas Outfitters", TransactionStatus.SUCCEEDED))
        assertEquals(RewardSummaryInfo("Earned this year"),
            rows(TransactionSummaryAppState(items, transactionInfo = TransactionInfo("Earned this year")), "From the host").first())
        // An empty server text yields no info row at all, and the host's text is not used in its
        // place.
        assertEquals(RecentHeader(null), rows(TransactionSummaryAppState(items, transactionInfo = TransactionInfo("")), "From the host").first())
        assertEquals(emptyList<TransactionItemWrapper>(), rows(TransactionSummaryAppState(items, itemsLoading = true), "From the host"))
        assertEquals(emptyList<TransactionItemWrapper>(),
            rows(TransactionSummaryAppState(emptyList(), emptyList(), transactionInfo = TransactionInfo("Earned this year")), "From the host"))
    }

    /**
     * Builds only the two parts of the app state that the rows depend on, with the host's info
     * text in the consumer configuration; no server or view model is involved.
     */
    private fun rows(summary: TransactionSummaryAppState, hostInfo: String? = null) = TransactionViewModel.getTransactionList(
        PoweredByAppState(transactionSummaryAppState = summary, consumerConfigurationAppState = ConsumerConfigurationAppState(rewardsSummaryInfo = hostInfo)))

    private fun pending(brand: String) =
        PendingTransaction.Deposit(null, MoneyDetails("$1.00", 100), brand, null, LocalDateTime(2026, 1, 2, 3, 4), null, TransactionStatus.PENDING)

    /**
     * Only a failed item carries an alert, and every other status gets null. All items share one
     * time, amount and type, so they differ only by brand and status.
     */
    private fun recent(brand: String, status: TransactionStatus) = TransactionItem(LocalDateTime(2026, 1, 2, 3, 4), brand, TransactionType.OTHER, null,
        MoneyDetails("$1.00", 100), true, status, BasicAlert("Cash back declined", "Did not qualify.", "OK").takeIf { status == TransactionStatus.FAILED })

    companion object {
        // Started once before the class's tests and stopped after them, so every test shares one
        // server.
        private lateinit var server: RewardsServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = RewardsServer().start()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }
}
