/*
 * Renders the purchases route as a gate: a loader until ready, the lock screen while the shop is
 * locked, a sign-in prompt without a customer, and otherwise the purchases screen wired to
 * navigation and shop callbacks. Every input is a State read during composition, so any change
 * recomposes into the matching branch.
 */
package kz.evberel.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kz.evberel.shop.net.Customer
import kz.evberel.shop.ui.account.LockScreen
import kz.evberel.shop.ui.account.MyPurchasesScreen
import kz.evberel.shop.ui.common.Empty
import kz.evberel.shop.ui.common.Loading
import kz.evberel.shop.vm.OrdersVm
import kz.evberel.shop.vm.PurchasesVm
import kz.evberel.shop.vm.ShopVm

/** Мои покупки. */
@OptIn(ExperimentalAnimationApi::class)
internal class MyPurchasesDestination(
    private val shop: ShopVm,
    private val ask: ((() -> Unit)?) -> Unit,
    private val ready: State<Boolean>,
    private val customer: State<Customer?>,
    private val nav: NavHostController,
    private val ordersBadge: State<Int>,
    private val shopBase: State<String>,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Both view models are fetched before branching, so they exist even while the loader or
        // lock screen shows, and the same instances survive branch switches.
        val ovm: OrdersVm = viewModel()
        val pvm: PurchasesVm = viewModel()
        val isLocked by shop.locked.collectAsStateWithLifecycle()
        // Readiness is checked before the lock, and the lock before sign-in, so a locked shop
        // never asks for sign-in.
        if (!ready.value) {
            Loading()
        } else if (isLocked) {
            LockScreen(shop)
        } else if (customer.value == null) {
            // Keyed on Unit, this calls ask once each time the branch enters composition, with no
            // follow-up callback.
            LaunchedEffect(Unit) { ask(null) }
            Empty("Войдите, чтобы увидеть свои покупки.")
        } else {
            MyPurchasesScreen(
                orders = ovm,
                purchases = pvm,
                onOrder = NavigateToOrder(nav),
                onProduct = NavigateToProduct(nav),
                ordersBadge = ordersBadge.value,
                onOrdersSeen = MarkOrdersSeen(shop),
                onBuyAgain = BuyAgain(shop),
                onRepairs = NavigateToRepairs(nav),
                base = shopBase.value,
            )
        }
    }
}
