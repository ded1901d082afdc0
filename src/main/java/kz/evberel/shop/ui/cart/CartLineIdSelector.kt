/*
 * Maps a cart line to its cartId, returned as Any so it can serve as an item key.
 */
package kz.evberel.shop.ui.cart

import kz.evberel.shop.net.CartLine

private object CartLineIdSelector : (CartLine) -> Any {
    override fun invoke(line: CartLine): Any = line.cartId
}
