package kz.evberel.shop.net

import kotlinx.serialization.Serializable

// Значки контекста: сколько есть новых ремонтов и заказов клиента.
@Serializable
data class Badges(val repairs: Int = 0, val orders: Int = 0)
