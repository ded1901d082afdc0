package kz.evberel.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kz.evberel.shop.ui.search.SearchScreen
import kz.evberel.shop.vm.ShopVm

/** Search screen; opens a product or submits the query to the results route. */
internal class SearchComposable(
    private val shop: ShopVm,
    private val nav: NavHostController,
) {
    /**
     * Entry arguments are not read; the screen's state comes from the shared ShopVm.
     */
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Each recomposition builds new callback objects around the same controller.
        SearchScreen(
            shop = shop,
            onProduct = SearchProductOpen(nav),
            onAll = SearchQuerySubmit(nav),
        )
    }
}
