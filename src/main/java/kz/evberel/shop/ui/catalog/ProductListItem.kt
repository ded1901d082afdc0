/*
 * Draws one product as a row or a grid card, with open, add-to-cart and wishlist-toggle actions
 * tied to its id and the shop view model.
 */
package kz.evberel.shop.ui.catalog

import androidx.compose.runtime.Composable

import kz.evberel.shop.net.Product
import kz.evberel.shop.ui.common.Labels
import kz.evberel.shop.ui.common.ProductCard
import kz.evberel.shop.ui.common.ProductRow
import kz.evberel.shop.vm.ShopVm

@Composable
internal fun ProductItem(
    product: Product,
    labels: Labels,
    onOpen: (Int) -> Unit,
    rows: Boolean,
    base: String,
    shop: ShopVm,
    wish: Set<Int>,
    onLogin: () -> Unit,
) {
    // Each lambda captures product.id, so a click acts on this item only.
    val open = { onOpen(product.id) }
    // It uses the product's minimum as the quantity.
    val addToCart = { shop.addToCart(product.id, product.minimum) }
    // Favourite state comes from the wish set passed in, not from product.
    val inWish = wish.contains(product.id)
    // onLogin goes to toggleWish, which decides when to call it.
    val toggle = { shop.toggleWish(product.id, onLogin) }
    // Rows layout when enabled, grid cards otherwise
    if (rows) {
        ProductRow(product, base, labels, open, addToCart, favorite = inWish, onFavorite = toggle)
    } else {
        ProductCard(product, base, labels, open, addToCart, favorite = inWish, onFavorite = toggle)
    }
}
