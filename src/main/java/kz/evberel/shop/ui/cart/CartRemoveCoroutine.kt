/*
 * Removes a cart line from the cart store by its cartId, whatever its quantity.
 */
package kz.evberel.shop.ui.cart

import kz.evberel.shop.net.CartLine
import kz.evberel.shop.vm.ShopVm

suspend fun cartRemoveCoroutine(
    shop: ShopVm,
    line: CartLine,
) {
    shop.cartStore.remove(line.cartId)
}
