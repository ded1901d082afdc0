/*
 * Shows one banner as a lazy list item through Block, reading the base from Compose state so
 * changes recompose it.
 */
package kz.evberel.shop.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import kz.evberel.shop.net.Banner

internal class HomeScreenBlockBannerItem(
    private val banner: Banner,
    private val base: State<String?>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The base is read at composition time, not stored.
        Block(
            banner = banner,
            base = base.value,
        )
    }
}
