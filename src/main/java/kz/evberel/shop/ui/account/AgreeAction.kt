/*
 * Sends an "agreed" answer for one repair through the view model and shows any message it returns
 * as a long toast.
 */
package kz.evberel.shop.ui.account

import android.content.Context
import android.widget.Toast
import kz.evberel.shop.net.Repair
import kz.evberel.shop.vm.RepairsVm

internal class AgreeAction(
    private val vm: RepairsVm,
    private val repair: Repair,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        vm.answer(repair.id, "agreed") { Toast.makeText(context, it, Toast.LENGTH_LONG).show() }
    }
}
