package kz.evberel.shop.ui.catalog

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kz.evberel.shop.net.Facets
import kz.evberel.shop.net.PriceRange

// Content of the filter sheet's list: the price range (only when it spans
// more than one value), the brands (only when there are any), then one item
// per filter group.
internal class FilterListContent(
    private val bounds: PriceRange?,
    private val facets: Facets,
    private val from: MutableState<Float>,
    private val to: MutableState<Float>,
    private val brands: MutableState<List<Int>>,
    private val filters: MutableState<List<Int>>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The price section is skipped when bounds are missing or max equals min, since there is
        // nothing to narrow.
        bounds?.takeIf { b -> b.max > b.min }?.let { b ->
            lazyColumn.item { PriceGroup(b, from, to)(this) }
        }
        // An empty brand list adds no section at all.
        if (facets.brands.isNotEmpty()) {
            lazyColumn.item { BrandGroup(facets, brands)(this) }
        }
        // One item per filter group, so the index FilterGroupItem reads is always within
        // facets.filters.
        lazyColumn.items(
            facets.filters.size,
            key = FilterGroupId(facets),
            itemContent = { index -> FilterGroupItem(facets, filters)(this, index) },
        )
    }
}
