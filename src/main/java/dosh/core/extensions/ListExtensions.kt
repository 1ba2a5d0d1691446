package dosh.core.extensions

/** The element before the last one, or null with fewer than two. */
fun <T> List<T>.secondLastOrNull(): T? = getOrNull(size - 2)
