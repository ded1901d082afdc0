/*
 * Adapts goTab into a callback that takes the chosen Tab, passing SetTabFromGoTab so the shared
 * tab state gets the Tab handed on.
 */
package kz.evberel.shop

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kz.evberel.shop.ui.nav.Tab

internal class GoTabAction(
    private val nav: NavHostController,
    private val tab: MutableState<Tab>,
) : (Tab) -> Unit {
    override fun invoke(chosen: Tab) {
        goTab(nav, chosen, SetTabFromGoTab(tab))
    }
}
