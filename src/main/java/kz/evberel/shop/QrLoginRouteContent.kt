/*
 * Renders the QR-login route by showing QrLoginScreen; once it signals completion through onDone,
 * the destination pops itself off the back stack, returning to the previous screen.
 */
package kz.evberel.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kz.evberel.shop.ui.account.QrLoginScreen

internal class QrLoginRouteContent(
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        QrLoginScreen(onDone = { nav.popBackStack() })
    }
}
