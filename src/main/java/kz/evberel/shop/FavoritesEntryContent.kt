package kz.evberel.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.cache
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kz.evberel.shop.ui.account.FavoritesScreen
import kz.evberel.shop.ui.account.LockScreen
import kz.evberel.shop.vm.ShopVm

internal class FavoritesEntryContent(
    private val shop: ShopVm,
    private val ask: ((() -> Unit)?) -> Unit,
    private val nav: NavHostController,
) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        if (androidx.compose.runtime.isTraceInProgress()) androidx.compose.runtime.traceEventStart(-1079182781, changed, -1, "kz.evberel.shop.AppShell.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:569)")
        // While shop.locked is true, LockScreen replaces the favorites list. Collecting with
        // lifecycle recomposes this branch when the flag flips.
        if (shop.locked.collectAsStateWithLifecycle().value) LockScreen(shop, composer, ShopVm.`$stable`)
        else {
            val vm = shop
            val onOpenFav: (Int) -> Unit = { id -> nav.navigate("product/$id") }
            // ask gets null here, so no follow-up action runs. The lambda is cached until ask
            // changes.
            val onAskFav: () -> Unit = composer.cache(composer.changedInstance(ask)) { { ask(null) } }
            FavoritesScreen(vm, onOpenFav, onAskFav, composer, ShopVm.`$stable`)
        }
        if (androidx.compose.runtime.isTraceInProgress()) androidx.compose.runtime.traceEventEnd()
    }
}
