/*
 * Shows one order's details, taking its id from the back-stack entry's arguments and passing
 * buy-again requests to the shop view model.
 */
package kz.evberel.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import kz.evberel.shop.ui.account.OrderScreen
import kz.evberel.shop.vm.OrdersVm
import kz.evberel.shop.vm.ShopVm

/** Деталь заказа по id из аргумента маршрута. */
@OptIn(ExperimentalAnimationApi::class)
internal class OrderDestination(
    private val shop: ShopVm,
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val ovm: OrdersVm = viewModel()
        // A missing arguments bundle or missing id key yields 0, since Bundle.getInt defaults to
        // 0.
        OrderScreen(vm = ovm, orderId = entry.arguments?.getInt("id") ?: 0,
            onBuyAgain = { o -> shop.buyAgain(o) })
    }
}
