/*
 * Serializable record of four required strings; decoding fails when any key is missing.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class SortOption(
    val value: String,
    val sort: String,
    val order: String,
    val text: String,
)
