/*
 * Renders a product page in Jetpack Compose and shares a product through the Android share sheet.
 * ProductScreen reads the product page state from ProductVm, and the base URL and wishlist ids
 * from ShopVm. It shows a loader, an error view with retry, or a LazyColumn of sections, adding
 * each optional section only when its data is non-empty. A buy button is overlaid at the bottom
 * and adds the product to the cart through ShopVm. Gallery, SpecTable and Description draw
 * sections from plain values, and Gallery prefixes every image path with the base URL.
 */
package kz.evberel.shop.ui.product

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import kz.evberel.shop.net.AttributeValue
import kz.evberel.shop.net.Category
import kz.evberel.shop.ui.common.Loading
import kz.evberel.shop.ui.common.ErrorView
import kz.evberel.shop.ui.common.chromePadding
import kz.evberel.shop.ui.common.LocalChrome
import kz.evberel.shop.ui.common.rememberLabels
import kz.evberel.shop.ui.common.rememberTexts
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.bg
import kz.evberel.shop.ui.theme.bgAlt
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.inkSoft
import kz.evberel.shop.ui.theme.line
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.vm.ProductVm
import kz.evberel.shop.vm.ShopVm

/** Product page: gallery, characteristics, specs, description, similar and related products,
 *  plus a sticky buy button. */
@Composable
fun ProductScreen(
    shop: ShopVm, vm: ProductVm,
    onOpen: (Int) -> Unit, onCategory: (Category) -> Unit = {}, onLogin: () -> Unit = {},
) {
    // The base and wishIds State holders are kept as well as their delegated values: the holders
    // go to ProductGalleryItem, while the plain values are read here for Similar and PairWith.
    val s by vm.state.collectAsStateWithLifecycle()
    val baseState = shop.base.collectAsStateWithLifecycle()
    val base by baseState
    val wishState = shop.wishIds.collectAsStateWithLifecycle()
    val wishIds by wishState
    val ctx = LocalContext.current
    val chrome = LocalChrome.current
    // The checks run in a fixed order: loading wins over an error, and a missing page with neither
    // flag set draws nothing. Each check returns early so no section is composed.
    if (s.loading) { Loading(); return }
    if (s.error.isNotEmpty()) { ErrorView(s.error) { vm.retry() }; return }
    val page = s.page ?: return
    val p = page.product
    val texts = rememberTexts(shop); val labels = rememberLabels(shop)
    // description as plain text: strip HTML tags and collapse whitespace
    val descText = p.description.replace(Regex("<[^>]*>"), " ").replace(Regex("\\s+"), " ").trim()

    // The Box stacks the scrolling content and the buy button, so the button stays fixed while the
    // list scrolls under it.
    Box(Modifier.fillMaxSize()) {
    // The extra 76.dp of bottom padding lets the last section scroll clear of the 46.dp button and
    // its 10.dp gap.
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = chromePadding(bottom = 76.dp),
        verticalArrangement = Arrangement.spacedBy(0.dp),
    ) {
        item {
            Column(Modifier.fillMaxWidth()) {
                // The gallery content built by ProductGalleryItem is invoked with this lazy item's
                // scope as its receiver.
                with(ProductGalleryItem(p, baseState, wishState, shop, onLogin, ctx)) { this@item.invoke() }
            }
        }

        item { Characteristics(p, texts) }

        // Attribute groups are flattened into one list, so the grouping is lost. For example,
        // groups holding 2 and 3 values give one table of 5 rows.
        val attrs = p.attributes.flatMap { it.values }
        if (attrs.isNotEmpty()) item { SpecTable(attrs) }
        // descText has tags replaced by spaces, whitespace runs collapsed and the ends trimmed.
        // For example, "<p>Red  chair</p>" becomes "Red chair". A description made only of tags
        // ends up empty, and the section is skipped.
        if (descText.isNotEmpty()) item { Description(descText) }
        if (page.similar.isNotEmpty()) {
            item { Similar(
                page, labels, onOpen, base, shop,
                wishIds = wishIds, onLogin = onLogin,
            ) }
        }
        // The related section is added only when the page has related items, which matches how the
        // similar section is gated.
        if (page.related.isNotEmpty()) item { PairWith(page, onCategory, base) }
    }
    // sticky buy button above the bottom chrome
    Box(
        Modifier.align(Alignment.BottomCenter).padding(
            start = 16.dp, end = 16.dp, bottom = chrome.calculateBottomPadding() + 10.dp,
        ).fillMaxWidth().height(46.dp)
            .clip(RoundedCornerShape(12.dp)).background(amber)
            .clickable { shop.addToCart(p.id, s.quantity) },
        contentAlignment = Alignment.Center,
    ) {
        // Tapping the button calls shop.addToCart with p.id and s.quantity. Only the label depends
        // on p.inStock, so the same cart action runs for in-stock and preorder products.
        Text(
            if (p.inStock) labels.buyInStock else labels.buyPreorder,
            color = ink, fontSize = 14.5.sp, fontWeight = FontWeight.ExtraBold,
        )
    }
    } // outer Box
}

