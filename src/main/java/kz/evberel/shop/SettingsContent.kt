/*
 * Composable route content that renders SettingsScreen. Each of its callbacks either navigates on
 * the shared NavHostController or calls into ShopVm.
 */
package kz.evberel.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kz.evberel.shop.ui.account.SettingsScreen
import kz.evberel.shop.vm.ShopVm

internal class SettingsContent(
    private val shop: ShopVm,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Password, addresses and city go through the named action classes. Support and QR login
        // navigate inline. The update check passes manual = true to mark it as user-started.
        SettingsScreen(
            shop = shop,
            onPassword = NavigatePasswordAction(nav),
            onAddresses = NavigateAddressesAction(nav),
            onCity = NavigateCityAction(nav),
            onSupport = { nav.navigate("support") },
            onCheckUpdate = { shop.checkUpdate(manual = true) },
            onQrLogin = { nav.navigate("qrlogin") },
        )
    }
}
