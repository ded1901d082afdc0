package kz.evberel.shop.ui.catalog

import androidx.compose.runtime.MutableState

// Clears the selected filters and brands and applies the empty selection.
internal class ResetClick(
    private val onApply: (List<Int>, List<Int>, Pair<Int, Int>?) -> Unit,
    private val filters: MutableState<List<Int>>,
    private val brands: MutableState<List<Int>>,
) : () -> Unit {
    override fun invoke(): Unit {
        filters.value = emptyList()
        brands.value = emptyList()
        // Price goes out as null, as ApplyClick does for unnarrowed bounds; from and to keep their
        // values.
        onApply(emptyList(), emptyList(), null)
    }
}
