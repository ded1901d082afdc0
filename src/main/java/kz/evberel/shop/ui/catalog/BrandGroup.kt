/*
 * Wraps the brand checklist in a Group so it can serve as a lazy list item; the LazyItemScope
 * argument is accepted but not used.
 */
package kz.evberel.shop.ui.catalog

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kz.evberel.shop.net.Facets

internal class BrandGroup(
    private val facets: Facets,
    private val brandsState: MutableState<List<Int>>,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        Group("Бренд", BrandChecks(facets, brandsState))
    }
}
