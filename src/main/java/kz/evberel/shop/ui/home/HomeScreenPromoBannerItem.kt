/*
 * Holds a promo banner and a base state, and draws them with Block when invoked in a lazy item
 * scope.
 */
package kz.evberel.shop.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import kz.evberel.shop.net.Banner

internal class HomeScreenPromoBannerItem(
    private val banner: Banner,
    private val base: State<String?>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The current base value is passed, so a state change recomposes this banner.
        Block(
            banner = banner,
            base = base.value,
        )
    }
}
