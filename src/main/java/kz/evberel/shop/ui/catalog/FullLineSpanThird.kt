package kz.evberel.shop.ui.catalog

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Full-line span for a listing grid item. */
private class FullLineSpanThird : (LazyGridItemSpanScope) -> GridItemSpan {
    /**
     * Span equals maxLineSpan, so no other item shares this item's row.
     */
    override fun invoke(item: LazyGridItemSpanScope) = GridItemSpan(item.maxLineSpan)
}
