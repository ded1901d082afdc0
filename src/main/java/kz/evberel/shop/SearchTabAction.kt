/*
 * Acts as a no-argument callback that calls goTab with Tab.SEARCH and a lambda passing the
 * reported tab to setTab on the tab state.
 */
package kz.evberel.shop

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import kz.evberel.shop.ui.nav.Tab

internal class SearchTabAction(
    private val nav: NavHostController,
    private val tabState: MutableState<Tab>,
) : () -> Unit {
    override fun invoke() {
        goTab(nav, Tab.SEARCH, { setTab(tabState, it) })
    }
}
