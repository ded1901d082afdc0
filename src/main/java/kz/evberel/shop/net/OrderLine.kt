/*
 * Holds one order line decoded from JSON, mapping snake_case keys to properties and exposing its
 * pricing fields through Priced.
 */
package kz.evberel.shop.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only productId and name are required in the JSON; absent keys take the defaults below.
 */
@Serializable
data class OrderLine(
    @SerialName("product_id") val productId: Int,
    val name: String,
    val sku: String = "",
    val quantity: Int = 1,
    @SerialName("price_ask") override val priceAsk: Boolean = false,
    override val price: String? = null,
    @SerialName("price_text") override val priceText: String? = null,
    val total: String? = null,
) : Priced
