/*
 * Models one order line as JSON, read and written by kotlinx.serialization, with "product_id"
 * mapped to productId.
 */
package kz.evberel.shop.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON missing a field still decodes, and quantity then falls back
 * to 1.
 */
@Serializable
data class OrderItem(
    @SerialName("product_id")
    val productId: Int = 0,
    val name: String = "",
    val quantity: Int = 1,
    val total: String = "",
    val image: String = ""
)
