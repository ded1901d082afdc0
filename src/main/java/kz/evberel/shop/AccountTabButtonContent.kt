/*
 * Renders a text button whose label comes from a shared composable in
 * ComposableSingletonsMainActivity, and whose click updates both the placed and tab states.
 */
package kz.evberel.shop

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

import kz.evberel.shop.ui.nav.Tab

internal class AccountTabButtonContent(
    private val nav: NavHostController,
    private val placedState: MutableState<Int>,
    private val tabState: MutableState<Tab>,
) {
    @Composable
    operator fun invoke() {
        // The click first passes 0 to setPlaced, then calls goTab, whose callback hands each
        // reported tab to setTab.
        TextButton(
            onClick = { setPlaced(placedState, 0); goTab(nav, Tab.ACCOUNT, { setTab(tabState, it) }) },
            content = ComposableSingletonsMainActivity.myOrdersLabel,
        )
    }
}
