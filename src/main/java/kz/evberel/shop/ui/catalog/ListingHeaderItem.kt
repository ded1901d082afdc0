package kz.evberel.shop.ui.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.vm.ListVm

/**
 * Header grid item: the title, the toolbar bar and the row of active filter chips.
 */
private class ListingHeaderItem(
    private val title: String,
    private val vm: ListVm,
    private val state: State<ListVm.State>,
    private val rows: MutableState<Boolean>,
    private val sorter: MutableState<Boolean>,
    private val sheet: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Long titles are not wrapped; text that runs past the width ends in an ellipsis.
            Text(
                text = title,
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 6.dp, bottom = 8.dp),
                color = ink,
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold,
                lineHeight = 20.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                softWrap = false,
            )
            // active counts a set price as one: 2 filters, 1 brand and a price give 4. onSort
            // reads state.value at tap time, so an empty sorts list leaves the sorter closed.
            Bar(
                count = state.value.paging.total,
                rows = rows.value,
                active = vm.filters.size + vm.brands.size + if (vm.price != null) 1 else 0,
                onSort = remember(state) { { if (state.value.sorts.isNotEmpty()) sorter.value = true } },
                onFilters = remember { { sheet.value = true } },
                onView = remember { { value: Boolean -> rows.value = value } },
            )
            // Each single clear passes the current values of the other two dimensions to setAll,
            // so only that dimension changes; onReset resets all three.
            ActiveFilters(
                filters = vm.filters,
                brands = vm.brands,
                price = vm.price,
                groups = state.value.facets.filters,
                allBrands = state.value.facets.brands,
                onRemoveFilter = { vm.setAll(it, vm.brands, vm.price) },
                onRemoveBrand = { vm.setAll(vm.filters, it, vm.price) },
                onRemovePrice = { vm.setAll(vm.filters, vm.brands, null) },
                onReset = { vm.setAll(emptyList(), emptyList(), null) },
            )
        }
    }
}
