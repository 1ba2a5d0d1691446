/*
 * Gson deserializer that maps the JSON strings FIT and FILL to their ScalingMode; any other string
 * yields UNKNOWN, so unrecognised values do not fail parsing.
 */
package com.solsaren.poweredby.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import dosh.core.model.Image.ScalingMode
import java.lang.reflect.Type

class ImageDeserializer : JsonDeserializer<ScalingMode> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ScalingMode {
        return when (json?.asJsonPrimitive?.asString) {
            "FIT" -> ScalingMode.FIT
            "FILL" -> ScalingMode.FILL
            else -> ScalingMode.UNKNOWN
        }
    }
}
