/*
 * Defines the app's five navigation tabs. Each tab pairs a route string with a Russian display
 * label and an outlined Material icon.
 */
package kz.evberel.shop.ui.nav

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Declaration order fixes each constant's ordinal and its place in entries, so any code that
 * iterates over the tabs follows this order.
 */
enum class Tab(val route: String, val label: String, val icon: ImageVector) {
    HOME("home", "Главная", Icons.Outlined.Home),
    CATALOG("catalog", "Каталог", Icons.Outlined.Menu),
    SEARCH("search", "Поиск", Icons.Outlined.Search),
    CART("cart", "Корзина", Icons.Outlined.ShoppingCart),
    ACCOUNT("account", "Профиль", Icons.Outlined.PersonOutline),
}
