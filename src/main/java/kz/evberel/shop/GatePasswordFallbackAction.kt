/*
 * Sets the shared gate state to Gate.PASSWORD, with the same effect as GatePasswordAction.
 */
package kz.evberel.shop

import androidx.compose.runtime.MutableState

class GatePasswordFallbackAction(
    private val gateState: MutableState<Gate>,
) : () -> Unit {
    override fun invoke() {
        gateState.value = Gate.PASSWORD
    }
}
