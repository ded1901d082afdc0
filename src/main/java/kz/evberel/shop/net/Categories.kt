/*
 * Holds one decoded payload of slides, banners, categories, bestsellers and blocks for the shop.
 */
package kz.evberel.shop.net

import kotlinx.serialization.Serializable

@Serializable
data class Categories(
    val slides: List<Slide> = emptyList(),
    val banners: Banners = Banners(),
    val categories: List<Category> = emptyList(),
    val bestsellers: List<Product> = emptyList(),
    val blocks: List<Block> = emptyList(),
)
