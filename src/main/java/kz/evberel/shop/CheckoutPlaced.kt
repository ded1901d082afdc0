/*
 * Handles a placed order by storing its id in placedState, then calling wantPush, then going home
 * with tab changes written into tabState.
 */
package kz.evberel.shop

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kz.evberel.shop.ui.nav.Tab

class CheckoutPlaced(
    private val wantPush: () -> Unit,
    private val nav: NavHostController,
    private val placedState: MutableState<Int>,
    private val tabState: MutableState<Tab>,
) : (Int) -> Unit {

    override fun invoke(orderId: Int) {
        placedState.value = orderId
        wantPush()
        goHome(nav, TabSelected(tabState))
    }
}
