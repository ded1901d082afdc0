package kz.evberel.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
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
) : (AnimatedContentScope, NavBackStackEntry, Composer, Int) -> Unit {
    override fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        if (androidx.compose.runtime.isTraceInProgress()) androidx.compose.runtime.traceEventStart(-1713481790, changed, -1, "kz.evberel.shop.AppShell.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:548)")
        CartScreen(
            shop,
            { m -> scope.launch { snack.showSnackbar(m) } },
            { if (customer.value == null) ask { nav.navigate("checkout") } else nav.navigate("checkout") },
            { nav.goHome { tabState.value = it } },
            composer, ShopVm.`$stable`, 0
        )
        if (androidx.compose.runtime.isTraceInProgress()) androidx.compose.runtime.traceEventEnd()
    }
}
