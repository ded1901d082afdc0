/*
 * Lists one filter group's values as (id, name, total) triples for Checks, turning a missing total
 * into -1, with the selection read from and toggled into the shared filtersState.
 */
package kz.evberel.shop.ui.catalog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kz.evberel.shop.net.FilterGroup

internal class FilterValueChecks(
    private val group: FilterGroup,
    private val filtersState: MutableState<List<Int>>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Checks(
            items = group.values.map { Triple(it.id, it.name, it.total ?: -1) },
            chosen = filtersState.value,
            onToggle = remember { FilterToggle(filtersState) },
        )
    }
}
