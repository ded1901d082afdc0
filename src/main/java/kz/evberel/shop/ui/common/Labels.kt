/*
 * Builds display labels for Compose screens from the shop's meta texts, updating as the view
 * model's meta changes.
 */
package kz.evberel.shop.ui.common

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kz.evberel.shop.net.Meta
import kz.evberel.shop.vm.ShopVm

/**
 * UI-текст из meta.texts. Хардкод — только фолбэк, пока meta не пришёл или ключа нет.
 */
data class Labels(
    val inStock: String = "В наличии",
    val preorder: String = "Под заказ",
    val buyInStock: String = "В корзину",
    val buyPreorder: String = "Под заказ",
) {
    companion object {
        /**
         * Each key falls back on its own, so a null map or a missing "button_cart" key still gives
         * "В корзину" while the other labels use server text.
         */
        fun of(texts: Map<String, String>?) = Labels(
            inStock = texts?.get("in_stock") ?: "В наличии",
            preorder = texts?.get("preorder") ?: "Под заказ",
            buyInStock = texts?.get("button_cart") ?: "В корзину",
            buyPreorder = texts?.get("button_preorder") ?: "Под заказ",
        )
    }
}

@Composable
fun rememberLabels(shop: ShopVm): Labels {
    val meta by shop.meta.collectAsStateWithLifecycle()
    // Keyed on meta, so Labels is rebuilt only when meta changes.
    return remember(meta) { Labels.of(meta?.texts) }
}

@Composable
fun rememberTexts(shop: ShopVm): Map<String, String> {
    val meta by shop.meta.collectAsStateWithLifecycle()
    // Until meta arrives this is an empty map, so callers need their own defaults.
    return meta?.texts ?: emptyMap()
}
