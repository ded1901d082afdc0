/*
 * Serializable set of three flags, each decoding as false when absent.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class WaSent(
    val sent: Boolean = false,
    val register: Boolean = false,
    val login: Boolean = false,
)
