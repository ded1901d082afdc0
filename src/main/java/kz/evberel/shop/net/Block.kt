package kz.evberel.shop.net

import kotlinx.serialization.Serializable

/** Блок: название и id собранных в нём категорий. */
@Serializable
data class Block(val name: String, val categories: List<Int> = emptyList())
