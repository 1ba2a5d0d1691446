/*
 * Carries out navigation requests on a NavController and tells registered listeners about
 * destination changes. setSailTo passes the current destination and the requested Destination to
 * VoyageMapper. handle then acts on the VoyageMap it gets back: it follows directions, navigates
 * by id with an optional pop and animations, logs missing directions, logs a handled deep link, or
 * pops back to an id and then sails on to a queued next destination. The internal NavController
 * listener forwards every destination change, together with any pending next destination, to a
 * copy of the listener set. initialize creates the shared instance, which is null until then.
 */
package com.solsaren.poweredby.core.nav

import android.os.Bundle
import androidx.navigation.FloatingWindow
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import dosh.core.DoshAnimation
import dosh.core.deeplink.DeepLinkAction
import dosh.core.log.DoshLogger
import dosh.core.model.UrlAction
import dosh.core.utils.noOp

open class Voyage constructor(
    private val controller: NavController,
    private val mapper: VoyageMapper,
    private val logger: VoyageAnalyticsLogger
) {

    /**
     * The raw URL becomes a web-link action whose UrlAction has a null second argument. It then
     * goes through the mapper like any other destination.
     */
    fun openWebLink(webLink: String) {
        val link = DeepLinkAction.WebLink(webLink)
        val destination = Destination.DeepLink(UrlAction(link, null))
        setSailTo(destination)
    }

    fun setSailTo(destination: Destination) {
        handle(destination)
    }

    /**
     * Because this is a set, adding the same listener twice registers it only once.
     */
    private val listeners = mutableSetOf<DestinationChangedListener>()

    /**
     * Set only by a ClearUpTo result and cleared again right after that pop, so the
     * destination-change callbacks raised by the pop can pass it to listeners.
     */
    private var nextDestination: Destination? = null

    fun addDestinationListener(
        listener: DestinationChangedListener,
        sendCurrentDestination: Boolean = false
    ) {
        listeners.add(listener)

        // The current destination is replayed only on request, and only if the controller already
        // has one; otherwise the new listener hears nothing until the next change.
        if (sendCurrentDestination) controller.currentDestination?.also { destination ->
            listener.onDestinationChanged(
                destination.id,
                destination.label?.toString(),
                nextDestination
            )
        }
    }

    /**
     * Returns true only if the listener had been registered.
     */
    fun removeDestinationListener(listener: DestinationChangedListener): Boolean {
        return listeners.remove(listener)
    }

    fun currentDestinationId(): Int? {
        return controller.currentDestination?.id
    }

    /** Whether the current destination is a dialog, such as an alert over the screen. */
    fun isDialogShown(): Boolean = controller.currentDestination is FloatingWindow

    private fun handle(destination: Destination) {

        // With no current destination the request is dropped without logging, because the mapper
        // needs an origin and destination pair.
        val origin = controller.currentDestination ?: return
        val map = mapper.findMapFor(origin to destination)

        when (map) {
            is VoyageMap.DirectionsFound -> controller.navigate(map.directions)
            is VoyageMap.DestinationIdFound -> navigateWith(map)
            is VoyageMap.DirectionsNotFound -> logger.log(map)
            is VoyageMap.DeepLinkHandled -> {
                DoshLogger.d("Deep link handled: ${map.action?.deepLinkAction}")
            }
            is VoyageMap.ClearUpTo -> {
                nextDestination = map.nextDestination
                // Pops back to destinationId; when inclusive is true, that entry is removed as
                // well.
                controller.popBackStack(map.destinationId, map.inclusive)
                // The field is cleared before recursing so the follow-up trip doesn't reuse it.
                // For example, ClearUpTo(id, next = X) pops, then calls setSailTo(X), which is
                // mapped against whatever destination is current after the pop.
                nextDestination?.also { next ->
                    nextDestination = null
                    setSailTo(next)
                }
            }
            else -> noOp()
        }
    }

    private fun navigateWith(destinationIdFound: VoyageMap.DestinationIdFound) {
        // Popping first makes the new destination replace the current one instead of stacking on
        // top of it.
        if (destinationIdFound.popBackStack) controller.popBackStack()
        // With NO_ANIMATION no NavOptions are built, so this call sets no enter, exit or pop
        // animations.
        val navOptions = if (destinationIdFound.transition == DoshAnimation.NO_ANIMATION) {
            null
        } else {
            destinationIdFound.transition.run {
                NavOptions.Builder()
                    .setEnterAnim(enter)
                    .setExitAnim(exit)
                    .setPopEnterAnim(popEnter)
                    .setPopExitAnim(popExit)
                    .build()
            }
        }
        controller.navigate(destinationIdFound.id, destinationIdFound.bundle, navOptions)
    }

    internal val internalListener = object : NavController.OnDestinationChangedListener {
        override fun onDestinationChanged(
            controller: NavController,
            destination: NavDestination,
            arguments: Bundle?
        ) {
            // The loop runs over a copy, so a listener that adds or removes listeners from inside
            // its callback does not modify the set being iterated.
            listeners.toSet().forEach { listener ->
                listener.onDestinationChanged(
                        destination.id,
                        destination.label?.toString(),
                        nextDestination
                )
            }
        }
    }

    // -------------------------------- Instance --------------------------------

    init {
        // The internal listener is registered at construction, so changes are relayed from the
        // first navigation on. Nothing here ever removes it from the controller.
        controller.addOnDestinationChangedListener(internalListener)
    }

    companion object {

        /**
         * Without this rename, the property's default JVM getter, getInstance, would clash with
         * the getInstance function below.
         */
        @get:JvmName("instance")
        var instance: Voyage? = null
            private set
        fun getInstance() = instance

        fun initialize(
            controller: NavController,
            mapper: VoyageMapper,
            logger: VoyageAnalyticsLogger
        ) {
            // Each call replaces the shared instance. The previous Voyage's internal listener
            // stays registered on its own controller.
            instance = Voyage(
                controller, mapper, logger
            )
        }
    }
}
