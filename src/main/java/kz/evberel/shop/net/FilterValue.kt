package kz.evberel.shop.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A single option of a filter.
 */
@Serializable
data class FilterValue(
    @SerialName("filter_id") val id: Int,
    val name: String,
    /** Optional counter; null when absent. */
    val total: Int? = null,
)
