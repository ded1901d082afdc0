package kz.evberel.shop.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Карточка товара. */
@Serializable
data class ProductDetail(
    @SerialName("product_id") val id: Int,
    val name: String,
    val sku: String = "",
    val specs: String = "",
    val image: String = "",
    val images: List<String> = emptyList(),
    val description: String = "",
    val attributes: List<AttributeGroup> = emptyList(),
    val warehouses: List<Warehouse> = emptyList(),
    @SerialName("in_stock") val inStock: Boolean = false,
    val max: Int = 0,
    val minimum: Int = 1,
    @SerialName("price_ask") override val priceAsk: Boolean = false,
    override val price: String? = null,
    val special: String? = null,
    @SerialName("price_text") override val priceText: String? = null,
) : Priced
