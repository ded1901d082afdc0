/*
 * Shows a purchases area split into online orders and in-store purchases, with a rounded toggle at
 * the top that picks which list fills the rest of the screen. The choice lives in one saveable
 * boolean, so exactly one of OrdersScreen or PurchasesScreen is composed at a time, each given its
 * own view model and callbacks. The outer chrome padding is split: its top part pushes the toggle
 * down, and only its bottom part reaches the chosen list.
 */
package kz.evberel.shop.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.evberel.shop.ui.common.CountBadge
import kz.evberel.shop.ui.common.LocalChrome
import kz.evberel.shop.ui.theme.bg
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.vm.OrdersVm
import kz.evberel.shop.vm.PurchasesVm

/**
 * «Мои покупки»: переключатель сегментом — «Заказы на сайте» и «В магазине».
 */
@Composable
fun MyPurchasesScreen(
    orders: OrdersVm,
    purchases: PurchasesVm,
    onOrder: (Int) -> Unit,
    onProduct: (Int) -> Unit,
    ordersBadge: Int = 0,
    onOrdersSeen: () -> Unit = {},
    onBuyAgain: (List<Pair<Int, String>>) -> Unit = {},
    onRepairs: () -> Unit = {},
    base: String = "",
) {
    // Выбор сегмента переживает возврат в раздел.
    var inStore by rememberSaveable { mutableStateOf(false) }
    // The top inset is used by the toggle row below, and the bottom inset is passed on to the
    // list.
    val pad = LocalChrome.current
    Column(Modifier.fillMaxSize()) {
        // Переключатель «Заказы на сайте / В магазине».
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 12.dp, top = pad.calculateTopPadding() + 10.dp, end = 12.dp)
                .height(38.dp)
                .clip(RoundedCornerShape(19.dp))
                .background(ink.copy(alpha = 0.06f))
                .padding(3.dp),
        ) {
            // Only this segment gets a badge; the store segment keeps the default 0, so it never
            // shows one.
            Segment("Заказы на сайте", !inStore, Modifier.weight(1f), ordersBadge) {
                inStore = false
            }
            Segment("В магазине", inStore, Modifier.weight(1f)) { inStore = true }
        }
        // Providing only the bottom padding keeps the child screens from applying the top inset
        // again beneath the toggle.
        CompositionLocalProvider(
            LocalChrome provides PaddingValues(bottom = pad.calculateBottomPadding())
        ) {
            Box(Modifier.fillMaxSize()) {
                // false selects orders, which is also the initial value.
                if (inStore) {
                    PurchasesScreen(purchases, onProduct, onBuyAgain, onRepairs)
                } else {
                    // Only the orders list receives base; onBuyAgain is shared by both lists.
                    OrdersScreen(orders, onOrder, onOrdersSeen, base, onBuyAgain)
                }
            }
        }
    }
}

/**
 * Draws one half of the toggle: a filled, bold segment when selected, and a transparent, muted one
 * otherwise.
 */
@Composable
private fun Segment(
    text: String, selected: Boolean, modifier: Modifier, badge: Int = 0, onClick: () -> Unit,
) {
    // clip comes before clickable, so the touch ripple stays inside the rounded shape.
    Box(
        modifier = modifier
            .fillMaxHeight()
            .clip(RoundedCornerShape(16.dp))
            .background(if (selected) bg else bg.copy(alpha = 0f))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = text,
                color = if (selected) ink else muted,
                fontSize = 13.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            )
            // A badge of 0 or less shows nothing; 3 shows a badge 6 dp to the right of the label.
            if (badge > 0) CountBadge(badge, Modifier.padding(start = 6.dp))
        }
    }
}
