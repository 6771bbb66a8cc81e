/*
 * Keeps one shared kotlinx.serialization Json setup for typed encoding and decoding, and converts
 * loosely typed maps to and from JSON trees. The typed calls catch SerializationException and
 * return an empty string or null. The map helpers walk nested values recursively.
 */
package com.melleria.sdk.kmm.framework.utils

import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

object JsonUtils {   // ← 单例
    // 这里只会初始化一次
    private val json = Json {
        prettyPrint        = false
        ignoreUnknownKeys  = true
        isLenient          = true
        encodeDefaults     = true
        // A null or unknown enum value in the input becomes the property's default, if it has one.
        coerceInputValues  = true
        // Null properties are left out when encoding, and absent nullable properties decode as
        // null.
        explicitNulls      = false
    }

    /**
     * This accessor is public because the public inline functions below cannot reference the
     * private json field.
     */
    fun getJsonInstance(): Json = json // 提供统一取用入口

    /**
     * 将对象转成 Json 字符串（通用泛型方法）
     */
    inline fun <reified T> toJson(obj: T): String =
        try {
            getJsonInstance().encodeToString(obj)
        } catch (e: SerializationException) {
            // Only SerializationException is caught; the trace is printed and the caller gets an
            // empty string.
            e.printStackTrace(); ""
        }

    /**
     * 将 Json 字符串转成对象（通用泛型方法）
     */
    inline fun <reified T : Any> fromJson(jsonStr: String): T? =
        try {
            getJsonInstance().decodeFromString<T>(jsonStr)
        } catch (e: SerializationException) {
            // Decoding failures print their trace and return null.
            e.printStackTrace(); null
        }

    /**
     * 将任意 Map 转成 Json 字符串（支持嵌套）
     */
    fun mapToJsonString(map: Map<String, Any?>): String =
        getJsonInstance().encodeToString(JsonElement.serializer(), mapToJson(map))

    // —— 私有辅助：Map -> JsonObject ——
    private fun mapToJson(map: Map<String, Any?>): JsonObject =
        JsonObject(
            map.mapValues { (_, value) ->
                when (value) {
                    is String          -> JsonPrimitive(value)
                    is Number          -> JsonPrimitive(value)
                    is Boolean         -> JsonPrimitive(value)
                    is Map<*, *>       -> mapToJson(value as Map<String, Any?>)
                    is List<*>         -> JsonArray(
                        value.mapNotNull { item ->
                            when (item) {
                                is String  -> JsonPrimitive(item)
                                is Number  -> JsonPrimitive(item)
                                is Boolean -> JsonPrimitive(item)
                                is Map<*, *> -> mapToJson(item as Map<String, Any?>)
                                else        -> JsonNull
                            }
                        }
                    )
                    // Null and any type not matched above, such as a Set, become JSON null instead
                    // of being dropped, and the same holds inside lists: mapOf("b" to listOf("x",
                    // listOf(2))) encodes as {"b":["x",null]}.
                    null               -> JsonNull
                    else               -> JsonNull
                }
            }
        )

    /**
     * 将 Json 字符串转成 Map<String, Map<String, String>?>
     */
    fun parseJsonToMapOfMaps(jsonStr: String?): Map<String, Map<String, String>?> =
        if (!jsonStr.isNullOrEmpty()) {
            // Malformed text, or a root that is not an object, throws here, and nothing in this
            // method catches it.
            json
                .parseToJsonElement(jsonStr)
                .jsonObject
                .toMapOfMaps()
        } else {
            emptyMap()
        }

    // —— 私有扩展：JsonObject -> Map<String, Map<String, String>?> ——
    private fun JsonObject.toMapOfMaps(): Map<String, Map<String, String>?> =
        mapValues { (_, value) ->
            when (value) {
                is JsonObject -> value.toMapOfStrings()
                else          -> null
            }
        }

    /**
     * Primitives keep their unquoted content, so 1 becomes "1" and JSON null becomes "null", while
     * nested objects or arrays become "". For example, {"en":{"n":1},"v":2} gives en→{n=1} and
     * v→null.
     */
    private fun JsonObject.toMapOfStrings(): Map<String, String> =
        mapValues { (_, v) ->
            when (v) {
                is JsonPrimitive -> v.content
                else             -> ""
            }
        }

}
