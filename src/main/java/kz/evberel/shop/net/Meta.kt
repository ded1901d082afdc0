/*
 * Carries shop-wide settings decoded by kotlinx.serialization: currency, cities, points,
 * versioning and text strings.
 */
package kz.evberel.shop.net

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each field has a default, so JSON with that key absent still decodes.
 */
@Serializable
data class Meta(
    val currency: String = "KZT",
    val city: String = "",
    val cities: List<City> = emptyList(),
    val points: List<ShopPoint> = emptyList(),
    @SerialName("min_version") val minVersion: Int = 1,
    @SerialName("update_url") val updateUrl: String = "",
    val texts: Map<String, String> = emptyMap(),
)
