/*
 * Renders the password route: after PasswordScreen reports a save, it shows a confirmation
 * snackbar and pops back to the previous screen.
 */
package kz.evberel.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.evberel.shop.ui.account.PasswordScreen

internal class PasswordRouteContent(
    private val appScope: CoroutineScope,
    private val nav: NavHostController,
    private val snack: SnackbarHostState,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        PasswordScreen(onSaved = {
            appScope.launch { snack.showSnackbar("Пароль изменён") }
            nav.popBackStack()
        })
    }
}
