/*
 * Copies a slider range into the two price states; 1000f..5000f sets fromState to 1000 and toState
 * to 5000.
 */
package kz.evberel.shop.ui.catalog

import androidx.compose.runtime.MutableState

internal class PriceRangeChange(
    private val fromState: MutableState<Float>,
    private val toState: MutableState<Float>,
) : (ClosedFloatingPointRange<Float>) -> Unit {

    override fun invoke(range: ClosedFloatingPointRange<Float>) {
        fromState.value = range.start
        toState.value = range.endInclusive
    }
}
