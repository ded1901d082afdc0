/*
 * Callback object that pushes the addresses route onto the back stack.
 */
package kz.evberel.shop

import androidx.navigation.NavHostController

internal class NavigateAddressesAction(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigate("addresses")
    }
}
