/*
 * Shows the favorites destination: while shop.locked is true, LockScreen takes the place of the
 * list. Otherwise FavoritesScreen gets callbacks to open the "product/{id}" route and to call ask
 * with no follow-up action.
 */
package kz.evberel.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        if (shop.locked.collectAsStateWithLifecycle().value) LockScreen(shop)
        else {
            val onOpenFav: (Int) -> Unit = { id -> nav.navigate("product/$id") }
            // remember keyed on ask keeps one lambda instance across recompositions until ask
            // changes, so FavoritesScreen receives a stable callback.
            val onAskFav: () -> Unit = remember(ask) { { ask(null) } }
            FavoritesScreen(shop, onOpenFav, onAskFav)
        }
    }
}
