/*
 * Provides the shared Compose building blocks for the shop's screens. These cover full-screen
 * loading, empty and error states, price and stock labels, grid and list product cards, favorite
 * and buy buttons, containers, a count badge, an image box, a tenge price formatter and a
 * related-categories strip. None of the composables keeps state of its own: every flag such as
 * favorite or inStock comes from the caller, and taps go back through the passed lambdas. The grid
 * card reuses Heart and PriceText, the list row reuses Heart, and AlsoSee draws its pictures
 * through EvberelImage. Colors come from the shared theme, so a palette change there restyles all
 * of these pieces at once.
 */
package kz.evberel.shop.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kz.evberel.shop.net.Category
import kz.evberel.shop.net.Priced
import kz.evberel.shop.net.Product
import kz.evberel.shop.net.fullUrl
import kz.evberel.shop.net.priceOrAsk
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.amberPress
import kz.evberel.shop.ui.theme.bg
import kz.evberel.shop.ui.theme.bgAlt
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.inkSoft
import kz.evberel.shop.ui.theme.line
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.ui.theme.ok
import kz.evberel.shop.ui.theme.warn

// Мелкие переиспользуемые блоки UI.

@Composable
fun Loading(modifier: Modifier = Modifier) {
    // Fills all available space, so the spinner sits centered in whatever area the caller gives
    // it.
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = amber)
    }
}

