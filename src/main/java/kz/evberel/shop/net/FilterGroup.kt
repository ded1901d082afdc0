/*
 * Serializable filter group; id is read from the filter_group_id key, and a missing values key
 * decodes to an empty list.
 */
package kz.evberel.shop.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FilterGroup(
    @SerialName("filter_group_id") val id: Int,
    val name: String,
    val values: List<FilterValue> = emptyList(),
)
