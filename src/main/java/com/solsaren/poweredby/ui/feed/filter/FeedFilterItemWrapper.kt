/*
 * Models the rows of the feed filter list as a closed set of types, each answering whether another
 * row is the same item and whether it has the same contents.
 */
package com.solsaren.poweredby.ui.feed.filter

import dosh.core.ui.common.Differentiator

sealed class FeedFilterItemWrapper: Differentiator {

    data class RadioGroup(val id: String, val title: String, val items: List<Item>) : FeedFilterItemWrapper() {

        /**
         * Any RadioGroup matches, whatever its id.
         */
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is RadioGroup
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            // Items are data classes, so the lists compare element by element on id, title and
            // isChecked.
            return instance is RadioGroup &&
                    instance.title == title &&
                    instance.items == items
        }

        /**
         * isChecked is mutable and part of equals, so changing it changes content comparisons.
         */
        data class Item(val id: String, val title: String, var isChecked: Boolean)

    }

    data class CheckBoxGroup(val id: String, val title: String, val items: List<Item>) : FeedFilterItemWrapper() {

        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is CheckBoxGroup
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            return instance is CheckBoxGroup &&
                    instance.title == title &&
                    instance.items == items
        }

        data class Item(val id: String, val title: String, var isChecked: Boolean)

    }

    object Divider : FeedFilterItemWrapper() {

        /**
         * Returns true for any Divider instance passed in.
         */
        override fun areItemsTheSame(instance: Differentiator): Boolean {
            return instance is Divider
        }

        override fun areContentsTheSame(instance: Differentiator): Boolean {
            // Returns true without checking the type of instance.
            return true
        }

    }

}
