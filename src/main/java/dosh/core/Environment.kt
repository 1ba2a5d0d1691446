/*
 * Server environments; the lowercase name goes into the endpoint host.
 */
package dosh.core

enum class Environment { Prod }
