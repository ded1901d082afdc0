/*
 * Reads the query argument, passes it to a ListVm through ListQueryEffect, and shows ListingScreen
 * titled with it.
 */
package kz.evberel.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kz.evberel.shop.ui.catalog.ListingScreen
import kz.evberel.shop.vm.ListVm
import kz.evberel.shop.vm.ShopVm

/** Listing for the query taken from the route argument. */
internal class ListComposable(
    private val shop: ShopVm,
    private val ask: ((() -> Unit)?) -> Unit,
    private val nav: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // No arguments or no query key both give an empty query.
        val initial = entry.arguments?.getString("query") ?: ""
        val listVm: ListVm = viewModel()
        // Keyed on the query, so it reruns only when the value changes.
        LaunchedEffect(initial) {
            ListQueryEffect(listVm, initial).invoke()
        }
        // Product and category handlers are new each recomposition; only ListAskRetry is
        // remembered, per ask.
        ListingScreen(
            shop = shop,
            vm = listVm,
            title = initial,
            onOpen = ListProductOpen(nav),
            onCategory = ListCategoryOpen(nav),
            onLogin = remember(ask) { ListAskRetry(ask) },
        )
    }
}
