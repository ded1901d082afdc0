/*
 * Holds one order as decoded with kotlinx.serialization, mapping the snake_case keys order_id,
 * status_id and can_cancel onto Kotlin properties.
 */
package kz.evberel.shop.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id lacks a default, so input without order_id fails to decode, while any other missing key
 * falls back to zero, empty or false.
 */
@Serializable
data class OrderRow(
    @SerialName("order_id") val id: Int,
    @SerialName("status_id") val statusId: Int = 0,
    val status: String = "",
    val date: String = "",
    val total: String = "",
    val products: Int = 0,
    val fresh: Boolean = false,
    val items: List<OrderItem> = emptyList(),
    val track: List<OrderStage> = emptyList(),
    val shipping: String = "",
    val payment: String = "",
    @SerialName("can_cancel") val canCancel: Boolean = false
)
