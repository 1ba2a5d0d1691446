package dosh.core.error

/**
 * Holds the host app's [DoshErrorListener].
 */
object DoshErrorManager {
    private var listener: DoshErrorListener? = null

    fun setListener(l: DoshErrorListener?) {
        listener = l
    }
}
