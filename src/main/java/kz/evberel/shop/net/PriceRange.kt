/*
 * Holds serializable price bounds, a chosen from/to span and a step; the defaults let absent
 * fields still decode.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class PriceRange(
    val min: Int = 0,
    val max: Int = 0,
    val from: Int = 0,
    val to: Int = 0,
    val step: Int = 1,
)
