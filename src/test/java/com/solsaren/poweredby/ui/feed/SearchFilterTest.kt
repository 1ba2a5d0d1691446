/*
 * Robolectric tests of the feed's search, location search and filter modal against one server
 * started for the whole class. Each test first calls showFeed, which opens the feed, sets screen
 * and closes the first-run education. The steps then drive the search fragment or the filter modal
 * through taps, field text and editor actions. assertBrands waits until neither
 * SearchCriteriaFeedFragment nor FeedFilterModalFragment is attached and then compares the visible
 * brands. Brands are always compared in the order of the brands list.
 */
package com.solsaren.poweredby.ui.feed

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.solsaren.poweredby.R
import com.solsaren.poweredby.example.ExampleApplication
import com.solsaren.poweredby.testing.Host
import com.solsaren.poweredby.ui.feed.filter.FeedFilterModalFragment
import com.solsaren.poweredby.ui.feed.search.SearchCriteriaFeedFragment
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.RewardsServer

/** Search, location search and filters of the feed, from the example host's start against the server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ExampleApplication::class, qualifiers = "w360dp-h3000dp")
class SearchFilterTest {

    /**
     * It is set only by showFeed, so any helper called before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var screen: Activity

    /**
     * assertBrands filters this list, so expected lists must keep this order. brands.take(4) is
     * the unfiltered feed's first page.
     */
    private val brands = listOf("Harbor Coffee", "Pinewood Grill", "Lumen Books", "Atlas Outfitters", "Skyline Hotels", "QuickFuel")

    /**
     * Labels that wrap with a line break compare as one-line strings.
     */
    private fun texts() = Host.texts(screen.window.decorView).map { it.replace("\n", " ") }

    private fun fragments(): List<Fragment> {
        // Depth first: each fragment comes before its own children, so fragments nested inside
        // dialogs and modals are found too.
        fun all(f: Fragment): List<Fragment> = listOf(f) + f.childFragmentManager.fragments.flatMap { all(it) }
        return (screen as FragmentActivity).supportFragmentManager.fragments.flatMap { all(it) }
    }

    /** A user's tap: the click goes to the view or the nearest parent that takes it. */
    private fun tap(view: View) = generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()

    /**
     * When the text is missing, the error lists every text on the screen.
     */
    private fun tap(text: String, root: View = screen.window.decorView) = tap(Host.findByText(root, text) ?: error("no \"$text\" in ${Host.texts(root)}"))

    private fun field(id: Int) = screen.findViewById<EditText>(id)

    /** Checks, once the feed is back and has settled, that it shows just the [expected] brands. */
    private fun assertBrands(expected: List<String>) {
        // The wait also requires the search and filter fragments to be gone, so brands shown
        // behind the search or the modal don't end it early.
        Host.settle { fragments().none { it is SearchCriteriaFeedFragment || it is FeedFilterModalFragment } && brands.filter { it in texts() } == expected }
        // The wait's result is ignored, and this assertion repeats the check so that a mismatch
        // prints both lists.
        assertEquals(expected, brands.filter { it in texts() })
    }

    /** The feed from the host's "Show rewards", its first-run education closed. */
    private fun showFeed() {
        screen = Host.showRewards()
        // The first load gets up to 30 seconds.
        assertTrue(texts().toString(), Host.settle(30_000) { "Search brands" in texts() })
        // The safe call skips the click when the education modal didn't open.
        Host.findByText(screen.window.decorView, "OK")?.performClick()
        Host.settle(1000)
    }

    private fun openSearch() {
        tap(screen.findViewById(R.id.searchView))
        // Waiting for the fragment makes the following setText calls reach the search's fields.
        Host.settle(5000) { fragments().any { it is SearchCriteriaFeedFragment } }
    }

    /** Taps the filter bar and returns the filter modal's view. */
    private fun openFilters(): View {
        tap("Filters")
        // The "Category" label means the modal's options are shown.
        Host.settle(5000) { "Category" in texts() }
        // Returning the modal's view lets taps search only inside it, since the feed behind also
        // shows labels such as "Food".
        return fragments().first { it is FeedFilterModalFragment }.requireView()
    }

    /** The filter bar's chips of the options applied. */
    private fun chips() = Host.views(screen.window.decorView).filter { it.id == R.id.filterBarOptionButton }.map { it as TextView }

    @Test
    fun `a term shows the matching offers and clearing it returns to the feed`() {
        showFeed()
        // Before searching, the feed shows the first page's four brands.
        assertBrands(brands.take(4))
        openSearch()
        field(R.id.searchTermFieldEditText).setText("harbor")
        tap("Search")
        assertBrands(listOf("Harbor Coffee"))
        // The term stays visible on the feed after the search closes.
        assertTrue(texts().toString(), "harbor" in texts())
        // The feed faded out under the search comes back.
        assertEquals(1f, screen.findViewById<View>(R.id.feedRootView).alpha)
        tap(screen.findViewById(R.id.searchValueClearButton))
        assertBrands(brands.take(4))
    }

    @Test
    fun `a place from the location search shows the offers near it`() {
        showFeed()
        openSearch()
        // The field takes focus before its text, as when a user types in it.
        field(R.id.searchLocationFieldEditText).apply { requestFocus(); setText("houston") }
        assertTrue(texts().toString(), Host.settle { "Houston, TX" in texts() })
        tap("Houston, TX")
        // Harbor Coffee and QuickFuel have stores only in Austin, 235 km away.
        assertBrands(listOf("Pinewood Grill", "Lumen Books", "Atlas Outfitters", "Skyline Hotels"))
        // The chosen place stays visible on the feed with its results.
        assertTrue(texts().toString(), "Houston, TX" in texts())
    }

    @Test
    fun `filters from the server's groups reload the feed and removing one restores it`() {
        showFeed()
        val modal = openFilters()
        assertTrue(Host.texts(modal).toString(), Host.texts(modal).containsAll(listOf("Offer type", "Online", "In store", "Category", "Food", "Shopping", "Travel", "Gas")))
        // In store and Food together leave Harbor Coffee and Pinewood Grill.
        tap("In store", modal)
        tap("Food", modal)
        tap("Apply", modal)
        assertBrands(listOf("Harbor Coffee", "Pinewood Grill"))
        assertEquals(listOf("In store", "Food"), chips().map { it.text.toString() })
        // Removing the Food chip leaves only In store, which adds QuickFuel back.
        tap(chips().single { it.text == "Food" })
        assertBrands(listOf("Harbor Coffee", "Pinewood Grill", "QuickFuel"))
    }

    @Test
    fun `search rules - top place when none is picked, empty criteria clear the search, a place with no result is left out`() {
        showFeed()
        openSearch()
        field(R.id.searchTermFieldEditText).setText("grill")
        field(R.id.searchLocationFieldEditText).apply { requestFocus(); setText("hou") }
        Host.settle { "Houston, TX" in texts() }
        // The search is sent from the keyboard without a suggestion being tapped. Houston, TX, the
        // top suggestion for "hou", is used, so only Pinewood Grill matches "grill".
        field(R.id.searchLocationFieldEditText).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertBrands(listOf("Pinewood Grill"))

        // Both fields emptied: the search closes and the whole feed comes back.
        openSearch()
        // The search reopens with the last term already filled in.
        assertEquals("grill", field(R.id.searchTermFieldEditText).text.toString())
        field(R.id.searchTermFieldEditText).setText("")
        field(R.id.searchLocationFieldEditText).apply { requestFocus(); setText("") }
        field(R.id.searchLocationFieldEditText).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertBrands(brands.take(4))

        // A place the server doesn't know lists nothing, and the term is searched alone.
        openSearch()
        field(R.id.searchLocationFieldEditText).apply { requestFocus(); setText("nowhere") }
        // This fixed pause gives the location lookup for "nowhere" time to answer before its empty
        // list is checked.
        Host.settle(3000)
        assertEquals(0, screen.findViewById<RecyclerView>(R.id.locationsRecyclerView).adapter!!.itemCount)
        field(R.id.searchTermFieldEditText).setText("harbor")
        tap("Search")
        assertBrands(listOf("Harbor Coffee"))
    }

    @Test
    fun `filter rules - one choice per radio group, chosen options kept on a second apply, clear all`() {
        showFeed()
        val inStore = listOf("Harbor Coffee", "Pinewood Grill", "QuickFuel")
        // Online and In store are in one radio group, so the second tap replaces the first and
        // only In store is applied.
        openFilters().let { tap("Online", it); tap("In store", it); tap("Apply", it) }
        assertBrands(inStore)
        assertEquals(listOf("In store"), chips().map { it.text.toString() })

        // On reopening, the modal shows the applied option checked, and applying again keeps the
        // same result and chips.
        openFilters().let { assertTrue(Host.views(it).filterIsInstance<RadioButton>().single { b -> b.text == "In store" }.isChecked); tap("Apply", it) }
        assertBrands(inStore)
        assertEquals(listOf("In store"), chips().map { it.text.toString() })

        openFilters().let { tap("Clear all", it) }
        assertBrands(brands.take(4))
        // Clear all leaves no chips in the filter bar.
        assertEquals(emptyList<TextView>(), chips())
    }

    companion object {
        private lateinit var server: RewardsServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = Host.startServer()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }
}
