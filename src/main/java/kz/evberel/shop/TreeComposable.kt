package kz.evberel.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kz.evberel.shop.ui.catalog.TreeScreen
import kz.evberel.shop.vm.ShopVm

/** The full category tree. */
internal class TreeComposable(
    private val shop: ShopVm,
    private val nav: NavHostController,
) {
    /**
     * Entry arguments are not read; the tree always opens from the same screen.
     */
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // A new OpenSectionHandler wraps the controller on each recomposition.
        TreeScreen(shop, OpenSectionHandler(nav))
    }
}
