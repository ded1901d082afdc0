/*
 * Wraps the removal of a cart line as a no-argument callback that launches cartRemoveCoroutine in
 * the given scope.
 */
package kz.evberel.shop.ui.cart

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kz.evberel.shop.net.CartLine
import kz.evberel.shop.vm.ShopVm

private class CartRemoveLaunch(
    private val scope: CoroutineScope,
    private val shop: ShopVm,
    private val line: CartLine,
) : () -> Unit {
    override fun invoke() {
        // The launched Job is not kept, so it cannot be cancelled from here.
        scope.launch { cartRemoveCoroutine(shop, line) }
    }
}
