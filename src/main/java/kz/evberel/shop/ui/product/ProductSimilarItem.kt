/*
 * Shows a "see also" heading row and then a row of at most two similar-product cards taken from
 * the product page. The two Rows are emitted side by side without a wrapper, so the caller's
 * layout decides how they stack. Each card's buy and favorite taps go to the shared ShopVm. Its
 * favorite mark comes from whether its id is in wishIds.
 */
package kz.evberel.shop.ui.product

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.evberel.shop.net.ProductPage
import kz.evberel.shop.ui.common.Labels
import kz.evberel.shop.ui.common.ProductCard
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.vm.ShopVm

/**
 * Reading base and wishIds during composition ties recomposition to them, so wish marks update
 * without rebuilding this item. Wishing while logged out calls onLogin instead of toggling.
 */
@Composable
internal fun Similar(
    page: ProductPage,
    labels: Labels,
    onOpen: (Int) -> Unit,
    base: String,
    shop: ShopVm,
    wishIds: Set<Int>,
    onLogin: () -> Unit,
) {
    // The heading has weight(1f), so its text takes the whole width of the row.
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 18.dp, bottom = 10.dp),
        verticalAlignment = Alignment.Bottom,
    ) { Text("Смотрите также", fontSize = 15.sp, fontWeight = FontWeight.ExtraBold, color = ink, modifier = Modifier.weight(1f)) }
    // Each card has weight(1f), so two cards split the width evenly after the 8dp gap, and a
    // single card fills the row.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // take(2) caps the cards at two. An empty similar list still shows the heading above an
        // empty row.
        page.similar.take(2).forEach { product ->
            ProductCard(
                product = product, base = base, labels = labels,
                onOpen = { onOpen(product.id) },
                onBuy = { shop.addToCart(product.id, product.minimum) },
                modifier = Modifier.weight(1f),
                favorite = product.id in wishIds,
                onFavorite = { shop.toggleWish(product.id, onLogin) },
            )
        }
    }
}
