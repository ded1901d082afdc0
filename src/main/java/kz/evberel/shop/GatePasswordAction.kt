/*
 * Callback that switches the shared gate state to Gate.PASSWORD when invoked.
 */
package kz.evberel.shop

import androidx.compose.runtime.MutableState

class GatePasswordAction(
    private val gateState: MutableState<Gate>,
) : () -> Unit {
    override fun invoke() {
        gateState.value = Gate.PASSWORD
    }
}
