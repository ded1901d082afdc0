/*
 * Registers the app's navigation destinations on a NavGraphBuilder, acting as a function value
 * that a navigation host calls with its builder. Most routes build a content object from the state
 * held here and call it with the destination's scope and back-stack entry. The same view model,
 * controller, coroutine scope and snackbar host go to many screens. The selected tab, the
 * signed-in customer and the placed value are shared across destinations rather than owned by one.
 */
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
 * The State fields are read through value inside destination lambdas, so each composition sees
 * their current values rather than values fixed when the graph was built.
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
    override fun invoke(graph: NavGraphBuilder) {
        // The three tab destinations take their routes from Tab, while the rest use literal
        // strings that every navigate call must match exactly.
        graph.composable(Tab.HOME.route) {
            HomeRouteContent(shop, ask, nav, tab)(this, it)
        }
        graph.composable(Tab.CATALOG.route) {
            with(TreeComposable(shop, nav)) { Content(it) }
        }
        // path and title are required path segments. image is a query argument, so it may be left
        // out of the route, and then reads as an empty string.
        graph.composable(
            "section/{path}/{title}?image={image}",
            arguments = listOf(navArgument("image", EmptyStringArgument)),
        ) {
            with(SectionEntryContent(shop, nav)) { invoke(it) }
        }
        // Same route shape and optional image as the section route, but this content also receives
        // ask.
        graph.composable(
            "listing/{path}/{title}?image={image}",
            arguments = listOf(navArgument("image", EmptyStringArgument)),
        ) {
            ListingEntryContent(shop, ask, nav)(this, it)
        }
        graph.composable("cart") {
            // Receives the writable tab state, so this screen can change the selected tab.
            CartEntryContent(
                shop = shop, scope = scope, snack = snack,
                ask = ask, nav = nav, customer = customer, tabState = tab,
            )(this, it)
        }
        graph.composable("favorites") {
            FavoritesEntryContent(shop = shop, ask = ask, nav = nav)(this, it)
        }
        graph.composable(Tab.ACCOUNT.route) {
            // Collected with lifecycle awareness, so locked only updates while this entry is at
            // least started.
            val locked by shop.locked.collectAsStateWithLifecycle()
            // Signed out while ready and not locked: run the ask prompt once.
            if (ready.value && customer.value == null && !locked) {
                // Keyed on Unit, the effect runs once per entry into composition; if the condition
                // turns false and then true again, it leaves and re-enters composition and runs
                // again.
                LaunchedEffect(Unit) { askWithNull(ask) }
            }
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
            ProfileEditRouteContent(shop = shop, nav = nav)(this, it)
        }
        graph.composable("password") {
            PasswordRouteContent(appScope = scope, nav = nav, snack = snack)(this, it)
        }
        graph.composable("city") {
            CityRouteContent(shop = shop, nav = nav)(this, it)
        }
        graph.composable("qrlogin") {
            QrLoginRouteContent(nav = nav)(this, it)
        }
        graph.composable("settings") {
            SettingsContent(shop = shop, nav = nav)(this, it)
        }
        // These two routes take shared content lambdas from ComposableSingletonsMainActivity and
        // so receive none of this class's state.
        graph.composable("addresses", content = ComposableSingletonsMainActivity.addressesContent)
        graph.composable("notifications", content = ComposableSingletonsMainActivity.notificationsContent)
        graph.composable("support") {
            SupportContent(scope = scope, snack = snack)(this, it)
        }
        graph.composable("orders") {
            // Gets the ordersBadge State object, not its value, so the destination can read the
            // current badge count itself.
            MyPurchasesDestination(
                shop = shop, ask = ask, ready = ready,
                customer = customer, nav = nav, ordersBadge = ordersBadge,
                shopBase = shopBase,
            )(this, it)
        }
        graph.composable("repairs") {
            RepairsDestination(
                shop = shop, ask = ask, ready = ready,
                customer = customer, shopBase = shopBase,
            )(this, it)
        }
        // The order id and the product id are both integers, declared by IntArgType and IntArgument.
        graph.composable(
            "order/{id}",
            arguments = listOf(navArgument("id", IntArgType)),
        ) {
            OrderDestination(shop = shop)(this, it)
        }
        graph.composable("search") {
            with(SearchComposable(shop, nav)) { Content(it) }
        }
        // query has no declared argument type, so it is read as a string and must be present as a
        // path segment.
        graph.composable("results/{query}") {
            with(ListComposable(shop, ask, nav)) { Content(it) }
        }
        graph.composable(
            "product/{id}",
            arguments = listOf(navArgument("id", IntArgument)),
        ) {
            with(ProductEntryContent(shop, ask, nav)) { invoke(it) }
        }
        graph.composable("checkout") {
            // Gets placed and tab as writable states, so checkout can update the placed value and
            // the selected tab seen by other screens.
            with(CheckoutEntryContent(
                shop = shop, nav = nav, wantPush = wantPush,
                placedState = placed, tabState = tab,
            )) { invoke(it) }
        }
    }
}
