/*
 * Renders a catalog section for one navigation entry. It reads the path argument and sends both
 * kid and all selections through the same controller to openListing.
 */
package kz.evberel.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kz.evberel.shop.ui.catalog.SectionScreen
import kz.evberel.shop.vm.ShopVm

class SectionEntryContent(
    private val shop: ShopVm,
    private val nav: NavHostController,
) : NavBackStackEntryContent {

    @Composable
    override fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // A missing arguments bundle or missing "path" key gives an empty string, which is still
        // passed to the screen.
        val path = entry.arguments?.getString("path").orEmpty()
        SectionScreen(
            shop = shop, path = path,
            onKid = OpenListingFromSectionKid(nav),
            onAll = OpenListingFromSectionAll(nav),
        )
    }
}
