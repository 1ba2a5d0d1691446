package dosh.core.exceptions

/** The request needs a signed-in user and there is none, or the session was refused. */
class NotAuthorizedException(message: String? = null) : Exception(message)
