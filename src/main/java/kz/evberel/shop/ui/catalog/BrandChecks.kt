/*
 * Feeds the brand facet to Checks as (id, name, total) triples, with the chosen ids read from
 * brandsState; clicks go through one remembered BrandToggle that rewrites that same state.
 */
package kz.evberel.shop.ui.catalog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kz.evberel.shop.net.Facets

internal class BrandChecks(
    private val facets: Facets,
    private val brandsState: MutableState<List<Int>>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Checks(
            items = facets.brands.map { Triple(it.id, it.name, it.total) },
            chosen = brandsState.value,
            onToggle = remember { BrandToggle(brandsState) },
        )
    }
}
