/*
 * Layout choices for a feed section: a list, or a horizontal arrangement.
 */
package com.solsaren.poweredby.ui.feed

enum class SectionLayout { LIST, HORIZONTAL }
