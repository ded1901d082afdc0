package kz.evberel.shop.ui.catalog

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** Full-line span for a listing grid item. */
private class FullLineSpanFirst : (LazyGridItemSpanScope) -> GridItemSpan {
    /**
     * Takes every column: with 3 columns, maxLineSpan is 3, giving a full row.
     */
    override fun invoke(item: LazyGridItemSpanScope) = GridItemSpan(item.maxLineSpan)
}
