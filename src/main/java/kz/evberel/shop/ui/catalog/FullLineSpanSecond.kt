package kz.evberel.shop.ui.catalog

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Full-line span for a listing grid item. */
private class FullLineSpanSecond : (LazyGridItemSpanScope) -> GridItemSpan {
    /**
     * Span follows the current column count, so the item stays full-width after resizing.
     */
    override fun invoke(item: LazyGridItemSpanScope) = GridItemSpan(item.maxLineSpan)
}
