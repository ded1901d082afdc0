/*
 * Serializable price, brand and filter options; every field has a default, so absent JSON keys
 * still decode.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class Facets(
    val price: PriceRange? = null,
    val brands: List<Brand> = emptyList(),
    val quick: List<QuickFilter> = emptyList(),
    val filters: List<FilterGroup> = emptyList(),
    val chosen: Chosen = Chosen(),
)
