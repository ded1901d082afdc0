/*
 * Wraps a cart-line decrement as a no-argument callback that starts the suspend work in the given
 * scope.
 */
package kz.evberel.shop.ui.cart

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kz.evberel.shop.net.CartLine
import kz.evberel.shop.vm.ShopVm

private class CartDecrementLaunch(
    private val scope: CoroutineScope,
    private val line: CartLine,
    private val shop: ShopVm,
) : () -> Unit {
    override fun invoke() {
        // Each call launches its own coroutine, so the click handler returns without waiting.
        scope.launch { cartDecrementCoroutine(line, shop) }
    }
}
