/*
 * Wraps a hero banner and its base state for a lazy list item, passing both to Block when invoked
 * there.
 */
package kz.evberel.shop.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import kz.evberel.shop.net.Banner

internal class HomeScreenHeroBannerItem(
    private val banner: Banner,
    private val base: State<String?>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Reading base.value here makes this item recompose whenever the state changes.
        Block(
            banner = banner,
            base = base.value,
        )
    }
}
