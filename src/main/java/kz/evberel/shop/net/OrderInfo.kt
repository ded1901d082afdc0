package kz.evberel.shop.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Full order details. */
@Serializable
data class OrderInfo(
    @SerialName("order_id") val id: Int = 0,
    val status: String = "",
    val date: String = "",
    val phone: String = "",
    val name: String = "",
    val shipping: String = "",
    val payment: String = "",
    val address: String = "",
    val comment: String = "",
    val products: List<OrderLine> = emptyList(),
    val totals: List<TotalRow> = emptyList(),
    @SerialName("can_cancel") val canCancel: Boolean = false,
)
