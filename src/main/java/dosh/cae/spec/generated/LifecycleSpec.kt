/*
 * Lifecycle spec values; WidgetStyle names three widget layouts.
 */
package dosh.cae.spec.generated

object LifecycleSpec {
    enum class WidgetStyle { HORIZONTAL_LIST, VERTICAL_LIST, GRID }
}
