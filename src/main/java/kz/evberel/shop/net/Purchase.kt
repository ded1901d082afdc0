/*
 * Serializable purchase where only id is required; absent fields decode as empty strings or an
 * empty list.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class Purchase(
    val id: Int,
    val number: String = "",
    val date: String = "",
    val total: String = "",
    val items: List<PurchaseItem> = emptyList(),
)
