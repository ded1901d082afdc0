/*
 * Wraps a cart-line increment as a no-argument callback that launches cartIncrementCoroutine in
 * the given scope and forwards onNote.
 */
package kz.evberel.shop.ui.cart

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kz.evberel.shop.net.CartLine
import kz.evberel.shop.vm.ShopVm

private class CartIncrementLaunch(
    private val scope: CoroutineScope,
    private val shop: ShopVm,
    private val line: CartLine,
    private val onNote: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The line is captured when this object is built, so the new quantity comes from that
        // snapshot.
        scope.launch { cartIncrementCoroutine(shop, line, onNote) }
    }
}
