/*
 * Renders the checkout screen for one navigation entry. Its address action goes to the addresses
 * route. Its order-placed action goes to a CheckoutPlaced that shares the caller's placed-order
 * and tab state.
 */
package kz.evberel.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kz.evberel.shop.ui.checkout.CheckoutScreen
import kz.evberel.shop.ui.nav.Tab
import kz.evberel.shop.vm.ShopVm

class CheckoutEntryContent(
    private val shop: ShopVm,
    private val nav: NavHostController,
    private val wantPush: () -> Unit,
    private val placedState: MutableState<Int>,
    private val tabState: MutableState<Tab>,
) : NavBackStackEntryContent {

    @Composable
    override fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // New callback objects are built on each recomposition, and each holds only references to
        // nav and the shared states.
        CheckoutScreen(
            shop = shop,
            onAddresses = NavigateToAddresses(nav),
            onPlaced = CheckoutPlaced(wantPush, nav, placedState, tabState),
        )
    }
}
