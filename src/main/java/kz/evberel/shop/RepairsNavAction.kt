/*
 * Callback that navigates the given controller to the fixed "repairs" route each time it is
 * invoked.
 */
package kz.evberel.shop

import androidx.navigation.NavHostController

internal class RepairsNavAction(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("repairs")
    }
}
