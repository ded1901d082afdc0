/*
 * Callback that pushes the fixed "notifications" route on the given controller each time it is
 * invoked.
 */
package kz.evberel.shop

import androidx.navigation.NavHostController

internal class NotificationsNavAction(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.navigate("notifications")
    }
}
