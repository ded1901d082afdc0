/*
 * Renders the shopping cart from the `cart`, `base` and `meta` flows of `ShopVm`. The list shows,
 * in order, a count header, an optional preorder banner, one `CartRow` per line, the totals, a
 * delivery link and a city block. A checkout button floats over the list. Minus and remove taps
 * launch coroutines in a remembered scope that call `shop.cartStore` and pass the returned
 * `Answer` to `told`, which reports server-side quantity limits through `onNote`; plus taps go to
 * `cartIncrementCoroutine`. Nothing here writes cart state, so new quantities appear only once
 * `shop.cart` emits a new value.
 */
package kz.evberel.shop.ui.cart

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import kz.evberel.shop.net.Answer
import kz.evberel.shop.net.Cart
import kz.evberel.shop.net.CartLine
import kz.evberel.shop.net.priceOrAsk
import kz.evberel.shop.ui.account.positions
import kz.evberel.shop.ui.common.Empty
import kz.evberel.shop.ui.common.LocalChrome
import kz.evberel.shop.ui.common.chromePadding
import kz.evberel.shop.ui.common.rememberTexts
import kz.evberel.shop.ui.theme.Amber
import kz.evberel.shop.ui.theme.AmberPress
import kz.evberel.shop.ui.theme.BgAlt
import kz.evberel.shop.ui.theme.Ink
import kz.evberel.shop.ui.theme.Line
import kz.evberel.shop.ui.theme.Muted
import kz.evberel.shop.ui.theme.Warn
import kz.evberel.shop.vm.ShopVm

