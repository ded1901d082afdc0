/*
 * Returns the id of the filter group at an index of facets.filters.
 */
package kz.evberel.shop.ui.catalog

import kz.evberel.shop.net.Facets

internal class FilterGroupId(
    private val facets: Facets,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return facets.filters[index].id
    }
}
