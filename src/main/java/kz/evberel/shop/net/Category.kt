/*
 * Holds one shop category decoded by kotlinx.serialization; the JSON key category_id fills id, and
 * absent optional fields take their defaults.
 */
package kz.evberel.shop.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Category(
    @SerialName("category_id") val id: Int,
    val name: String,
    val path: String,
    val image: String = "",
    val total: Int = 0,
    val children: Boolean = false,
    val kids: List<Kid> = emptyList(),
)
