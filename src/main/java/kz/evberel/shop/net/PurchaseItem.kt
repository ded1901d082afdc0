/*
 * Holds one purchase line decoded by kotlinx.serialization, with the product_id and
 * warranty_active keys mapped onto camelCase properties.
 */
package kz.evberel.shop.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys absent from the input decode as 0, empty text or false
 * instead of failing.
 */
@Serializable
data class PurchaseItem(
    val line: Int = 0,

    @SerialName("product_id")
    val productId: Int = 0,

    val name: String = "",
    val quantity: String = "",
    val total: String = "",

    val repairable: Boolean = false,
    val warranty: String = "",

    @SerialName("warranty_active")
    val warrantyActive: Boolean = false,

    val requested: Boolean = false
)
