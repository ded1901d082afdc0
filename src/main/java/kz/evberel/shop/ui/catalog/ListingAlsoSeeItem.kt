package kz.evberel.shop.ui.catalog

import androidx.compose.runtime.Composable

import kz.evberel.shop.net.Category
import kz.evberel.shop.ui.common.AlsoSee
import kz.evberel.shop.vm.ListVm

/** "Also See" row listing the related categories. */
@Composable
internal fun RelatedSection(
    onCategory: (Category) -> Unit,
    state: ListVm.State,
    base: String,
) {
    // Both values are read during composition, so this row recomposes when the related
    // categories or base change.
    AlsoSee(
        related = state.related,
        base = base,
        onCategory = onCategory,
    )
}
