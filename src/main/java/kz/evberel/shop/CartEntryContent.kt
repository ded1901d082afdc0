/*
 * Renders the cart destination by wiring CartScreen's callbacks to snackbar messages, checkout
 * navigation and the home tab. When no customer is loaded, checkout first calls ask and passes
 * navigation to "checkout" as its follow-up action, so navigation happens only if ask runs that
 * action.
 */
package kz.evberel.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.evberel.shop.net.Customer
import kz.evberel.shop.ui.cart.CartScreen
import kz.evberel.shop.ui.nav.Tab
import kz.evberel.shop.vm.ShopVm

internal class CartEntryContent(
    private val shop: ShopVm,
    private val scope: CoroutineScope,
    private val snack: SnackbarHostState,
    private val ask: ((() -> Unit)?) -> Unit,
    private val nav: NavHostController,
    private val customer: State<Customer?>,
    private val tabState: MutableState<Tab>,
) {
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        CartScreen(
            shop,
            { m -> scope.launch { snack.showSnackbar(m) } },
            { if (customer.value == null) ask { nav.navigate("checkout") } else nav.navigate("checkout") },
            { goHome(nav) { tabState.value = it } },
        )
    }
}
