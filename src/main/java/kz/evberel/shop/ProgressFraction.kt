/*
 * Converts an integer percent state into a progress fraction on every call.
 */
package kz.evberel.shop

import androidx.compose.runtime.State

class ProgressFraction(
    private val percentState: State<Int>,
) : () -> Float {
    override fun invoke(): Float {
        // Float division keeps fractions: 45 / 100f gives 0.45, where integer division would give
        // 0.
        return percentState.value / 100f
    }
}
