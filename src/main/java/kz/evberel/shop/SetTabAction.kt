/*
 * Tab-selection callback that writes the chosen Tab into shared state; OpenCartAction passes it to
 * goTab.
 */
package kz.evberel.shop

import androidx.compose.runtime.MutableState
import kz.evberel.shop.ui.nav.Tab

class SetTabAction(
    private val tabState: MutableState<Tab>,
) : (Tab) -> Unit {
    override fun invoke(tab: Tab) {
        tabState.value = tab
    }
}
