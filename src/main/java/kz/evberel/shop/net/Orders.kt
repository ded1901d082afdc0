/*
 * Serializable page of order rows with paging; absent fields take defaults.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class Orders(
    val orders: List<OrderRow> = emptyList(),
    val paging: Paging = Paging()
)
