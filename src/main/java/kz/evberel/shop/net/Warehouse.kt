/*
 * Serializable record of three required strings; level stays text and is never parsed.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable data class Warehouse(
    val name: String,
    val level: String,
    val text: String,
)
