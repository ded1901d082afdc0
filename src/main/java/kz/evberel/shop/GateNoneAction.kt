/*
 * Callback that sets the shared gate state to Gate.NONE when invoked.
 */
package kz.evberel.shop

import androidx.compose.runtime.MutableState

class GateNoneAction(
    private val gateState: MutableState<Gate>,
) : () -> Unit {
    override fun invoke() {
        gateState.value = Gate.NONE
    }
}
