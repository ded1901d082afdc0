package kz.evberel.shop

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import kotlinx.coroutines.CoroutineScope
import kz.evberel.shop.net.Customer
import kz.evberel.shop.ui.account.AccountScreen
import kz.evberel.shop.ui.nav.Tab
import kz.evberel.shop.vm.ShopVm

/**
 * Implements (NavGraphBuilder) -> Unit so an instance can be passed wherever a graph-builder
 * lambda is expected. Holding State objects rather than plain values lets each destination read
 * the current value when it composes.
 */
internal class AppNavGraph(
    private val shop: ShopVm,
    private val ask: ((() -> Unit)?) -> Unit,
    private val nav: NavHostController,
    private val tab: MutableState<Tab>,
    private val scope: CoroutineScope,
    private val snack: SnackbarHostState,
    private val customer: State<Customer?>,
    private val ready: State<Boolean>,
    private val ordersBadge: State<Int>,
    private val repairsBadge: State<Int>,
    private val shopBase: State<String>,
    private val wantPush: () -> Unit,
    private val placed: MutableState<Int>,
) : (NavGraphBuilder) -> Unit {
    /**
     * Route strings registered here must match the strings passed to nav.navigate elsewhere, or
     * navigation to them fails at runtime.
     */
    override fun invoke(graph: NavGraphBuilder) {
        graph.composable(Tab.HOME.route) {
            HomeContent(shop = shop, ask = ask, nav = nav, tab = tab)
        }
        graph.composable(Tab.CATALOG.route) {
            CatalogContent(shop = shop, nav = nav)
        }
        // path and title are required path segments. image is a query argument, so it may be left
        // out of the route, and its value is parsed by ImageArg.
        graph.composable(
            "section/{path}/{title}?image={image}",
            arguments = listOf(navArgument("image") { type = ImageArg }),
        ) {
            SectionContent(shop = shop, nav = nav)
        }
        graph.composable(
            "listing/{path}/{title}?image={image}",
            arguments = listOf(navArgument("image") { type = ListingImageArg }),
        ) {
            ListingContent(shop = shop, ask = ask, nav = nav)
        }
        graph.composable("cart") {
            CartContent(
                shop = shop, scope = scope, snack = snack,
                ask = ask, nav = nav, customer = customer, tab = tab,
            )
        }
        graph.composable("favorites") {
            FavoritesContent(shop = shop, ask = ask, nav = nav)
        }
        graph.composable(Tab.ACCOUNT.route) {
            val locked by shop.locked.collectAsStateWithLifecycle()
            // Signed out while ready and not locked: run the ask prompt once.
            if (ready.value && customer.value == null && !locked) {
                // LaunchedEffect keyed on Unit runs once while this branch stays composed. If the
                // condition goes false and then true again, the effect leaves composition and
                // launches anew.
                LaunchedEffect(Unit) { askEffect(ask) }
            }
            // Badge values are read here, inside the destination, so a badge change recomposes
            // this screen.
            AccountScreen(
                shop = shop,
                onOrders = { nav.navigate("orders") },
                ordersBadge = ordersBadge.value,
                onFavorites = { nav.navigate("favorites") },
                onRepairs = { nav.navigate("repairs") },
                repairsBadge = repairsBadge.value,
                onNotifications = { nav.navigate("notifications") },
                onSettings = { nav.navigate("settings") },
                onProfile = { nav.navigate("profile") },
            )
        }
        graph.composable("profile") {
            ProfileContent(shop = shop, nav = nav)
        }
        graph.composable("password") {
            PasswordContent(scope = scope, nav = nav, snack = snack)
        }
        graph.composable("city") {
            CityContent(shop = shop, nav = nav)
        }
        graph.composable("qrlogin") {
            QrLoginContent(nav = nav)
        }
        graph.composable("settings") {
            SettingsContent(shop = shop, nav = nav)
        }
        graph.composable("addresses") { ComingSoonScreen("Адреса доставки") }
        graph.composable("notifications") { ComingSoonScreen("Уведомления") }
        graph.composable("support") {
            SupportContent(scope = scope, snack = snack)
        }
        graph.composable("orders") {
            OrdersContent(
                shop = shop, ask = ask, ready = ready,
                customer = customer, nav = nav, ordersBadge = ordersBadge,
                shopBase = shopBase,
            )
        }
        graph.composable("repairs") {
            RepairsContent(
                shop = shop, ask = ask, ready = ready,
                customer = customer, shopBase = shopBase,
            )
        }
        // The order id and the product id use different argument types, IdArg and ProductIdArg.
        graph.composable(
            "order/{id}",
            arguments = listOf(navArgument("id") { type = IdArg }),
        ) {
            OrderContent(shop = shop)
        }
        graph.composable("search") {
            SearchContent(shop = shop, nav = nav)
        }
        // With no navArgument declared, query is read as a string argument.
        graph.composable("results/{query}") {
            ResultsContent(shop = shop, ask = ask, nav = nav)
        }
        graph.composable(
            "product/{id}",
            arguments = listOf(navArgument("id") { type = ProductIdArg }),
        ) {
            ProductContent(shop = shop, ask = ask, nav = nav)
        }
        graph.composable("checkout") {
            CheckoutContent(
                shop = shop, nav = nav, wantPush = wantPush,
                placed = placed, tab = tab,
            )
        }
    }
}
