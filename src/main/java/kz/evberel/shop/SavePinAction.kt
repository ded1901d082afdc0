/*
 * Callback run after a PIN is saved: it resets the gate to Gate.NONE and shows a short
 * confirmation toast.
 */
package kz.evberel.shop

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

class SavePinAction(
    private val context: Context,
    private val gateState: MutableState<Gate>,
) : () -> Unit {
    override fun invoke() {
        // Does no saving itself; it only changes the gate and then shows the message.
        gateState.value = Gate.NONE
        Toast.makeText(context, "Пин-код сохранён", Toast.LENGTH_SHORT).show()
    }
}
