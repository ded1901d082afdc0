/*
 * Callback object that pushes the city route onto the back stack.
 */
package kz.evberel.shop

import androidx.navigation.NavHostController

internal class NavigateCityAction(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigate("city")
    }
}
