/*
 * Renders the product header block: the name, an optional code line, then a row with the price on
 * the left and the stock status on the right. Everything sits in a column padded 16 dp at the
 * sides and 12 dp on top.
 */
package kz.evberel.shop.ui.product

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import kz.evberel.shop.net.ProductDetail
import kz.evberel.shop.net.priceOrAsk
import kz.evberel.shop.ui.theme.amberPress
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.ui.theme.ok
import kz.evberel.shop.ui.theme.warn

/** Name + article + price + in-stock status. */
@Composable
internal fun Characteristics(
    p: ProductDetail,
    texts: Map<String, String>,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 12.dp, end = 16.dp),
        Arrangement.Top,
        Alignment.Start,
    ) {
        Text(
            p.name,
            color = ink,
            fontSize = 16.sp,
            fontWeight = FontWeight.ExtraBold,
            lineHeight = 20.sp,
        )
        // SKU.
        if (p.sku.isNotEmpty()) {
            // Shown only when sku is non-empty, so products without one get no empty code label.
            Text(
                "Код: " + p.sku,
                Modifier.padding(top = 6.dp),
                color = muted,
                fontSize = 12.sp,
            )
        }

        // Bottom alignment keeps the smaller stock label level with the bottom of the taller price
        // text.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            Arrangement.Start,
            Alignment.Bottom,
        ) {
            // When priceAsk is set, the price switches to the warning colour and a smaller,
            // lighter style: 20 sp SemiBold instead of 22 sp ExtraBold.
            Text(
                p.priceOrAsk(),
                color = if (p.priceAsk) warn else ink,
                fontSize = if (p.priceAsk) 20.sp else 22.sp,
                fontWeight = if (p.priceAsk) FontWeight.SemiBold else FontWeight.ExtraBold,
                lineHeight = if (p.priceAsk) 25.sp else 28.sp,
            )
            // The weight-1 box takes up all spare width, which pushes the stock label flush right.
            Box(Modifier.weight(1f))
            // Labels are looked up in texts by key and fall back to built-in Russian strings when
            // a key is absent.
            Text(
                if (p.inStock) texts["in_stock"] ?: "В наличии" else texts["preorder"] ?: "Под заказ",
                color = if (p.inStock) ok else amberPress,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
