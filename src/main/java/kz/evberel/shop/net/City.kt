/*
 * Serializable city with a required name; pickup is false when the field is absent.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class City(
    val name: String,
    val pickup: Boolean = false
)
