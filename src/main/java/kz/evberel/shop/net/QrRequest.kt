/*
 * Serializable data holder whose fields all have defaults, so decoding accepts absent keys.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class QrRequest(
    val token: String = "",
    val browser: String = "",
    val ip: String = "",
    val date: String = "",
    val left: Int = 0,
)
