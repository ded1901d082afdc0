/*
 * Hosts the app's Compose shell, which ties one shared ShopVm to a navigation controller, an
 * overlaid top bar and tab bar, a sign-in overlay and several dialogs. Launch and new intents
 * write a pending order id or a repairs flag into state owned by the activity. The shell waits
 * until the view model reports ready, then navigates to that target, asking for the PIN or
 * password first when no customer is signed in. A gate value decides whether the sign-in overlay
 * covers the screen and hides both bars, and an action stored before the gate opens runs once it
 * passes. Top-level helpers build listing and section routes from encoded titles, and switch tabs
 * or return home while keeping the selected tab in step.
 */
package kz.evberel.shop

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import dev.chrisbanes.haze.HazeState
import java.net.URLEncoder
import kotlinx.coroutines.delay
import kz.evberel.shop.net.Category
import kz.evberel.shop.push.Token
import kz.evberel.shop.ui.account.AuthScreen
import kz.evberel.shop.ui.account.PinGate
import kz.evberel.shop.ui.common.EvberelTopBar
import kz.evberel.shop.ui.common.LocalChrome
import kz.evberel.shop.ui.common.LogoRow
import kz.evberel.shop.ui.common.SearchRow
import kz.evberel.shop.ui.common.SplashScreen
import kz.evberel.shop.ui.nav.EvberelTabBar
import kz.evberel.shop.ui.nav.Route
import kz.evberel.shop.ui.nav.Tab
import kz.evberel.shop.ui.nav.TabBarRow
import kz.evberel.shop.ui.theme.Amber
import kz.evberel.shop.ui.theme.Bg
import kz.evberel.shop.ui.theme.BgAlt
import kz.evberel.shop.ui.theme.EvberelTheme
import kz.evberel.shop.ui.theme.Ink
import kz.evberel.shop.ui.theme.Muted
import kz.evberel.shop.ui.theme.Ok
import kz.evberel.shop.ui.theme.Warn
import kz.evberel.shop.vm.ShopVm

/**
 * The two fields are Compose state, so when onNewIntent writes them while the activity is running,
 * the shell recomposes and its effects react.
 */
class MainActivity : FragmentActivity() {
    /**
     * Id of an order to open, where 0 means none; AppShell sets it back to 0 once it has acted on
     * it.
     */
    private val opened = mutableStateOf(0)
    /**
     * Set when an intent names a repairs ticket; AppShell clears it after navigating.
     */
    private val openRepairs = mutableStateOf(false)

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        // Content draws under the system bars, so AppShell measures the status and navigation bar
        // insets itself and pads for them.
        enableEdgeToEdge()
        // Runs before setContent so that the first composition already sees any pending order or
        // repairs request.
        take(intent)
        setContent { EvberelTheme { AppShell(opened, openRepairs) } }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The activity is already showing, so only the state changes here, and the keyed effects
        // in AppShell pick it up.
        take(intent)
    }

    // Opens the order or the repairs screen named in the launching intent's extras
    private fun take(intent: Intent?) {
        // An extra of "42" gives 42; a missing, non-numeric or non-positive extra gives 0, which
        // leaves any request still pending untouched rather than clearing it.
        val order = intent?.extras?.getString("order_id")?.toIntOrNull() ?: 0
        if (order > 0) opened.value = order
        // Only the ticket id's sign is checked and the value is not kept, so the general repairs
        // page opens, not a particular ticket.
        if (intent?.extras?.getString("ticket_id")?.toIntOrNull()?.let { it > 0 } == true) openRepairs.value = true
    }
}

/**
 * Builds the whole interface. When the app version is too old it shows only the update screen and
 * returns early; otherwise it lays out the navigation content, bars, overlays and dialogs in one
 * Box, where later children draw on top.
 */
