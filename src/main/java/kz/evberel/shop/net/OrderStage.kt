package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class OrderStage(val name: String = "", val state: String = "todo")
