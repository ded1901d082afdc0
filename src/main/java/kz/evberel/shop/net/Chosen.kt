/*
 * Serializable selection of filter and brand integers plus an optional price range; every field
 * has a default, so absent keys decode.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class Chosen(
    val filters: List<Int> = emptyList(),
    val brands: List<Int> = emptyList(),
    val price: PriceRange? = null
)
