package kz.evberel.shop

import kz.evberel.shop.vm.ShopVm

/**
 * Adapter that lets shop.ordersSeen be passed as a () -> Unit callback.
 */
private class MarkOrdersSeen(private val shop: ShopVm) : () -> Unit {
    override fun invoke() = shop.ordersSeen()
}
