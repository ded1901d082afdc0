package kz.evberel.shop.net

import kotlinx.serialization.Serializable

/** Каталог баннеров: hero, promo и blocks. */
@Serializable
data class Banners(
    val hero: List<Banner> = emptyList(),
    val promo: List<Banner> = emptyList(),
    val blocks: List<Banner> = emptyList(),
)
