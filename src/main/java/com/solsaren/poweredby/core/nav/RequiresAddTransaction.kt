/*
 * Empty marker interface with no members; a type opts in by implementing it.
 */
package com.solsaren.poweredby.core.nav

interface RequiresAddTransaction
