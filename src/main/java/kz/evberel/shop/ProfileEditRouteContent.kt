/*
 * Renders the profile-edit route: ProfileEditScreen works against the shared ShopVm, and when it
 * reports a save the destination pops itself, returning to whichever screen opened it.
 */
package kz.evberel.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kz.evberel.shop.ui.account.ProfileEditScreen
import kz.evberel.shop.vm.ShopVm

internal class ProfileEditRouteContent(
    private val shop: ShopVm,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ProfileEditScreen(shop = shop, onSaved = { nav.popBackStack() })
    }
}
