/*
 * Callbacks for page selection, scroll progress and page-count resets of a looping pager.
 */
package com.solsaren.poweredby.ui.common.pager

interface LoopPageChangeListener {
    fun onPageSelected(position: Int)
    fun onPageScrolled(pages: List<Float>)
    fun onPagesReset(pagesCount: Int)
}
