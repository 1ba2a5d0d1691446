/*
 * Lambda-friendly callback given a name and nullable payload, returning a Boolean.
 */
package com.solsaren.poweredby

fun interface DoshCallbackInterface {
    fun onCallBackTrigger(name: String, payload: String?): Boolean
}
