/*
 * Acts as a no-argument callback that calls goHome on the controller, with a lambda forwarding its
 * argument to setTab on the tab state.
 */
package kz.evberel.shop

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import kz.evberel.shop.ui.nav.Tab

internal class HomeAction(
    private val nav: NavHostController,
    private val tabState: MutableState<Tab>,
) : () -> Unit {
    override fun invoke() {
        goHome(nav, { setTab(tabState, it) })
    }
}
