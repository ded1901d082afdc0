package kz.evberel.shop.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Отмена заказа: статус и признак возможности отмены. */
@Serializable
data class Cancelled(
    val status: String = "",
    @SerialName("can_cancel") val canCancel: Boolean = false,
)
