package dosh.core

/**
 * The partner's application identifier. It goes into the endpoint URLs, so only URL-safe
 * characters are accepted.
 */
class ApplicationId private constructor(val id: String) {

    override fun toString(): String = id

    companion object {
        private val VALID_ID = Regex("[A-Za-z0-9._-]+")

        fun create(raw: String): ApplicationId? = raw.trim().takeIf { VALID_ID.matches(it) }?.let { ApplicationId(it) }
    }
}
