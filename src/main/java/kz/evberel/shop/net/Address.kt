/*
 * Serializable address record; its defaults fill any keys missing from the decoded input.
 */
package kz.evberel.shop.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Address(
    @SerialName("address_id") val id: Int = 0,
    val title: String = "",
    val city: String = "",
    val address: String = "",
    val default: Boolean = false,
)
