/*
 * Builds the account screen's menu as a full-width column of six rows in a fixed order. Five rows
 * hand their clicks to callbacks from the caller, and the logout row calls the shop view model
 * itself. Badge counts come in as plain integers.
 */
package kz.evberel.shop.ui.account

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.Build
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import kz.evberel.shop.vm.ShopVm

/**
 * Declared on LazyItemScope, so it can only be called from inside a lazy list item, though the
 * body uses nothing from that receiver.
 */
@Composable
internal fun LazyItemScope.AccountMenuSection(
    shop: ShopVm,
    ordersBadge: Int,
    repairsBadge: Int,
    onOrders: () -> Unit,
    onFavorites: () -> Unit,
    onRepairs: () -> Unit,
    onNotifications: () -> Unit,
    onSettings: () -> Unit,
) {
    Column(Modifier.fillMaxWidth()) {
        // Only the orders and repairs rows get a badge count; the others rely on Menu's defaults.
        Menu(Icons.Outlined.ReceiptLong, "Мои заказы", badge = ordersBadge, onClick = onOrders)
        Menu(Icons.Outlined.FavoriteBorder, "Избранное", onClick = onFavorites)
        Menu(Icons.Outlined.Build, "Сервис-центр", badge = repairsBadge, onClick = onRepairs)
        Menu(Icons.Outlined.Notifications, "Уведомления", onClick = onNotifications)
        Menu(Icons.Outlined.Settings, "Настройки", onClick = onSettings)
        // The trailing lambda fills Menu's last parameter, and this is the only row marked danger.
        Menu(Icons.AutoMirrored.Outlined.Logout, "Выйти", danger = true) { shop.logout() }
    }
}
