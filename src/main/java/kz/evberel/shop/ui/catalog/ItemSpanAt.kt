/*
 * Adapts a per-product span function to the grid's index-based span callback by passing scope and
 * items[index].
 */
package kz.evberel.shop.ui.catalog

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import kz.evberel.shop.net.Product

class ItemSpanAt(
    private val span: (LazyGridItemSpanScope, Product) -> GridItemSpan,
    private val items: List<Product>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // An index outside items throws, so items must hold every indexed grid item.
        return span(scope, items[index])
    }
}
