package kz.evberel.shop.ui.catalog

import kz.evberel.shop.net.Facets

internal class FilterGroupId(
    private val facets: Facets,
) : (Int) -> Any {

    /**
     * Maps a position in facets.filters to that group's id.
     */
    override fun invoke(it: Int): Any {
        return facets.filters[it].id
    }
}
