/*
 * Lays out an order's contents inside a titled panel, with one row per product followed by one row
 * per total. Each product row puts the name, SKU and quantity on the left and a fixed-width price
 * on the right. The price is the line's total, falling back to priceOrAsk, and lines flagged
 * priceAsk are drawn smaller in the warning colour. Only the total whose code is "total" gets
 * emphasis.
 */
package kz.evberel.shop.ui.account

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.evberel.shop.net.OrderInfo
import kz.evberel.shop.net.priceOrAsk
import kz.evberel.shop.ui.common.Panel
import kz.evberel.shop.ui.theme.Ink
import kz.evberel.shop.ui.theme.Muted
import kz.evberel.shop.ui.theme.Warn

/** Order contents: one row per product, followed by the order's total rows. */
@Composable
internal fun LazyItemScope.OrderItemsPanel(order: OrderInfo) {
    Panel("Состав") {
        // Products are drawn in list order, and an empty list leaves only the totals rows.
        order.products.forEach { line ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Weight 1f gives the name column whatever width the 10dp padding and the 96dp
                // price column leave, so long names wrap instead of squeezing the price.
                Column(Modifier.weight(1f)) {
                    Text(
                        text = line.name,
                        color = Ink,
                        fontSize = 13.sp,
                        lineHeight = 17.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // An empty SKU becomes null and is dropped by listOfNotNull, so sku "A12" with
                    // quantity 3 reads "Артикул A12 · 3 шт", while an empty SKU gives just "3 шт".
                    Text(
                        text = listOfNotNull(
                            line.sku.takeIf(String::isNotEmpty)?.let { "Артикул $it" },
                            "${line.quantity} шт",
                        ).joinToString(" · "),
                        modifier = Modifier.padding(top = 2.dp),
                        color = Muted,
                        fontSize = 11.sp,
                    )
                }
                // A non-null line total wins, and priceOrAsk is consulted only when total is null.
                Text(
                    text = line.total ?: line.priceOrAsk(),
                    modifier = Modifier.padding(start = 10.dp).width(96.dp),
                    color = if (line.priceAsk) Warn else Ink,
                    fontSize = if (line.priceAsk) 12.sp else 15.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.End,
                    lineHeight = 15.sp,
                )
            }
        }
        // Emphasis is keyed on the exact code "total", and every other code renders muted and
        // smaller.
        order.totals.forEach { total ->
            Row(Modifier.fillMaxWidth().padding(top = 8.dp)) {
                Text(
                    text = total.title,
                    modifier = Modifier.weight(1f),
                    color = if (total.code == "total") Ink else Muted,
                    fontSize = 13.sp,
                    fontWeight = if (total.code == "total") FontWeight.Bold else FontWeight.Normal,
                )
                Text(
                    text = total.text,
                    color = Ink,
                    fontSize = if (total.code == "total") 16.sp else 14.sp,
                    fontWeight = if (total.code == "total") FontWeight.ExtraBold else FontWeight.SemiBold,
                )
            }
        }
    }
}
