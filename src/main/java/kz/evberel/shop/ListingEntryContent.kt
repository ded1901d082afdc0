/*
 * Builds the listing destination from the back-stack entry's path, title and image arguments, each
 * becoming an empty string when missing. It passes them to ListingScreen together with a ListVm
 * and callbacks for navigation and asking.
 */
package kz.evberel.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kz.evberel.shop.net.Category
import kz.evberel.shop.ui.catalog.ListingScreen
import kz.evberel.shop.vm.ListVm
import kz.evberel.shop.vm.ShopVm

/**
 * Composable-тело листинга в MainActivity-шелле.
 */
internal class ListingEntryContent(
    private val shop: ShopVm,
    private val ask: ((() -> Unit)?) -> Unit,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val args = entry.arguments
        val path = args?.getString("path").orEmpty()
        val title = args?.getString("title").orEmpty()
        val image = args?.getString("image").orEmpty()
        // Under Navigation Compose, viewModel() scopes ListVm to this back-stack entry, so it
        // survives recomposition while the entry stays on the stack.
        val vm: ListVm = viewModel()
        // Keyed on path, the effect restarts only when the path argument changes and runs the
        // block built by OpenListEffect.
        LaunchedEffect(path, block = OpenListEffect(vm, path))
        val onOpen: (Int) -> Unit = ListProductOpen(nav)
        val onOpenCat: (Category) -> Unit = ListCategoryOpen(nav)
        // Remembered per ask, so ListingScreen sees the same callback until ask changes.
        val onAsk: () -> Unit = remember(ask) { ListAskRetry(ask) }
        ListingScreen(shop, vm, title, image, onOpen, onOpenCat, onAsk)
    }
}
