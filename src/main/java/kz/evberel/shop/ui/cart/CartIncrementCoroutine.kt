/*
 * Raises a cart line by one unit, then passes the store's answer and the note callback to told.
 */
package kz.evberel.shop.ui.cart

import kz.evberel.shop.net.CartLine
import kz.evberel.shop.vm.ShopVm

suspend fun cartIncrementCoroutine(
    shop: ShopVm,
    line: CartLine,
    onNote: (String) -> Unit,
) {
    val answer = shop.cartStore.edit(line.cartId, line.quantity + 1)
    told(onNote, answer)
}
