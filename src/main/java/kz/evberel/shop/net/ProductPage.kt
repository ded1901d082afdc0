/*
 * Serializable product page with one product's detail, plus similar products and related
 * categories that are empty when absent.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class ProductPage(
    val product: ProductDetail,
    val similar: List<Product> = emptyList(),
    val related: List<Category> = emptyList(),
)
