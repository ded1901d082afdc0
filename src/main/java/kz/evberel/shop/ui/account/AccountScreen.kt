/*
 * Shows the account screen from the customer and lock state of ShopVm: LockScreen while locked,
 * nothing until a customer is loaded, and otherwise a scrolling list. The list holds a tappable
 * profile header and two cards: the section menu from AccountMenuSection and a lock row that calls
 * shop.lock(). Menu draws one row of these menus plus an indented divider. Navigation callbacks
 * and badge counts come in from the caller.
 */
package kz.evberel.shop.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kz.evberel.shop.net.Customer
import kz.evberel.shop.ui.common.Card
import kz.evberel.shop.ui.common.CountBadge
import kz.evberel.shop.ui.common.chromePadding
import kz.evberel.shop.ui.theme.Dark
import kz.evberel.shop.ui.theme.Ink
import kz.evberel.shop.ui.theme.Line
import kz.evberel.shop.ui.theme.Muted
import kz.evberel.shop.ui.theme.Warm
import kz.evberel.shop.ui.theme.Warn
import kz.evberel.shop.vm.ShopVm

/** Экран аккаунта: шапка профиля и меню. */
@Composable
fun AccountScreen(
    shop: ShopVm,
    onOrders: () -> Unit = {},
    ordersBadge: Int = 0,
    onFavorites: () -> Unit = {},
    onRepairs: () -> Unit = {},
    repairsBadge: Int = 0,
    onNotifications: () -> Unit = {},
    onSettings: () -> Unit = {},
    onProfile: () -> Unit = {},
) {
    // Both flows are collected as lifecycle-aware state, so a change in either one recomposes the
    // whole screen.
    val customer by shop.customer.collectAsStateWithLifecycle()
    val locked by shop.locked.collectAsStateWithLifecycle()
    // The lock check runs before the customer check, so the lock screen appears even when no
    // customer is loaded yet.
    if (locked) { LockScreen(shop); return }
    // While the customer is null the screen emits nothing and returns, and it draws once the flow
    // delivers a value.
    val c: Customer = customer ?: return
    // Takes the first character of each trimmed name and skips blank names. For example, " anna "
    // and "lee" give "AL", a blank last name gives "A", and two blank names fall back to "?".
    val initials = listOf(c.firstname, c.lastname)
        .mapNotNull { it.trim().take(1).takeIf { s -> s.isNotEmpty() } }
        .joinToString("").uppercase().ifEmpty { "?" }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = chromePadding(bottom = 16.dp)) {

        // Профиль
        item {
            // The whole header row is one click target that calls onProfile.
            Row(
                Modifier.fillMaxWidth().clickable { onProfile() }.padding(horizontal = 14.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    Modifier.size(54.dp).clip(CircleShape).background(Warm),
                    contentAlignment = Alignment.Center,
                ) { Text(initials, color = Ink, fontSize = 18.sp, fontWeight = FontWeight.Bold) }
                Column(Modifier.weight(1f).padding(start = 12.dp)) {
                    // The trim removes the joining space when one of the names is empty, so "Anna"
                    // plus "" shows as "Anna".
                    Text("${c.firstname} ${c.lastname}".trim(), color = Ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Text("редактировать профиль", color = Dark, fontSize = 13.sp)
                }
                Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null, Modifier.size(18.dp), tint = Muted)
            }
            HorizontalDivider(color = Line)
        }

        // Меню
        item {
            Card {
                // The badge counts for orders and repairs are passed straight through to the
                // section, together with its callbacks.
                AccountMenuSection(shop, ordersBadge, repairsBadge, onOrders, onFavorites, onRepairs, onNotifications, onSettings)
            }
            Card {
                // Marked as danger, so the row is tinted with Warn and shows no chevron.
                Menu(Icons.Outlined.Lock, "Блокировка / авто‑блок",
                    danger = true, onClick = { shop.lock() })
            }
        }
    }
}

/**
 * Draws one clickable menu row with a weighted label that pushes the value, badge and chevron to
 * the end. The danger flag turns the icon and label Warn and removes the chevron.
 */
@Composable
internal fun Menu(
    icon: ImageVector, name: String, value: String = "", badge: Int = 0,
    danger: Boolean = false, onClick: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, Modifier.size(20.dp), tint = if (danger) Warn else Muted)
        Text(name, color = if (danger) Warn else Ink, fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f).padding(start = 12.dp))
        // An empty value string means the row has no value text.
        if (value.isNotEmpty()) Text(value, color = Muted, fontSize = 13.sp,
            modifier = Modifier.padding(end = 6.dp))
        CountBadge(badge, Modifier.padding(end = 6.dp))
        if (!danger) Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null, Modifier.size(18.dp), tint = Muted)
    }
    // The divider starts at 48dp, which is 16dp of row padding plus the 20dp icon plus the label's
    // 12dp start padding, so it lines up under the label rather than the icon.
    Box(Modifier.fillMaxWidth().padding(start = 48.dp).height(1.dp).background(Line))
}
