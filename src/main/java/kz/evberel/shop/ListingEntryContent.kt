package kz.evberel.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.cache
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
) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        if (androidx.compose.runtime.isTraceInProgress()) androidx.compose.runtime.traceEventStart(1947186497, changed, -1, "kz.evberel.shop.AppShell.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:534)")
        val args = entry.arguments
        // Missing arguments become empty strings, so the screen never receives null for path,
        // title or image.
        val path = args?.getString("path").orEmpty()
        val ttl = args?.getString("title").orEmpty()
        val img = args?.getString("image").orEmpty()
        val vm: ListVm = viewModel()
        // The load effect is keyed on path: it restarts only when the path changes, not on every
        // recomposition.
        androidx.compose.runtime.LaunchedEffect(path, ListingLoadEffect(vm, path), composer, 64)
        val onOpen: (Int) -> Unit = ListingProductOpener(nav)
        val onOpenCat: (Category) -> Unit = ListingCategoryOpener(nav)
        // The gate lambda is cached and rebuilt only when a different ask instance arrives.
        val onAsk: () -> Unit = composer.cache(composer.changedInstance(ask)) { ListingAskGate(ask) }
        ListingScreen(shop, vm, ttl, img, onOpen, onOpenCat, onAsk, composer, ShopVm.`$stable` or (ListVm.`$stable` shl 3), 0)
        if (androidx.compose.runtime.isTraceInProgress()) androidx.compose.runtime.traceEventEnd()
    }
}
