/*
 * Hosts the shell's navigation graph. One composable hands the controller, view model, tab
 * selection, snackbar, coroutine scope and the shared customer, readiness, badge, shop-base and
 * placed-count state unchanged to AppNavGraph, which builds the destinations. State arrives as
 * State or MutableState objects rather than plain values, and this function reads none of them
 * itself; the destinations reached through AppNavGraph receive the objects and read or write them
 * there.
 */
package kz.evberel.shop

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.haze
import kotlinx.coroutines.CoroutineScope
import kz.evberel.shop.net.Customer
import kz.evberel.shop.ui.common.glass
import kz.evberel.shop.ui.nav.Tab
import kz.evberel.shop.vm.ShopVm

/**
 * Навигация оболочки: NavHost на весь экран с отступом под клавиатуру, размытием фона (haze)
 * и отслеживанием прокрутки.
 */
@Composable
fun AppShellNavContent(
    nav: NavHostController,
    haze: HazeState,
    scrollWatch: NestedScrollConnection,
    shop: ShopVm,
    ask: ((() -> Unit)?) -> Unit,
    tabState: MutableState<Tab>,
    scope: CoroutineScope,
    snack: SnackbarHostState,
    customerState: State<Customer?>,
    readyState: State<Boolean>,
    ordersBadgeState: State<Int>,
    repairsBadgeState: State<Int>,
    shopBaseState: State<String>,
    wantPush: () -> Unit,
    placedState: MutableState<Int>,
) {
    // Starts on the home tab's route. Modifiers apply in order, so the keyboard inset is taken out
    // of the full-screen size before the haze source and the nested-scroll watcher see the layout.
    NavHost(
        navController = nav, startDestination = Tab.HOME.route,
        modifier = Modifier
            .fillMaxSize()
            .imePadding()
            .haze(haze, glass)
            .nestedScroll(scrollWatch),
        builder = AppNavGraph(
            shop = shop, ask = ask, nav = nav, tab = tabState, scope = scope,
            snack = snack, customer = customerState, ready = readyState,
            ordersBadge = ordersBadgeState, repairsBadge = repairsBadgeState,
            shopBase = shopBaseState, wantPush = wantPush, placed = placedState,
        ),
    )
}