@Composable
fun CartScreen(shop: ShopVm, onNote: (String) -> Unit = {}, onCheckout: () -> Unit, onContinue: () -> Unit) {
    // The flows are collected with lifecycle awareness, so collection pauses while the screen is
    // below the started state and the last value is kept for recomposition.
    val cart by shop.cart.collectAsStateWithLifecycle()
    val base by shop.base.collectAsStateWithLifecycle()
    val meta by shop.meta.collectAsStateWithLifecycle()
    val texts = rememberTexts(shop)
    val scope = rememberCoroutineScope()
    val chrome = LocalChrome.current
    // An empty cart returns early with the empty placeholder, so everything below may assume at
    // least one line; this also keeps `all { it.preorder }` further down from being vacuously
    // true.
    if (cart.products.isEmpty()) { Empty("Ваша корзина пуста"); return }
    // Counts units, not lines: lines with quantities 2 and 3 give 5, and `positions(5)` supplies
    // the word after the number.
    val count = cart.products.sumOf { it.quantity }
    Box(Modifier.fillMaxSize()) {
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = chromePadding(0.dp, 0.dp, 76.dp, 0.dp),
            verticalArrangement = Arrangement.spacedBy(0.dp),
        ) {
            item {
                Box(Modifier.padding(start = 16.dp, top = 14.dp)) {
                    Text("В корзине: $count ${positions(count)}",
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
                        fontSize = 12.5.sp, color = Ink.copy(alpha = 0.85f))
                }
            }

            // The banner appears when `cart.hasPreorder` is set; its title falls back to a
            // built-in label, but the note becomes an empty string when the text key is missing.
            if (cart.hasPreorder) item {
                Column(
                    Modifier.padding(start = 16.dp, top = 9.dp, end = 16.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(AmberPress.copy(alpha = 0.07f))
                        .border(1.dp, AmberPress.copy(alpha = 0.26f), RoundedCornerShape(10.dp))
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                ) {
                    Text(texts["preorder"] ?: "Под заказ",
                        color = Warn, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
                    Text(texts["preorder_note"].orEmpty(),
                        color = Ink.copy(alpha = 0.85f), fontSize = 11.5.sp, lineHeight = 16.sp)
                }
            }

            // Lines are keyed by cartId, so one product may appear on two lines (e.g. a regular
            // and a preorder one). LazyColumn rejects duplicate keys, and stable keys keep a row's
            // state with its line when lines move.
            items(cart.products, key = { it.cartId }) { line ->
                CartRow(
                    line = line, base = base, texts = texts,
                    onMinus = { scope.launch { told(onNote, shop.cartStore.edit(line.cartId, line.quantity - 1)) } },
                    onPlus = { scope.launch { cartIncrementCoroutine(shop, line, onNote) } },
                    onRemove = { scope.launch { told(onNote, shop.cartStore.remove(line.cartId)) } },
                )
            }

            // The totals get the server's title and text pairs unchanged; `allPreorder` is true
            // only when every line is a preorder, which replaces them with a single
            // price-on-request row.
            item { Totals(cart.totals.map { it.title to it.text }, cart.products.all { it.preorder }, texts) }

            item {
                // This link does not navigate anywhere; it only sends a fixed message through
                // `onNote`.
                Text("Условия доставки →",
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                        .clickable { onNote("Условия доставки уточняйте у менеджера") },
                    color = AmberPress, fontSize = 11.5.sp, fontWeight = FontWeight.Bold)
            }

            item {
                Box(Modifier.padding(start = 16.dp, end = 16.dp, bottom = 12.dp)) {
                    Row(Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.Top) {
                        Column(Modifier.weight(1f)) {
                            // `meta` may be null and `city` may be empty; both cases fall back to
                            // the generic word, so the label never ends in a blank.
                            Text("Показывать цены в ${meta?.city.orEmpty().ifEmpty { "городе" }}",
                                color = Ink, fontSize = 12.sp)
                            Text("Открыть список филиалов →",
                                modifier = Modifier.padding(top = 1.dp),
                                color = AmberPress, fontSize = 10.5.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }

        // Drawn after the `LazyColumn` inside the same `Box`, so it sits on top of the list; its
        // bottom offset adds 10.dp to the chrome's bottom padding to keep it above that area.
        Box(
            Modifier.align(Alignment.BottomCenter)
                .padding(start = 16.dp, end = 16.dp, bottom = chrome.calculateBottomPadding() + 10.dp)
                .fillMaxWidth().height(46.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Amber)
                .clickable { onCheckout() },
            contentAlignment = Alignment.Center,
        ) { Text("Оформить заказ",
            color = Ink, fontSize = 14.5.sp, fontWeight = FontWeight.ExtraBold) }
    }
}

// Показывает сообщение сервера, если количество в корзине было ограничено.
fun told(onNote: (String) -> Unit, answer: Answer<Cart>) {
    // Any answer other than `Answer.Ok` yields null here, so failures produce no note at all.
    val cart = (answer as? Answer.Ok)?.data
    // A note is shown only when the server marks the cart as limited and supplies a non-empty
    // message; a limited cart with an empty message stays silent.
    if (cart?.limited == true && cart.message.isNotEmpty()) onNote(cart.message)
}

/**
 * A label and value row with the muted label on the left and the bold value pushed to the right by
 * `SpaceBetween`.
 */
@Composable
private fun DLine(label: String, value: String) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = Muted, fontSize = 12.5.sp)
        Text(value, color = Ink, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * A row made of a thumbnail, the name with an optional preorder tag and a price, and a column
 * holding delete and the quantity stepper, followed by a 1.dp divider. It holds no state and
 * forwards every tap to the callbacks it is given.
 */
@Composable
private fun CartRow(
    line: CartLine, base: String, texts: Map<String, String>,
    onMinus: () -> Unit, onPlus: () -> Unit, onRemove: () -> Unit,
) {
    Column(Modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(11.dp),
        ) {
            Box(Modifier.size(62.dp).clip(RoundedCornerShape(10.dp)).background(BgAlt),
                contentAlignment = Alignment.Center) {
                if (line.image.isNotEmpty())
                    // The image URL is plain concatenation of `base` and the line's relative path,
                    // so `base` must carry any separator the path lacks; an empty path shows a
                    // text placeholder instead of issuing a request.
                    AsyncImage(base + line.image, line.name, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                else Text("Магазин.example", color = Muted, fontSize = 8.sp)
            }
            Column(Modifier.weight(1f)) {
                Text(line.name, color = Ink, fontSize = 12.5.sp, fontWeight = FontWeight.Bold,
                    maxLines = 3, overflow = TextOverflow.Ellipsis, lineHeight = 16.sp)
                if (line.preorder) Text(
                    texts["preorder"] ?: "Под заказ",
                    modifier = Modifier.padding(top = 3.dp),
                    color = AmberPress, fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
                )
                // When `priceAsk` is set, `priceOrAsk()` supplies the text in the warning style;
                // otherwise the line total is shown, and a null total renders as an empty string.
                Text(
                    if (line.priceAsk) line.priceOrAsk() else line.total.orEmpty(),
                    modifier = Modifier.padding(top = 4.dp),
                    color = if (line.priceAsk) Warn else Ink,
                    fontSize = if (line.priceAsk) 13.sp else 14.5.sp,
                    fontWeight = if (line.priceAsk) FontWeight.SemiBold else FontWeight.ExtraBold,
                )
            }
            Column(
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Icon(Icons.Outlined.DeleteOutline, "Удалить",
                    Modifier.size(18.dp).clickable { onRemove() }, tint = Muted)
                Stepper(line.quantity, onMinus, onPlus)
            }
        }
        Box(Modifier.fillMaxWidth().padding(start = 16.dp).height(1.dp).background(Line))
    }
}

/**
 * A stateless stepper: the number comes from the caller and each button only calls its callback,
 * so rapid taps can launch several requests that each start from the same stale `value`.
 */
@Composable
private fun Stepper(value: Int, onMinus: () -> Unit, onPlus: () -> Unit) {
    Row(
        Modifier.clip(RoundedCornerShape(9.dp)).background(BgAlt),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(28.dp).clickable { onMinus() },
            contentAlignment = Alignment.Center) {
            Text("−", color = Ink, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
        }
        Text("$value", modifier = Modifier.width(30.dp),
            color = Ink, fontSize = 12.5.sp, fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center)
        Box(Modifier.size(28.dp).clickable { onPlus() },
            contentAlignment = Alignment.Center) {
            Text("+", color = Ink, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}

/**
 * Lays the rows out top to bottom, with the last row emphasised as the grand total by larger,
 * bolder text and extra top spacing.
 */
@Composable
fun Totals(rows: List<Pair<String, String>>, allPreorder: Boolean, texts: Map<String, String>) {
    // Если всё под заказ, вместо строк итога показывается одна строка «Итого» с ценой по запросу.
    val final = if (allPreorder) listOf("Итого" to (texts["price_ask_short"] ?: "Цена по запросу")) else rows
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)) {
        for ((i, row) in final.withIndex()) {
            // With three rows, indices 0 and 1 render muted at 13.sp and index 2 is the total at
            // 19.sp. In the all-preorder case the single row is both first and last, so it takes
            // the total styling.
            val last = i == final.lastIndex
            Row(
                Modifier.fillMaxWidth().padding(
                    top = if (last) 10.dp else 4.dp, bottom = 4.dp,
                ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom,
            ) {
                Text(row.first, color = if (last) Ink else Muted, fontSize = if (last) 15.sp else 13.sp)
                Text(
                    row.second,
                    color = if (last && allPreorder) Warn else Ink,
                    fontSize = if (last) 19.sp else 13.sp,
                    fontWeight = if (last) FontWeight.ExtraBold else FontWeight.Normal,
                )
            }
        }
    }
}
