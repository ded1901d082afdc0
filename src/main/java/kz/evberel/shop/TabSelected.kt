/*
 * Writes the chosen tab into the shared state, so composables that read tabState recompose.
 */
package kz.evberel.shop

import androidx.compose.runtime.MutableState
import kz.evberel.shop.ui.nav.Tab

class TabSelected(
    private val tabState: MutableState<Tab>,
) : (Tab) -> Unit {

    override fun invoke(tab: Tab) {
        tabState.value = tab
    }
}
