/*
 * No-argument function object that calls ShopVm.ordersSeen each time it is invoked.
 */
package kz.evberel.shop

import kz.evberel.shop.vm.ShopVm

internal class MarkOrdersSeen(private val shop: ShopVm) : () -> Unit {
    override fun invoke() = shop.ordersSeen()
}
