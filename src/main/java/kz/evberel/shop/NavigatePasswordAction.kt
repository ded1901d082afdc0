/*
 * Callback object that pushes the password route onto the back stack.
 */
package kz.evberel.shop

import androidx.navigation.NavHostController

internal class NavigatePasswordAction(
    private val nav: NavHostController,
) : () -> Unit {
    override fun invoke() {
        nav.navigate("password")
    }
}
