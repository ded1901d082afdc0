/*
 * Wraps goHome as a no-argument callback, with a SetTabFromHome that writes the received Tab into
 * the shared tab state.
 */
package kz.evberel.shop

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kz.evberel.shop.ui.nav.Tab

internal class GoHomeAction(
    private val nav: NavHostController,
    private val tab: MutableState<Tab>,
) : () -> Unit {
    override fun invoke() {
        goHome(nav, SetTabFromHome(tab))
    }
}
