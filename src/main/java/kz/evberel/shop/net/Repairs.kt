package kz.evberel.shop.net

import kotlinx.serialization.Serializable

/** Список ремонтов и счётчик [open]. */
@Serializable
data class Repairs(
    val repairs: List<Repair> = emptyList(),
    val open: Int = 0,
)
