/*
 * Serializable session holding an optional customer and token, both null when absent.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class Session(
    val customer: Customer? = null,
    val token: String? = null,
)
