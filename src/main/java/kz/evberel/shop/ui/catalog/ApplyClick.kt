package kz.evberel.shop.ui.catalog

import androidx.compose.runtime.MutableState
import kotlin.math.roundToInt
import kz.evberel.shop.net.PriceRange

// Applies the current selection; the price range is passed only when it is
// narrower than the available bounds.
internal class ApplyClick(
    private val bounds: PriceRange?,
    private val onApply: (List<Int>, List<Int>, Pair<Int, Int>?) -> Unit,
    private val from: MutableState<Float>,
    private val to: MutableState<Float>,
    private val filters: MutableState<List<Int>>,
    private val brands: MutableState<List<Int>>,
) : () -> Unit {
    override fun invoke(): Unit {
        // Without bounds the price range is always null.
        val priceRange = bounds?.let { b ->
            val rFrom = from.value.roundToInt()
            val rTo = to.value.roundToInt()
            // With bounds 10..500, sliders at 10.4 and 499.6 round to 10 and 500, so no range is
            // passed.
            val narrowed = rFrom > b.min || rTo < b.max
            if (narrowed) rFrom to rTo else null
        }
        onApply(filters.value, brands.value, priceRange)
    }
}
