package kz.evberel.shop.ui.product

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import kz.evberel.shop.net.Category
import kz.evberel.shop.net.ProductPage
import kz.evberel.shop.ui.common.AlsoSee

private class ProductRelatedItem(
    private val page: ProductPage,
    private val onCategory: (Category) -> Unit,
    private val baseDelegate: State<String>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // baseDelegate.value is read during composition, so a change of base recomposes this list
        // with the new value.
        AlsoSee(
            related = page.related, base = baseDelegate.value,
            onCategory = onCategory,
        )
    }
}
