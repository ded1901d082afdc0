/*
 * Tab setter that CloseAction passes to goHome; it writes the received Tab into the shared tab
 * state.
 */
package kz.evberel.shop

import androidx.compose.runtime.MutableState
import kz.evberel.shop.ui.nav.Tab

internal class SetTabFromClose(private val tab: MutableState<Tab>) : (Tab) -> Unit {
    override fun invoke(chosen: Tab) {
        tab.value = chosen
    }
}
