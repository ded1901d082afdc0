/*
 * Serializable error payload; every field has a default, so absent keys still decode.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class ApiError(
    val code: String = "",
    val message: String = "",
    val fields: Map<String, String> = emptyMap(),
)
