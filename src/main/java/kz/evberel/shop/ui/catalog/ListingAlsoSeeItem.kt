package kz.evberel.shop.ui.catalog

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import kz.evberel.shop.net.Category
import kz.evberel.shop.ui.common.AlsoSee
import kz.evberel.shop.vm.ListVm

/** "Also See" row listing the related categories. */
private class ListingAlsoSeeItem(
    private val onCategory: (Category) -> Unit,
    private val state: State<ListVm.State>,
    private val base: State<String>,
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        // Both State values are read during composition, so this row recomposes when the related
        // categories or base change.
        AlsoSee(
            related = state.value.related,
            base = base.value,
            onCategory = onCategory,
        )
    }
}
