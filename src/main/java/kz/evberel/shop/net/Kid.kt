package kz.evberel.shop.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A subcategory node.
 *
 * @property image Thumbnail path; empty when absent.
 * @property total Item count; 0 when absent.
 */
@Serializable
data class Kid(
    @SerialName("category_id") val id: Int,
    val name: String,
    val path: String,
    val total: Int = 0,
    val image: String = "",
)
