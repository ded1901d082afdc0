/*
 * Renders a muted "Не буду" button that sends a "declined" answer for one repair and shows any
 * returned message as a long toast.
 */
package kz.evberel.shop.ui.account

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kz.evberel.shop.net.Repair
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.vm.RepairsVm

private class DeclineButton(
    private val vm: RepairsVm,
    private val repair: Repair,
    private val declining: MutableState<Boolean>,
    private val context: Context,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton({
            // The declining flag is cleared before the answer is requested, so it resets whatever
            // the answer callback later reports.
            declining.value = false
            vm.answer(repair.id, "declined") {
                Toast.makeText(context, it, Toast.LENGTH_LONG).show()
            }
        }) { Text("Не буду", color = muted) }
    }
}
