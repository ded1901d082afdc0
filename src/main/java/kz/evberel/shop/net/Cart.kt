/*
 * Models a cart payload decoded with kotlinx.serialization, mapping the two snake_case preorder
 * keys onto camelCase properties.
 */
package kz.evberel.shop.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so absent keys still decode, and {} yields an empty cart with
 * count 0.
 */
@Serializable
data class Cart(
    val products: List<CartLine> = emptyList(),
    val count: Int = 0,
    val totals: List<TotalRow> = emptyList(),
    @SerialName("has_preorder") val hasPreorder: Boolean = false,
    @SerialName("all_preorder") val allPreorder: Boolean = false,
    val message: String = "",
    val limited: Boolean = false,
)
