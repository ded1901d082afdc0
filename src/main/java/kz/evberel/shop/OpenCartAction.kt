/*
 * Callback for opening the cart: it calls ShopVm.addedSeen, then navigates to the cart tab,
 * recording the tab through SetTabAction.
 */
package kz.evberel.shop

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kz.evberel.shop.ui.nav.Tab
import kz.evberel.shop.vm.ShopVm

class OpenCartAction(
    private val shop: ShopVm,
    private val nav: NavHostController,
    private val tabState: MutableState<Tab>,
) : () -> Unit {
    override fun invoke() {
        shop.addedSeen()
        // Runs after addedSeen, so the view model is updated before navigation begins.
        goTab(nav, Tab.CART, SetTabAction(tabState))
    }
}
