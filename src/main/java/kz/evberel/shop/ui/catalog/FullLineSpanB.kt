/*
 * Returns a span of scope.maxLineSpan, so the item takes every cell of its grid line.
 */
package kz.evberel.shop.ui.catalog

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object FullLineSpanB : (LazyGridItemSpanScope) -> GridItemSpan {
override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan {
        return GridItemSpan(scope.maxLineSpan)
    }
}