// Gallery: main image with favourite/share overlay, thumbnail column when there are more images
@Composable
internal fun Gallery(
    images: List<String>, name: String, base: String,
    favorite: Boolean, onFavorite: () -> Unit, onShare: () -> Unit,
) {
    // The main image takes all the width left after the fixed-width thumbnail column and stays
    // square through aspectRatio(1f).
    Row(
        Modifier.fillMaxWidth().padding(start = 16.dp, top = 8.dp, end = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top,
    ) {
        Box(Modifier.weight(1f).aspectRatio(1f)) {
            Box(
                Modifier.fillMaxSize().clip(RoundedCornerShape(14.dp)).background(bgAlt),
                contentAlignment = Alignment.Center,
            ) {
                // The image URL is plain concatenation of base and path, with no separator added.
                // With no images, a text placeholder is shown instead.
                if (images.isNotEmpty())
                    AsyncImage(base + images.first(), name, Modifier.fillMaxSize().padding(14.dp), contentScale = ContentScale.Fit)
                else Text("Магазин.example", color = muted, fontSize = 12.sp)
            }
            // favourite + share overlay (top-right of the image)
            Row(Modifier.align(Alignment.TopEnd).padding(8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // The favorite flag switches the icon, its content description and its tint
                // together, and the click handler is passed in unchanged.
                RoundIcon(if (favorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                    if (favorite) "Убрать из избранного" else "В избранное",
                    if (favorite) amber else muted, onFavorite)
                RoundIcon(Icons.Outlined.Share, "Поделиться", muted, onShare)
            }
        }
        // thumbnails — when > 1 image; up to 3 shown, the rest as a "+N" tile
        if (images.size > 1) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                // The first image is already shown large, so thumbnails start at the second image
                // and show at most three. For example, 6 images give thumbnails for images 2 to 4.
                images.drop(1).take(3).forEach { img ->
                    Box(Modifier.size(54.dp).clip(RoundedCornerShape(10.dp)).background(bgAlt),
                        contentAlignment = Alignment.Center) {
                        AsyncImage(base + img, name, Modifier.fillMaxSize().padding(5.dp), contentScale = ContentScale.Fit)
                    }
                }
                // A tile counts the images that have no thumbnail. For example, 6 images show
                // "+2". With exactly 4 images, there are three thumbnails and no tile.
                if (images.size > 4)
                    Box(Modifier.size(54.dp).clip(RoundedCornerShape(10.dp)).background(bgAlt),
                        contentAlignment = Alignment.Center) {
                        Text("+${images.size - 4}", color = muted, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
                    }
            }
        }
    }
}

@Composable
private fun RoundIcon(icon: ImageVector, label: String,
                      tint: Color, onClick: () -> Unit) {
    // The background is 92% opaque, so the overlay icon stays readable over the product image.
    Box(Modifier.size(32.dp).clip(CircleShape)
        .background(bg.copy(alpha = 0.92f)).clickable { onClick() },
        contentAlignment = Alignment.Center) {
        Icon(icon, label, Modifier.size(17.dp), tint = tint)
    }
}

/** Таблица характеристик: название слева, значение справа. */
@Composable
internal fun SpecTable(attrs: List<AttributeValue>) {
    // Each row splits the width equally between the name and the value, and long values wrap
    // inside their half.
    Column(Modifier.fillMaxWidth().padding(start = 16.dp, top = 18.dp, end = 16.dp)) {
        Text("Характеристики", color = ink, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold,
            modifier = Modifier.padding(bottom = 4.dp))
        attrs.forEach { a ->
            Row(Modifier.fillMaxWidth().padding(vertical = 7.dp), verticalAlignment = Alignment.Top) {
                Text(a.name, Modifier.weight(1f), color = muted, fontSize = 12.5.sp)
                Text(a.text, Modifier.weight(1f).padding(start = 10.dp), color = ink, fontSize = 12.5.sp,
                    fontWeight = FontWeight.SemiBold)
            }
            // A 1.dp divider follows every row, including the last one.
            Box(Modifier.fillMaxWidth().height(1.dp).background(line))
        }
    }
}

/** Описание товара обычным текстом. */
@Composable
internal fun Description(text: String) {
    // The text arrives already stripped of HTML by ProductScreen and is shown as one paragraph.
    Column(Modifier.fillMaxWidth().padding(start = 16.dp, top = 18.dp, end = 16.dp)) {
        Text("Описание", color = ink, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
        Text(text, Modifier.padding(top = 6.dp), color = inkSoft, fontSize = 13.sp, lineHeight = 18.sp)
    }
}

/** Android share sheet — product name + URL. */
internal fun shareProduct(ctx: Context, name: String, id: Int) {
    // The shared text is the name, a newline and the product page URL ending in the id. For
    // example, id 42 ends with product_id=42.
    val text = name + "\nhttps://shop.example/index.php?route=product/product&product_id=" + id
    // The subject and the text are both set, because a target app may read either extra.
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, name)
        putExtra(Intent.EXTRA_TEXT, text)
    }
    // Wrapping the intent in createChooser shows the app picker on every share.
    ctx.startActivity(Intent.createChooser(send, "Поделиться"))
}
