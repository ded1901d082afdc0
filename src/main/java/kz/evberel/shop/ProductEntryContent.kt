package kz.evberel.shop

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import kz.evberel.shop.net.Category
import kz.evberel.shop.ui.product.ProductScreen
import kz.evberel.shop.vm.ProductVm
import kz.evberel.shop.vm.ShopVm

class ProductEntryContent(
    private val shop: ShopVm,
    private val ask: (after: (() -> Unit)?) -> Unit,
    private val nav: NavHostController,
) : NavBackStackEntryContent {

    @Composable
    override fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // A missing arguments bundle or "id" key falls back to 0, which is still passed to open.
        val id = entry.arguments?.getInt("id") ?: 0
        val vm: ProductVm = viewModel()
        // Keyed on id, so open reruns only when the id changes, not on every recomposition.
        LaunchedEffect(id) { ProductOpenEffect(vm, id)() }
        // remember(ask) keeps one onAsk lambda while ask is unchanged.
        ProductScreen(
            shop = shop,
            vm = vm,
            onOpen = { pid -> nav.navigate("product/$pid") },
            onCategory = { c: Category -> openCategory(nav, c) },
            onLogin = remember(ask) { { ask(null) } },
        )
    }
}
