package kz.evberel.shop.net

import kotlinx.serialization.Serializable

/** Результат «повторить заказ». */
@Serializable
data class Repeat(
    val products: List<CartLine> = emptyList(),
    val count: Int = 0,
    val added: Int = 0,
    val skipped: List<Int> = emptyList(),
)
