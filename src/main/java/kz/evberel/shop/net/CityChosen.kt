/*
 * Serializable holder of one city string, which is required because it has no default.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class CityChosen(
    val city: String
)
