package com.yy.fastnet.util

import com.google.gson.Gson

/**
 * Gson in one place. Both calls give null instead of throwing.
 */
class GsonUtils {
    companion object {
        private val gson = Gson()

        fun <T> fromJson(json: String, clazz: Class<T>): T? {
            return try {
                gson.fromJson(json, clazz)
            } catch (e: Exception) {
                null
            }
        }

        fun toJson(any: Any?): String? {
            return try {
                gson.toJson(any)
            } catch (e: Exception) {
                null
            }
        }
    }
}
