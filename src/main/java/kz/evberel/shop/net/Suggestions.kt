/*
 * Serializable pair of category and product lists; absent keys decode as empty lists.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class Suggestions(
    val categories: List<Category> = emptyList(),
    val products: List<Product> = emptyList(),
)
