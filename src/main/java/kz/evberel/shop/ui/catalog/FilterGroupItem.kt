package kz.evberel.shop.ui.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kz.evberel.shop.net.Facets

// One filter group of the sheet, rendered as a titled group of its options.
internal class FilterGroupItem(
    private val facets: Facets,
    private val filters: MutableState<List<Int>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within facets.filters; FilterListContent supplies only 0 until
        // facets.filters.size.
        val group = facets.filters[index]
        Group(group.name, FilterValueChecks(group, filters))
    }
}
