/*
 * Serializable row of three strings; decoding fails if any field is missing.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class TotalRow(
    val code: String,
    val title: String,
    val text: String
)