@Composable
private fun AppShell(opened: MutableState<Int> = mutableStateOf(0), openRepairs: MutableState<Boolean> = mutableStateOf(false)) {
    // The same view model instance is handed to the nav content and to the sign-in screens, so
    // they share its flows.
    val vm: ShopVm = viewModel()
    val context = LocalContext.current
    val go = rememberNavController()
    val snack = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val cart by vm.cart.collectAsStateWithLifecycle()
    val tooOld by vm.tooOld.collectAsStateWithLifecycle()
    // Kept as a state object so the nav content can read and change the same selected tab.
    val tabState = remember { mutableStateOf(Tab.HOME) }
    var tab by tabState
    // Written by the scroll connection below and read by the top bar.
    var compact by remember { mutableStateOf(false) }
    var splash by remember { mutableStateOf(true) }
    // The splash hides after a fixed 1100 ms and then fades out over 350 ms; nothing here waits on
    // data loading.
    LaunchedEffect(Unit) {
        delay(1100)
        splash = false
    }
    // Chooses which sign-in overlay is showing; NONE means the bars and toasts are visible.
    var gate by remember { mutableStateOf(Gate.NONE) }
    // Id of a just-placed order; any value above 0 shows the confirmation dialog, and both of its
    // buttons reset it to 0.
    val placedState = remember { mutableStateOf(0) }
    var placed by placedState
    // The action waiting for a successful sign-in, or null.
    var afterAuth by remember { mutableStateOf<(() -> Unit)?>(null) }
    val haze = remember { HazeState() }

    // The grant result goes straight to syncPush.
    val askPush = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { vm.syncPush(it) }
    // Ask for the notification permission where the system requires it, otherwise report the current grant.
    val wantPush = {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !Token.granted(context)) {
            // On Android 13 and later this permission must be requested at runtime, and the answer
            // comes back through askPush. On older versions, or when it is already granted, the
            // current grant is reported directly.
            askPush.launch("android.permission.POST_NOTIFICATIONS")
        } else {
            vm.syncPush(Token.granted(context))
        }
    }

    val statusTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val navBars = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // The compaction threshold in pixels. remember(px) rebuilds the connection when density
    // changes, which also starts travel again from 0.
    val px = with(LocalDensity.current) { 64.dp.toPx() }

    // Compacts the top bar once content has scrolled past 64dp; reset() expands it again.
    val scrollWatch = remember(px) {
        object : NestedScrollConnection {
            private var travel = 0f

            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // Scrolling up gives a negative available.y, so travel grows, and it is clamped to
                // 0..px. With px = 168, a 100 px scroll up leaves the bar expanded, another 100
                // clamps travel to 168 and compacts it, and 20 back down gives 148 and expands it
                // again.
                travel = (travel - available.y).coerceIn(0f, px)
                compact = travel >= px
                // Nothing is consumed, so the child still scrolls by the full amount.
                return Offset.Zero
            }

            /**
             * Called on each route change, so every destination starts with the bar expanded.
             */
            fun reset() {
                travel = 0f
                compact = false
            }
        }
    }

    // An unsupported version blocks the app until it is updated.
    if (tooOld) {
        // These flows are collected only while the app is blocked.
        val update by vm.update.collectAsStateWithLifecycle()
        val busy by vm.updateBusy.collectAsStateWithLifecycle()
        val percent by vm.updatePercent.collectAsStateWithLifecycle()
        val said by vm.updateSaid.collectAsStateWithLifecycle()
        // Starts the check once when the blocking screen first appears.
        LaunchedEffect(Unit) { vm.checkUpdate() }
        Column(
            modifier = Modifier.fillMaxSize().padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("Нужно обновить приложение", style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
            // A null update means no installable version is known, so the user is sent to download
            // it manually.
            val text = when (val u = update) {
                null -> "Эта версия больше не поддерживается. Скачайте свежую с shop.example"
                else -> "Свежая версия ${u.version} готова к установке."
            }
            Text(text, color = Muted, modifier = Modifier.padding(top = 8.dp), textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
            if (busy) {
                // The percent is divided by 100 to give the indicator's fraction, so 45 shows as
                // 0.45.
                LinearProgressIndicator(progress = { percent / 100f }, modifier = Modifier.fillMaxWidth().padding(top = 20.dp))
                Text("Скачиваем… $percent%", color = Muted, modifier = Modifier.padding(top = 8.dp), style = MaterialTheme.typography.bodySmall)
            } else if (update != null) {
                TextButton(onClick = { vm.installUpdate(context) }, modifier = Modifier.padding(top = 16.dp)) { Text("Обновить") }
            }
            if (said.isNotEmpty()) {
                Text(said, color = Muted, modifier = Modifier.padding(top = 14.dp), textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
            }
        }
        // Returning here skips everything below, so neither navigation nor sign-in runs on an
        // unsupported version.
        return
    }

    // A background update check; its message shows as a snackbar unless an update is offered.
    LaunchedEffect(Unit) { vm.checkUpdate() }
    val updateSaid by vm.updateSaid.collectAsStateWithLifecycle()
    val updateAvailable by vm.update.collectAsStateWithLifecycle()
    // showSnackbar suspends until the snackbar goes away, and only then does updateSeen clear the
    // message. While an update is offered, the message appears in the dialog instead.
    LaunchedEffect(updateSaid, updateAvailable) {
        if (updateSaid.isNotEmpty() && updateAvailable == null) {
            snack.showSnackbar(updateSaid)
            vm.updateSeen()
        }
    }

    // Passed on as State objects so the nav content reads current values rather than the ones
    // captured at this composition.
    val customerState = vm.customer.collectAsStateWithLifecycle()
    val customer by customerState
    val repairsBadgeState = vm.repairsBadge.collectAsStateWithLifecycle()
    val repairsBadge by repairsBadgeState
    val ordersBadgeState = vm.ordersBadge.collectAsStateWithLifecycle()
    val ordersBadge by ordersBadgeState
    val shopBaseState = vm.base.collectAsStateWithLifecycle()

    // Re-read the badge counts whenever the app comes to the foreground.
    LifecycleResumeEffect(Unit) {
        vm.refreshBadges()
        // LifecycleResumeEffect requires this block; there is nothing to undo on pause.
        onPauseOrDispose { }
    }
    // Read when ask runs, to choose between the PIN and password gates.
    val hasPin by vm.hasPin.collectAsStateWithLifecycle()
    val readyState = vm.ready.collectAsStateWithLifecycle()
    val ready by readyState

    // Ask for the PIN when one is set, the password otherwise; the action runs once passed.
    val ask: ((() -> Unit)?) -> Unit = { then ->
        afterAuth = then
        gate = if (hasPin) Gate.PIN else Gate.PASSWORD
    }
    // The gate closes before the action runs, so the navigation happens with the bars back. The
    // action is then cleared so it runs only once.
    val authed: () -> Unit = {
        gate = Gate.NONE
        afterAuth?.invoke()
        afterAuth = null
    }

    // Open an order requested from outside, signing in first if needed.
    LaunchedEffect(opened.value, ready) {
        // Waits until both a request and ready are present. The id is reset to 0 before
        // navigating, so the effect rerunning on that change finds nothing to do.
        val id = opened.value
        if (id > 0 && ready) {
            opened.value = 0
            // For id 42 with no customer, the navigation to "order/42" is stored and a gate opens;
            // authed later runs it. A signed-in customer goes there at once.
            if (customer == null) ask { go.navigate("order/$id") } else go.navigate("order/$id")
        }
    }

    // Open the repairs page on request, signing in first if needed.
    LaunchedEffect(openRepairs.value, ready) {
        // Same pattern as orders: clear the flag first, then navigate directly or after sign-in.
        if (openRepairs.value && ready) {
            openRepairs.value = false
            if (customer == null) ask { go.navigate("repairs") } else go.navigate("repairs")
        }
    }

    val backEntry by go.currentBackStackEntryAsState()
    // Empty while the back stack has no destination yet.
    val route = backEntry?.destination?.route.orEmpty()

    // A new destination starts with the top bar expanded.
    LaunchedEffect(route) { scrollWatch.reset() }

    // True on a tab's own page, where the top bar gets no back action.
    val root = Tab.entries.any { it.route == route }
    val hasSearch = Route.hasSearch(route)
    val searchTab = route == Tab.SEARCH.route
    // Routes with search show the search row in the header, except the search tab, which has its
    // own.
    val headerSearch = hasSearch && !searchTab

    // Room the content leaves for the top bar (and its search row) and the tab bar.
    val chrome = PaddingValues(
        top = statusTop + LogoRow + (if (headerSearch) SearchRow + 8.dp else 0.dp),
        bottom = TabBarRow + 1.dp + navBars,
    )

    // Scaffold insets are zeroed, so the Scaffold adds no padding. Content instead reads chrome
    // through LocalChrome: top is the status bar plus LogoRow, plus SearchRow and 8dp when the
    // header has search, and bottom is the tab bar plus 1dp and the navigation bar.
    Scaffold(
        snackbarHost = { SnackbarHost(snack) },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { _ ->
        Box(Modifier.fillMaxSize()) {
            CompositionLocalProvider(LocalChrome provides chrome) {
                // State objects rather than values are passed, so the content can both read and
                // write shared state such as the tab and the placed order.
                AppShellNavContent(go, haze, scrollWatch, vm, ask, tabState, scope, snack, customerState, readyState, ordersBadgeState, repairsBadgeState, shopBaseState, wantPush, placedState)
            }
            // The bars are drawn after the content so they sit on top, and they are hidden while
            // any gate is open.
            if (gate == Gate.NONE) {
                // The back action is chosen as follows: on the search tab it goes home, on other
                // tab roots there is none, and elsewhere it pops one screen. The badge is the sum
                // of the repairs and orders counts.
                EvberelTopBar(
                    { goHome(go) { tab = it } },
                    { goTab(go, Tab.SEARCH) { tab = it } },
                    { go.navigate("orders") },
                    haze,
                    repairsBadge + ordersBadge,
                    if (searchTab) ({ goHome(go) { tab = it } }) else if (root) null else ({ go.popBackStack() }),
                    headerSearch,
                    compact && !searchTab,
                    Modifier.align(Alignment.TopCenter),
                )
                // The account tab carries the same combined repairs and orders count, and the cart
                // tab carries the cart's item count.
                EvberelTabBar(
                    tab,
                    haze,
                    Modifier.align(Alignment.BottomCenter),
                    mapOf(Tab.ACCOUNT to (repairsBadge + ordersBadge), Tab.CART to cart.count),
                    { chosen -> goTab(go, chosen) { tab = it } },
                )
            }
            if (gate != Gate.NONE) {
                // Cancelling sign-in drops the stored action and returns home, so a deferred
                // navigation never runs.
                val close = {
                    gate = Gate.NONE
                    afterAuth = null
                    goHome(go) { tab = it }
                }
                // The clickable without indication swallows taps, so they do not reach the content
                // underneath the overlay.
                Box(
                    Modifier.fillMaxSize()
                        .background(BgAlt)
                        .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { },
                ) {
                    when (gate) {
                        // In this branch the password screen reaches authed only through its third
                        // callback, which moves on to PIN_NEW.
                        Gate.PASSWORD -> AuthScreen(vm, close, { gate = Gate.PIN_NEW })
                        // Both alternative callbacks fall back to the password screen.
                        Gate.PIN -> PinGate(vm, false, close, { gate = Gate.PASSWORD }, { gate = Gate.PASSWORD }, onDone = authed)
                        // Changing the PIN does not call authed, so a stored action is not run
                        // from here.
                        Gate.PIN_CHANGE -> {
                            val title = if (hasPin) "Новый пин-код" else "Придумайте пин-код"
                            PinGate(
                                vm, true, { gate = Gate.NONE },
                                newTitle = title,
                                onDone = {
                                    gate = Gate.NONE
                                    Toast.makeText(context, "Пин-код сохранён", Toast.LENGTH_SHORT).show()
                                },
                            )
                        }
                        Gate.PIN_NEW -> PinGate(vm, true, onDone = authed)
                        Gate.NONE -> {}
                    }
                }
            }

            // The result of adding to the cart, shown above the tab bar.
            val added by vm.added.collectAsStateWithLifecycle()
            // While a gate is open the note is not shown and stays pending until the gate closes.
            added?.let { note ->
                if (gate == Gate.NONE) {
                    // Keyed on the note, so a new result restarts the 4-second timer before it is
                    // marked seen.
                    LaunchedEffect(note) {
                        delay(4000)
                        vm.addedSeen()
                    }
                    // Placed above the tab bar and navigation bar with a 12dp gap.
                    Row(
                        Modifier.align(Alignment.BottomCenter)
                            .padding(start = 16.dp, end = 16.dp, bottom = TabBarRow + navBars + 12.dp)
                            .fillMaxWidth()
                            .shadow(10.dp, RoundedCornerShape(16.dp))
                            .clip(RoundedCornerShape(16.dp))
                            .background(Bg)
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The colour and icon follow note.ok: Ok with a check mark, or Warn with a
                        // cross.
                        Box(
                            Modifier.size(38.dp).clip(RoundedCornerShape(19.dp)).background(if (note.ok) Ok else Warn),
                            contentAlignment = Alignment.Center,
                        ) {
                            Icon(
                                if (note.ok) Icons.Rounded.Check else Icons.Rounded.Close,
                                null,
                                Modifier.size(20.dp),
                                tint = Color.White,
                            )
                        }
                        Column(Modifier.weight(1f).padding(start = 12.dp)) {
                            Text(
                                if (note.ok) "Товар в корзине" else "Не удалось добавить",
                                color = Ink,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.ExtraBold,
                            )
                            Text(
                                note.message,
                                color = Muted,
                                fontSize = 12.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2,
                            )
                        }
                        if (note.ok) {
                            Box(
                                Modifier.padding(start = 10.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(Amber)
                                    .clickable {
                                        // Clears the note before switching, so it does not show
                                        // over the cart.
                                        vm.addedSeen()
                                        goTab(go, Tab.CART) { tab = it }
                                    }
                                    .padding(horizontal = 14.dp, vertical = 9.dp),
                            ) {
                                Text("В корзину", color = Ink, fontSize = 12.5.sp, fontWeight = FontWeight.ExtraBold)
                            }
                        } else {
                            Box(
                                Modifier.padding(start = 10.dp)
                                    .clip(RoundedCornerShape(10.dp))
                                    .background(BgAlt)
                                    .clickable { vm.addedSeen() }
                                    .padding(horizontal = 14.dp, vertical = 9.dp),
                            ) {
                                Text("Понятно", color = Ink, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }

            // Collected here so the update dialog can show download progress.
            val updateBusy by vm.updateBusy.collectAsStateWithLifecycle()
            val updatePercent by vm.updatePercent.collectAsStateWithLifecycle()
            // Shown while an update is offered. Dismissing it by tapping outside or pressing back
            // is ignored during a download, and so are both buttons.
            updateAvailable?.let { found ->
                AlertDialog(
                    onDismissRequest = { if (!updateBusy) vm.updateLater() },
                    confirmButton = {
                        TextButton(onClick = { vm.installUpdate(context) }, enabled = !updateBusy) { Text("Обновить") }
                    },
                    dismissButton = {
                        TextButton(onClick = { vm.updateLater() }, enabled = !updateBusy) { Text("Позже") }
                    },
                    title = { Text("Доступна версия ${found.version}") },
                    text = {
                        if (updateBusy) Text("Скачиваем… $updatePercent%")
                        else Text(updateSaid)
                    },
                )
            }

            // onDismissRequest does nothing, so the dialog stays until one of its buttons is
            // chosen.
            if (placed > 0) {
                AlertDialog(
                    onDismissRequest = {},
                    confirmButton = {
                        TextButton(onClick = {
                            val id = placed
                            placed = 0
                            tab = Tab.ACCOUNT
                            go.navigate("order/$id")
                        }) { Text("К заказу") }
                    },
                    dismissButton = {
                        TextButton(onClick = {
                            placed = 0
                            goHome(go) { tab = it }
                        }) { Text("На главную") }
                    },
                    title = { Text("Заказ №$placed оформлен") },
                    text = { Text("Мы сообщим, когда заказ будет готов.") },
                )
            }

            // Last in the Box, so it covers the content and both bars until it fades.
            AnimatedVisibility(visible = splash, exit = fadeOut(tween(350))) {
                SplashScreen()
            }
        }
    }
}

/**
 * URLEncoder writes spaces as "+", which are replaced with "%20"; for example "Hand tools" becomes
 * "Hand%20tools". The path is inserted without encoding, and the image is encoded the same way for
 * the query.
 */
internal fun openListing(nav: NavController, path: String, title: String, image: String) {
    val name = URLEncoder.encode(title, "UTF-8").replace("+", "%20")
    nav.navigate("listing/$path/$name?image=${URLEncoder.encode(image, "UTF-8").replace("+", "%20")}")
}

/**
 * Built exactly like openListing, but for the section route.
 */
internal fun openSection(nav: NavController, path: String, title: String, image: String) {
    val name = URLEncoder.encode(title, "UTF-8").replace("+", "%20")
    nav.navigate("section/$path/$name?image=${URLEncoder.encode(image, "UTF-8").replace("+", "%20")}")
}

/** Open a category: one with children opens its section, a leaf opens its listing. */
internal fun openCategory(nav: NavController, c: Category) {
    if (c.children) openSection(nav, c.path, c.name, c.image)
    else openListing(nav, c.path, c.name, c.image)
}

/**
 * The tab is set first, then popUpTo(0) with inclusive removes the entire back stack, so the home
 * route ends up as its only entry.
 */
internal fun goHome(nav: NavController, setTab: (Tab) -> Unit) {
    setTab(Tab.HOME)
    nav.navigate(Tab.HOME.route) {
        popUpTo(0) { inclusive = true }
    }
}

/** Switch to a tab, restoring its page if it was left underneath a pushed screen. */
internal fun goTab(nav: NavController, chosen: Tab, setTab: (Tab) -> Unit) {
    // The tab is updated even when no navigation follows.
    setTab(chosen)
    if (nav.currentDestination?.route == chosen.route) return
    // If the tab's page is already in the back stack, the screens above it are popped and the page
    // is reused.
    if (nav.popBackStack(chosen.route, inclusive = false)) return
    // Otherwise the tab's page is pushed, and launchSingleTop avoids stacking a duplicate copy.
    nav.navigate(chosen.route) {
        launchSingleTop = true
    }
}
