/*
 * Holds one product decoded from JSON, mapping snake_case keys to properties and sharing its price
 * fields through Priced.
 */
package kz.evberel.shop.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and name must be present; a payload without "in_stock" or "minimum" decodes with inStock
 * false and minimum 1.
 */
@Serializable
data class Product(
    @SerialName("product_id") val id: Int,
    val name: String,
    val sku: String = "",
    val specs: String = "",
    val image: String = "",
    @SerialName("in_stock") val inStock: Boolean = false,
    val max: Int = 0,
    val minimum: Int = 1,
    @SerialName("price_ask") override val priceAsk: Boolean = false,
    override val price: String? = null,
    @SerialName("price_raw") val priceRaw: Double? = null,
    val special: String? = null,
    @SerialName("price_text") override val priceText: String? = null,
) : Priced
