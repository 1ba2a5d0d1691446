/*
 * Lets a host forward its start and stop events to view holders.
 */
package com.solsaren.poweredby.ui.feed.viewholders

interface ViewHolderLifeCycleListener {

    fun onStart()

    fun onStop()
}
