/*
 * Renders the city route: shows CityScreen backed by the shared ShopVm. When CityScreen reports a
 * choice through onChosen, the destination pops itself and the previous screen returns.
 */
package kz.evberel.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kz.evberel.shop.ui.account.CityScreen
import kz.evberel.shop.vm.ShopVm

internal class CityRouteContent(
    private val shop: ShopVm,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        CityScreen(shop = shop, onChosen = { nav.popBackStack() })
    }
}
