/*
 * Serializable page of purchases, shop points, count and sum; any field missing from input takes
 * its default.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class Purchases(
    val purchases: List<Purchase> = emptyList(),
    val points: List<ShopPoint> = emptyList(),
    val count: Int = 0,
    val sum: String = "",
    val paging: Paging = Paging()
)
