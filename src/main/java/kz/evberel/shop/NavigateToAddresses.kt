/*
 * Navigates the stored controller to the addresses route when invoked.
 */
package kz.evberel.shop

import androidx.navigation.NavHostController

class NavigateToAddresses(
    private val nav: NavHostController,
) : () -> Unit {

    override fun invoke() {
        nav.navigate("addresses")
    }
}
