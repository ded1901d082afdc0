/*
 * Callback that switches the shared gate state to Gate.PIN_NEW when invoked.
 */
package kz.evberel.shop

import androidx.compose.runtime.MutableState

class GatePinNewAction(
    private val gateState: MutableState<Gate>,
) : () -> Unit {
    override fun invoke() {
        gateState.value = Gate.PIN_NEW
    }
}
