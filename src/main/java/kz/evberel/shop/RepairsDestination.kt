/*
 * Gates the repairs route in the same way as purchases: a loader until ready, the lock screen
 * while locked, a sign-in prompt without a customer, otherwise the repairs list. Because ready and
 * customer are State, any change recomposes into the right branch.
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
import kz.evberel.shop.net.Customer
import kz.evberel.shop.ui.account.LockScreen
import kz.evberel.shop.ui.account.RepairsScreen
import kz.evberel.shop.ui.common.Empty
import kz.evberel.shop.ui.common.Loading
import kz.evberel.shop.vm.RepairsVm
import kz.evberel.shop.vm.ShopVm

/** Мои ремонты. */
@OptIn(ExperimentalAnimationApi::class)
internal class RepairsDestination(
    private val shop: ShopVm,
    private val ask: ((() -> Unit)?) -> Unit,
    private val ready: State<Boolean>,
    private val customer: State<Customer?>,
    private val shopBase: State<String>,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val rvm: RepairsVm = viewModel()
        // The lock flow is collected only while the lifecycle is at least STARTED.
        val isLocked by shop.locked.collectAsStateWithLifecycle()
        if (!ready.value) {
            Loading()
        } else if (isLocked) {
            LockScreen(shop)
        } else if (customer.value == null) {
            // Calls ask once each time this branch enters composition; recompositions while still
            // signed out do not repeat it.
            LaunchedEffect(Unit) { ask(null) }
            Empty("Войдите, чтобы увидеть свои ремонты.")
        } else {
            // RepairsScreen decides when onSeen fires; it only forwards to shop.repairsSeen.
            RepairsScreen(vm = rvm, base = shopBase.value, onSeen = { shop.repairsSeen() })
        }
    }
}
