package dosh.core.ui

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import dosh.core.ui.common.Differentiator
import dosh.core.ui.common.adapter.GenericAdapter
import dosh.core.ui.common.adapter.GenericListener
import dosh.core.ui.common.adapter.GenericViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoreAdapterTest {

    open class Row(val id: String, val text: String) : Differentiator {
        override fun areItemsTheSame(instance: Differentiator) = instance is Row && instance.id == id
        override fun areContentsTheSame(instance: Differentiator) = instance is Row && instance.text == text
    }
    class Header(id: String) : Row(id, "")

    class Holder(v: View) : GenericViewHolder<Row, GenericListener<Row>>(v)

    class Adapter(diff: Boolean) : GenericAdapter<Row, GenericListener<Row>>(RuntimeEnvironment.getApplication(), object : GenericListener<Row> {}) {
        init { useDiff = diff }
        override fun getViewHolderCreators(): Map<Class<out Row>, (ViewGroup) -> GenericViewHolder<out Row, *>> =
            mapOf(Row::class.java to { p -> Holder(View(p.context)) }, Header::class.java to { p -> Holder(View(p.context)) })
    }

    private fun events(adapter: Adapter) = mutableListOf<String>().also { log ->
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { log += "all" }
            override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) { log += "changed $start+$count" }
            override fun onItemRangeInserted(start: Int, count: Int) { log += "inserted $start+$count" }
            override fun onItemRangeRemoved(start: Int, count: Int) { log += "removed $start+$count" }
            override fun onItemRangeMoved(from: Int, to: Int, count: Int) { log += "moved $from>$to" }
        })
    }

    @Test
    fun `with diffing a new list is applied as the changes its rows report, without it as a full redraw`() {
        val adapter = Adapter(true).apply { items = listOf(Row("a", "1"), Row("b", "1"), Row("c", "1")) }
        val log = events(adapter)
        adapter.items = listOf(Row("a", "2"), Row("c", "1"), Row("d", "1"))
        assertEquals(listOf("inserted 3+1", "removed 1+1", "changed 0+1"), log)
        assertEquals(listOf("a", "c", "d"), adapter.items.map { it.id })

        val plain = Adapter(false)
        val plainLog = events(plain)
        plain.items = listOf(Row("a", "1"))
        assertEquals(listOf("all"), plainLog)
        assertNotEquals(plain.apply { items = listOf(Row("a", "1"), Header("h")) }.getItemViewType(0), plain.getItemViewType(1))
    }
}
