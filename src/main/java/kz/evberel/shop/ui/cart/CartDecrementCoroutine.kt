/*
 * Lowers a cart line by one unit through the cart store.
 */
package kz.evberel.shop.ui.cart

import kz.evberel.shop.net.CartLine
import kz.evberel.shop.vm.ShopVm

suspend fun cartDecrementCoroutine(
    line: CartLine,
    shop: ShopVm,
) {
    // A quantity of 1 removes the line rather than editing it down to zero.
    if (line.quantity > 1) shop.cartStore.edit(line.cartId, line.quantity - 1)
    else shop.cartStore.remove(line.cartId)
}
