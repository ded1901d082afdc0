/*
 * Adds a filter value id to the selection if it is absent and removes it if present, replacing the
 * list with a new one.
 */
package kz.evberel.shop.ui.catalog

import androidx.compose.runtime.MutableState

internal class FilterToggle(
    private val filtersState: MutableState<List<Int>>,
) : (Int) -> Unit {

    override fun invoke(id: Int) {
        filtersState.value = if (filtersState.value.contains(id)) filtersState.value - id else filtersState.value + id
    }
}
