/*
 * Makes an item fill the whole grid line by spanning scope.maxLineSpan cells, whatever the column
 * count.
 */
package kz.evberel.shop.ui.catalog

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal object FullLineSpanA : (LazyGridItemSpanScope) -> GridItemSpan {
override fun invoke(scope: LazyGridItemSpanScope): GridItemSpan {
        return GridItemSpan(scope.maxLineSpan)
    }
}
