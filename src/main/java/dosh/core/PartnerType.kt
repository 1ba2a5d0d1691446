/*
 * Partner types; the lowercase name starts the endpoint host.
 */
package dosh.core

enum class PartnerType { DOSH }
