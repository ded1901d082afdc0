/*
 * Turns the cart's totals into title–text pairs and passes them, with the all-preorder flag, to
 * Totals.
 */
package kz.evberel.shop.ui.cart

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import kz.evberel.shop.net.Cart

@Composable
private fun LazyItemScope.CartTotals(
    texts: Map<String, String>,
    cart: State<Cart>,
) {
    // Reading cart.value here makes this composable recompose whenever the cart state changes.
    val rows = cart.value.totals.map { row -> row.title to row.text }
    Totals(rows, cart.value.allPreorder, texts)
}
