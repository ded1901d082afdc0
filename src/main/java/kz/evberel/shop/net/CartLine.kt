/*
 * Models one cart row decoded from JSON, mapping snake_case keys to properties and providing the
 * price fields required by Priced.
 */
package kz.evberel.shop.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing optional keys fall back to their defaults, but cart_id, product_id, name and quantity
 * must be present or decoding throws.
 */
@Serializable
data class CartLine(
    @SerialName("cart_id") val cartId: Int,
    @SerialName("product_id") val productId: Int,
    val name: String,
    val sku: String = "",
    val image: String = "",
    val quantity: Int,
    val preorder: Boolean = false,
    @SerialName("price_ask") override val priceAsk: Boolean = false,
    override val price: String? = null,
    val total: String? = null,
    @SerialName("price_text") override val priceText: String? = null,
) : Priced
