/*
 * Wraps ShopVm.addedSeen as a plain () -> Unit callback for places that expect a function object.
 */
package kz.evberel.shop

import kz.evberel.shop.vm.ShopVm

class AddedSeenAction(
    private val shop: ShopVm,
) : () -> Unit {
    override fun invoke() {
        shop.addedSeen()
    }
}
