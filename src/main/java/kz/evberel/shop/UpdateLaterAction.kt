/*
 * Callback that forwards to ShopVm.updateLater without checking whether work is in progress.
 */
package kz.evberel.shop

import kz.evberel.shop.vm.ShopVm

class UpdateLaterAction(
    private val shop: ShopVm,
) : () -> Unit {
    override fun invoke() {
        shop.updateLater()
    }
}
