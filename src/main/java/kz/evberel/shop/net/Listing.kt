package kz.evberel.shop.net

import kotlinx.serialization.Serializable

/** A page of products with its facets, paging, sort options and related categories. */
@Serializable
data class Listing(
    val products: List<Product> = emptyList(),
    val facets: Facets = Facets(),
    val paging: Paging = Paging(),
    /** Available sort options, and the id of the one applied. */
    val sorts: List<SortOption> = emptyList(),
    val sort: String = "",
    val related: List<Category> = emptyList(),
)
