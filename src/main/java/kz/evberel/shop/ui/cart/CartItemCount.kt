/*
 * Shows a small muted caption with the number of products, placed inside a lazy list item.
 */
package kz.evberel.shop.ui.cart

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kz.evberel.shop.ui.common.productsWord
import kz.evberel.shop.ui.theme.muted

@Composable
private fun LazyItemScope.CartItemCount(count: Int) {
    Text(
        text = "$count ${productsWord(count)}",
        fontSize = 12.sp,
        color = muted,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 4.dp, bottom = 6.dp),
    )
}
