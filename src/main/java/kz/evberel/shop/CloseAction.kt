/*
 * Implements a no-argument callback that resets the gate and stored-callback states together, then
 * calls goHome only when the current tab is ACCOUNT.
 */
package kz.evberel.shop

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kz.evberel.shop.ui.nav.Tab

/** Закрывает шторку-гейт; если открыта вкладка аккаунта, возвращает на главную. */
internal class CloseAction(
    private val nav: NavHostController,
    private val gate: MutableState<Gate>,
    private val after: MutableState<(() -> Unit)?>,
    private val tab: MutableState<Tab>,
) : () -> Unit {
    override fun invoke() {
        gate.value = Gate.NONE
        after.value = null
        if (tab.value == Tab.ACCOUNT) {
            // SetTabFromClose writes any Tab it receives into this same tab state.
            goHome(nav, SetTabFromClose(tab))
        }
    }
}
