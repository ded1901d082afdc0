package kz.evberel.shop.net

import kotlinx.serialization.Serializable

/** The customer's wishlist: the ids and the products. */
@Serializable
data class Wishlist(
    val ids: List<Int> = emptyList(),
    val products: List<Product> = emptyList(),
)
