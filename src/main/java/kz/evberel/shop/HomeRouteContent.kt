/*
 * Renders the home route and turns HomeScreen's callbacks into navigation. Category taps go
 * through openCategory. See-all goes to the catalog tab through goTab, which writes the new tab
 * into the shared tabState.
 */
package kz.evberel.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kz.evberel.shop.ui.home.HomeScreen
import kz.evberel.shop.ui.nav.Tab
import kz.evberel.shop.vm.ShopVm

internal class HomeRouteContent(
    private val shop: ShopVm,
    private val ask: ((() -> Unit)?) -> Unit,
    private val nav: NavHostController,
    private val tabState: MutableState<Tab>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Keyed on ask, so HomeScreen gets the same lambda across recompositions; it calls ask
        // with null.
        val onAsk = remember(ask) { { ask(null) } }
        HomeScreen(
            shop = shop,
            onCategory = { openCategory(nav, it) },
            onSeeAll = { goTab(nav, Tab.CATALOG) { t -> tabState.value = t } },
            onAskNavigator = onAsk,
        )
    }
}
