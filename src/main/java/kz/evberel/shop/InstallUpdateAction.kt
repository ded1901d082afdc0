/*
 * Callback that asks ShopVm to install the update, passing the Context captured at construction.
 */
package kz.evberel.shop

import android.content.Context
import kz.evberel.shop.vm.ShopVm

class InstallUpdateAction(
    private val shop: ShopVm,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        shop.installUpdate(context)
    }
}
