package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class RepairStep(
    val status: String = "",
    val title: String = "",
    val state: String = "todo",
    val date: String = ""
)
