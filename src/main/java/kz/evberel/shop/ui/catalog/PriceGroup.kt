/*
 * Puts the price range editor in a Group as a lazy list item, handing it the bounds and the states
 * holding the chosen low and high prices.
 */
package kz.evberel.shop.ui.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kz.evberel.shop.net.PriceRange

internal class PriceGroup(
    private val bounds: PriceRange,
    private val fromState: MutableState<Float>,
    private val toState: MutableState<Float>,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        Group("Цена", PriceRangeContent(bounds, fromState, toState))
    }
}
