/*
 * Function object passing a list of Int/String pairs straight to ShopVm.buyAgain.
 */
package kz.evberel.shop

import kz.evberel.shop.vm.ShopVm

internal class BuyAgain(private val shop: ShopVm) : (List<Pair<Int, String>>) -> Unit {
    override fun invoke(items: List<Pair<Int, String>>) = shop.buyAgain(items)
}
