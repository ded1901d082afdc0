package kz.evberel.shop.ui.product

import androidx.compose.runtime.Composable
import kz.evberel.shop.net.Category
import kz.evberel.shop.net.ProductPage
import kz.evberel.shop.ui.common.AlsoSee

@Composable
internal fun PairWith(
    page: ProductPage,
    onCategory: (Category) -> Unit,
    base: String,
) {
    // base is read during composition, so a change of base recomposes this list with the new
    // value.
    AlsoSee(
        related = page.related, base = base,
        onCategory = onCategory,
    )
}
