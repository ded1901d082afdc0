/*
 * Serializable brand record with an identifier, a name and a count.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

/**
 * When total is missing, decoding falls back to its default of 0.
 */
@Serializable
data class Brand(
    val id: Int,
    val name: String,
    val total: Int = 0,
)