@Composable
fun Empty(text: String, modifier: Modifier = Modifier) {
    // The 24 dp padding keeps long messages off the edges; wrapped lines stay centered one by one.
    Box(modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Text(
            text,
            color = muted,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
    }
}

/** Сообщение об ошибке; кнопка повтора показывается, только если передан onRetry. */
@Composable
fun ErrorView(message: String, modifier: Modifier = Modifier, onRetry: (() -> Unit)? = null) {
    Column(
        modifier = modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            message,
            color = warn,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        // With a null onRetry only the message is shown, so a caller enables retrying simply by
        // passing a lambda.
        if (onRetry != null) {
            TextButton(onClick = onRetry, modifier = Modifier.padding(top = 12.dp)) {
                Text("Повторить")
            }
        }
    }
}

/** Цена товара; big — крупный вариант. */
@Composable
fun PriceText(item: Priced, big: Boolean = false) {
    // priceOrAsk supplies the displayed string, while priceAsk alone decides the styling: an asked
    // price is drawn SemiBold in the warn color, a normal price ExtraBold in ink.
    val text = item.priceOrAsk()
    // big gives 20 sp on a 25 sp line, otherwise 16 sp on a 20 sp line; both keep the same 1.25
    // line-height ratio.
    val size = if (big) 20.sp else 16.sp
    val lineHeight = if (big) 25.sp else 20.sp
    val weight = if (item.priceAsk) FontWeight.SemiBold else FontWeight.ExtraBold
    Text(
        text,
        fontSize = size,
        lineHeight = lineHeight,
        fontWeight = weight,
        color = if (item.priceAsk) warn else ink,
    )
}

/** Зелёный у доступного, жёлтый у предзаказа. */
@Composable
fun StockLabel(inStock: Boolean, labels: Labels) {
    // The wording comes from the caller's Labels; inStock true picks the ok color, false the
    // amberPress color.
    val text = if (inStock) labels.inStock else labels.preorder
    val color = if (inStock) ok else amberPress
    Text(text, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, color = color)
}

/** Кнопка корзины: заливка амбером при наличии, иначе контурная. */
@Composable
fun BuyButton(
    inStock: Boolean,
    labels: Labels,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val label = if (inStock) labels.buyInStock else labels.buyPreorder
    // An in-stock item gets a solid amber fill; a preorder item gets the page background with a 1
    // dp amber outline on the same 12 dp shape as the clip, so the border follows the corners.
    val fill = if (inStock) {
        Modifier.background(amber)
    } else {
        Modifier.background(bg).border(1.dp, amber, RoundedCornerShape(12.dp))
    }
    // Order matters here. The clip comes before the fill so the background is rounded, clickable
    // comes after the clip so the ripple stays inside the corners, and padding comes last so the
    // whole area of at least 46 dp, padding included, reacts to taps.
    Row(
        modifier
            .heightIn(min = 46.dp)
            .clip(RoundedCornerShape(12.dp))
            .then(fill)
            .clickable { onClick() }
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        Icon(Icons.Outlined.ShoppingCart, null, Modifier.size(18.dp), tint = ink)
        Text(
            label,
            fontSize = 13.sp,
            fontWeight = if (inStock) FontWeight.Bold else FontWeight.SemiBold,
            color = ink,
            modifier = Modifier.padding(start = 8.dp),
            maxLines = 1,
        )
    }
}

/** Карточка товара для сетки: фото, избранное, кнопка корзины, название, код и цена. */
@Composable
fun ProductCard(
    product: Product,
    base: String,
    labels: Labels,
    onOpen: () -> Unit,
    onBuy: () -> Unit,
    modifier: Modifier = Modifier,
    favorite: Boolean = false,
    onFavorite: () -> Unit = {},
) {
    // The whole card opens the product. The heart and cart button below have their own clickable
    // modifiers, which consume their taps, so tapping them does not also trigger onOpen.
    Column(
        modifier.clickable { onOpen() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // aspectRatio(1f) makes the photo area a square as wide as the card, so cards in a grid
        // line up whatever the image size.
        Box(Modifier.fillMaxWidth().aspectRatio(1f)) {
            Box(
                Modifier.fillMaxSize().clip(RoundedCornerShape(12.dp)).background(bgAlt),
                contentAlignment = Alignment.Center,
            ) {
                // The image URL is plain concatenation of base and product.image with no separator
                // added, so the two must already fit together. An empty image path shows a text
                // label instead of loading anything.
                if (product.image.isNotEmpty()) {
                    AsyncImage(
                        model = base + product.image,
                        contentDescription = product.name,
                        modifier = Modifier.fillMaxSize().padding(8.dp),
                        contentScale = ContentScale.Fit,
                    )
                } else {
                    Text("Магазин.example", fontSize = 10.sp, color = muted)
                }
            }
            // Declared after the photo box, so it draws on top of it, pinned to the top-right
            // corner.
            Heart(favorite, Modifier.align(Alignment.TopEnd), onFavorite)
            // Кнопка корзины в правом нижнем углу.
            Box(
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(7.dp)
                    .size(30.dp)
                    .clip(RoundedCornerShape(9.dp))
                    .background(amber)
                    .clickable { onBuy() },
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Outlined.ShoppingCart, null, Modifier.size(16.dp), tint = ink)
            }
        }
        // heightIn(min = 32.dp) reserves about two 16 sp lines at default font scale, so one-line
        // names keep the prices aligned across cards in a row.
        Text(
            product.name,
            fontSize = 12.5.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 16.sp,
            modifier = Modifier.padding(top = 7.dp).heightIn(min = 32.dp),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            color = ink,
        )
        // The code line is left out entirely when sku is empty, rather than showing a bare prefix.
        if (product.sku.isNotEmpty()) {
            Text("Код: ${product.sku}", fontSize = 10.5.sp, color = muted, modifier = Modifier.padding(top = 2.dp))
        }
        // The Box only adds the 5 dp top spacing, because PriceText takes no modifier parameter.
        Box(Modifier.padding(top = 5.dp)) { PriceText(product) }
    }
}

/** Компактная горизонтальная карточка товара для списка. */
@Composable
fun ProductRow(
    product: Product,
    base: String,
    labels: Labels,
    onOpen: () -> Unit,
    onBuy: () -> Unit,
    modifier: Modifier = Modifier,
    favorite: Boolean = false,
    onFavorite: () -> Unit = {},
) {
    val shape = RoundedCornerShape(12.dp)
    // shadow comes before clip and uses clip = false, so the 2 dp shadow is drawn outside the
    // rounded shape instead of being cut off. The background and the ripple are then clipped to
    // the same 12 dp shape.
    Row(
        modifier
            .fillMaxWidth()
            .shadow(2.dp, shape, clip = false)
            .clip(shape)
            .background(bg)
            .clickable { onOpen() }
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // A fixed 76 dp square thumbnail; the heart overlays its top-right corner, as in
        // ProductCard.
        Box(Modifier.size(76.dp)) {
            Box(
                Modifier.fillMaxSize().clip(RoundedCornerShape(8.dp)).background(bgAlt),
                contentAlignment = Alignment.Center,
            ) {
                if (product.image.isNotEmpty()) {
                    AsyncImage(
                        model = base + product.image,
                        contentDescription = product.name,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Fit,
                    )
                } else {
                    Text("нет фото", fontSize = 9.sp, color = muted)
                }
            }
            Heart(favorite, Modifier.align(Alignment.TopEnd), onFavorite)
        }
        // weight(1f) gives the text column all the width left between the thumbnail and the price
        // column, so long names wrap or ellipsize instead of pushing the buy button off screen.
        Column(
            Modifier.weight(1f).padding(horizontal = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                product.name,
                color = ink,
                fontSize = 12.sp,
                lineHeight = 15.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // specs appears on one ellipsized line and is skipped when empty.
            if (product.specs.isNotEmpty()) {
                Text(
                    product.specs,
                    modifier = Modifier.padding(top = 2.dp),
                    color = inkSoft,
                    fontSize = 10.sp,
                    lineHeight = 13.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Row(
                Modifier.padding(top = 2.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                if (product.sku.isNotEmpty()) {
                    Text("Артикул ${product.sku}", color = muted, fontSize = 10.sp)
                }
                // Repeats StockLabel's text and color rule at a smaller 10 sp size.
                Text(
                    if (product.inStock) labels.inStock else labels.preorder,
                    color = if (product.inStock) ok else amberPress,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        Column(
            modifier = Modifier,
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The price is inlined instead of using PriceText, so an asked price can shrink to 12
            // sp. The fixed 86 dp width with end alignment keeps prices and buttons in one column
            // across rows.
            Text(
                text = product.priceOrAsk(),
                modifier = Modifier.width(86.dp),
                color = if (product.priceAsk) warn else ink,
                fontSize = if (product.priceAsk) 12.sp else 16.sp,
                lineHeight = if (product.priceAsk) 15.sp else 20.sp,
                fontWeight = if (product.priceAsk) FontWeight.SemiBold else FontWeight.ExtraBold,
                textAlign = TextAlign.End,
            )
            // Uses the same filled-or-outlined rule as BuyButton, with a 10 dp corner on both clip
            // and outline. With no text label, the icon's content description names the action.
            Box(
                Modifier
                    .height(38.dp)
                    .width(52.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .then(
                        if (product.inStock) {
                            Modifier.background(amber)
                        } else {
                            Modifier.background(bg).border(1.dp, amber, RoundedCornerShape(10.dp))
                        },
                    )
                    .clickable { onBuy() },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Outlined.ShoppingCart,
                    if (product.inStock) "В корзину" else "Под заказ",
                    Modifier.size(18.dp),
                    tint = ink,
                )
            }
        }
    }
}

@Composable
fun Heart(favorite: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // padding comes before size and clip, so the 28 dp circle keeps a 6 dp margin from the corner,
    // and that margin is not clickable.
    Box(
        modifier
            .padding(6.dp)
            .size(28.dp)
            .clip(CircleShape)
            .background(bg)
            .clickable { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        // Icon, tint and description all flip with favorite, so screen readers announce the action
        // the next tap will perform.
        Icon(
            imageVector = if (favorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
            contentDescription = if (favorite) "Убрать из избранного" else "В избранное",
            modifier = Modifier.size(16.dp),
            tint = if (favorite) amber else muted,
        )
    }
}

/** Белая карточка. */
@Composable
fun Card(content: @Composable ColumnScope.() -> Unit) {
    // The outer padding is applied before clip and background, so it acts as a margin around the
    // rounded card rather than inner spacing. The content stacks in ColumnScope with no inner
    // padding of its own.
    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp).clip(RoundedCornerShape(16.dp)).background(bg), content = content)
}

/** Блок с заголовком на сером фоне. */
@Composable
fun Panel(title: String, content: @Composable () -> Unit) {
    // The first padding is outer vertical spacing. The 14 dp padding comes after the background,
    // so it is inner spacing on the grey panel.
    Column(Modifier.fillMaxWidth().padding(vertical = 6.dp).clip(RoundedCornerShape(14.dp)).background(bgAlt).padding(14.dp)) {
        Text(title, color = ink, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(bottom = 8.dp))
        content()
    }
}

/** Крупная основная кнопка: ActionButton высотой 52 dp. */
@Composable
fun BigButton(label: String, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) =
    ActionButton(label, modifier.height(52.dp), enabled = enabled, onClick = onClick)

/** Счётчик; ноль не показывается. inverted — тёмный кружок вместо амберного. */
@Composable
fun CountBadge(count: Int, modifier: Modifier = Modifier, inverted: Boolean = false) {
    // Zero or negative counts render nothing, so callers can place the badge unconditionally.
    if (count <= 0) return
    Box(
        modifier.heightIn(min = 16.dp).clip(CircleShape).background(if (inverted) ink else amber).padding(horizontal = 5.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Counts above 99 are capped as text, so 150 shows "99+" and the badge stays narrow.
        // inverted swaps to bg-colored text on an ink circle.
        Text(if (count > 99) "99+" else count.toString(), color = if (inverted) bg else ink,
            fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }
}

/** Картинка по адресу на сером фоне в форме shape. */
@Composable
fun EvberelImage(url: String, modifier: Modifier = Modifier, shape: Shape = RoundedCornerShape(8.dp)) {
    // clip then background paints the grey shape even while the image loads or when there is no
    // URL, so the box keeps its size.
    Box(modifier.clip(shape).background(bgAlt), contentAlignment = Alignment.Center) {
        // An empty url skips loading and leaves just the grey shape. The null contentDescription
        // marks the image as decorative.
        if (url.isNotEmpty()) AsyncImage(model = url, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
    }
}

/** Цена в тенге с разрядами: "12990" → "12 990 ₸". Текст, который не число, остаётся как есть. */
fun formatTenge(price: String?): String {
    // null becomes an empty string and surrounding whitespace is dropped, so formatTenge(null)
    // returns "".
    val text = price.orEmpty().trim()
    // Only regular spaces are stripped before parsing, so an already formatted "12 990" parses
    // again. Text that is still not a number after that, such as a word, is returned trimmed and
    // otherwise unchanged.
    val number = text.replace(" ", "").toDoubleOrNull() ?: return text
    // Math.round gives a Long, so fractions round to the nearest tenge. For example, "12990.6"
    // becomes 12991, then "12,991 ₸" with the US locale's comma grouping, then "12 991 ₸" after
    // commas turn into spaces. The fixed locale keeps the grouping character predictable on any
    // device.
    return "%,d ₸".format(java.util.Locale.US, Math.round(number)).replace(',', ' ')
}

/** «Смотрите также»: связанные категории лентой. */
@Composable
fun AlsoSee(related: List<Category>, base: String, onCategory: (Category) -> Unit) {
    // An empty list renders nothing, not even the heading.
    if (related.isEmpty()) return
    Column(Modifier.fillMaxWidth().padding(vertical = 10.dp)) {
        Text("Смотрите также", color = ink, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp))
        // contentPadding, unlike modifier padding, lets the chips scroll across the edge area
        // while the first and last still rest 14 dp in.
        LazyRow(contentPadding = PaddingValues(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keying by category id keeps each item's state tied to its category when the list
            // changes; LazyRow requires these keys to be unique.
            items(related, key = { it.id }) { c ->
                Row(
                    Modifier.clip(RoundedCornerShape(12.dp)).border(1.dp, line, RoundedCornerShape(12.dp))
                        .clickable { onCategory(c) }.padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The image address comes from fullUrl(c.image, base) rather than the plain
                    // concatenation used by the product cards; an empty result leaves only the
                    // grey 32 dp square.
                    EvberelImage(fullUrl(c.image, base), Modifier.size(32.dp))
                    Text(c.name, color = ink, fontSize = 13.sp, modifier = Modifier.padding(start = 8.dp))
                }
            }
        }
    }
}
