/*
 * Serializable shop point with a required id and an optional name.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class ShopPoint(val id: Int, val name: String = "")
