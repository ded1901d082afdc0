/*
 * Shows a note that some cart items are ordered in, with the text taken from the texts map when
 * present.
 */
package kz.evberel.shop.ui.cart

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kz.evberel.shop.ui.theme.ink

@Composable
private fun LazyItemScope.CartPreorderNote(texts: Map<String, String>) {
    Text(
        texts["preorder_cart"]
            ?: "Часть товаров — под заказ. Мы их привезём, срок менеджер назовёт при подтверждении заказа.",
        fontSize = 12.5.sp,
        color = ink,
        lineHeight = 17.sp,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
    )
}
