package dosh.cae.spec.generated

/**
 * An event of a spec: its wire name and the attributes built from its arguments.
 */
abstract class SpecEvent(val name: String, vararg attributes: Pair<String, Any?>) {
    val attributes: Map<String, Any?> = mapOf(*attributes)
}
