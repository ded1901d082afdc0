/*
 * Composable route content for SupportScreen. Both of its contact callbacks launch a coroutine on
 * the supplied scope to show a fixed snackbar message.
 */
package kz.evberel.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.evberel.shop.ui.account.SupportScreen

/**
 * The coroutine scope must outlive each tap, because showSnackbar suspends until the snackbar is
 * dismissed or times out.
 */
internal class SupportContent(
    private val scope: CoroutineScope,
    private val snack: SnackbarHostState,
) {
    @Composable
    operator fun invoke(contentScope: AnimatedContentScope, entry: NavBackStackEntry) {
        SupportScreen(
            onOnlineChat = { scope.launch { snack.showSnackbar("Онлайн-чат скоро появится") } },
            onPhoneContact = {
                scope.launch { snack.showSnackbar("Телефон магазина — в разделе «Контакты» на сайте") }
            },
        )
    }
}
