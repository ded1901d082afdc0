package kz.evberel.shop.net

import kotlinx.serialization.Serializable

/**
 * A banner entry. Every field has a default, so missing keys fall back to it
 * when deserialized.
 */
@Serializable
data class Banner(
    val id: Int = 0,
    val type: String = "card",
    val position: String = "middle",
    val title: String = "",
    val subtitle: String = "",
    val button: String = "",
    val link: String = "",
    val image: String = "",
    val content: String = "",
    val stretch: Boolean = false,
    val background: String = "",
    val theme: String = ""
)
