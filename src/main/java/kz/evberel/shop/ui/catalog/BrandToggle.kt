/*
 * Flips one brand id in the selected list: [3, 5] becomes [3] for 5, and [3, 5, 7] for 7.
 */
package kz.evberel.shop.ui.catalog

import androidx.compose.runtime.MutableState

internal class BrandToggle(
    private val brandsState: MutableState<List<Int>>,
) : (Int) -> Unit {

    override fun invoke(id: Int) {
        brandsState.value = if (brandsState.value.contains(id)) brandsState.value - id else brandsState.value + id
    }
}
