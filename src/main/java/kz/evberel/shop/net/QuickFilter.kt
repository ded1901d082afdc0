/*
 * Serializable filter entry: kind, id and name must be present, while total and active have
 * defaults.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class QuickFilter(
    val kind: String,
    val id: Int,
    val name: String,
    val total: Int = 0,
    val active: Boolean = false,
)
