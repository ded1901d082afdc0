/*
 * Shows the signed-in customer's favourite products, or a sign-in prompt when no customer is
 * present. It reads the customer, the wish list, its loading flag and the image base URL from
 * ShopVm as lifecycle-aware state. It asks the view model to load wishes whenever a customer
 * appears. A two-chip tab row switches between the product list and a categories tab that has no
 * data source. Each product row opens the product on tap, and its heart icon toggles the wish back
 * through ShopVm.
 */
package kz.evberel.shop.ui.account

import androidx.compose.foundation.background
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
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import coil.compose.AsyncImage

import kz.evberel.shop.net.Product
import kz.evberel.shop.net.priceOrAsk
import kz.evberel.shop.ui.common.BigButton
import kz.evberel.shop.ui.common.Empty
import kz.evberel.shop.ui.common.Loading
import kz.evberel.shop.ui.common.chromePadding
import kz.evberel.shop.ui.theme.bgAlt
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.line
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.ui.theme.warn
import kz.evberel.shop.vm.ShopVm

/** Favorites list; logged-out shows a sign-in prompt. */
@Composable
fun FavoritesScreen(shop: ShopVm, onProduct: (Int) -> Unit, onLogin: () -> Unit) {
    val customer by shop.customer.collectAsStateWithLifecycle()
    val wishes by shop.wishes.collectAsStateWithLifecycle()
    val wishLoading by shop.wishLoading.collectAsStateWithLifecycle()
    val base by shop.base.collectAsStateWithLifecycle()
    // Tabs: 0 = products, 1 = categories (always empty).
    var tab by remember { mutableStateOf(0) }

    // Keyed on customer, so the load runs on first composition and again each time the customer
    // value changes to a non-null one; signing out triggers no reload.
    LaunchedEffect(customer) { if (customer != null) shop.loadWishes() }

    if (customer == null) {
        Column(
            Modifier.fillMaxSize().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center,
        ) {
            Text("Избранное хранится в вашем кабинете.\nВойдите, чтобы отложенное не потерялось.",
                color = muted, fontSize = 13.sp, textAlign = TextAlign.Center, lineHeight = 17.sp)
            BigButton("Войти", Modifier.padding(top = 16.dp).width(200.dp), onClick = onLogin)
        }
        // Early return keeps the tab row and list from composing without a customer, so the wish
        // count and the remove action only appear for a signed-in user.
        return
    }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The count comes from the current wishes list, so it reads 0 while the first load is
            // still running.
            TabChip("Товары (${wishes.size})", tab == 0) { tab = 0 }
            TabChip("Категории (0)", tab == 1) { tab = 1 }
        }

        when {
            tab == 1 -> Empty("Избранных категорий пока нет.")
            // The spinner shows only when nothing is cached yet; during a reload with existing
            // items, the old list stays visible instead of flashing to a loader.
            wishLoading && wishes.isEmpty() -> Loading()
            wishes.isEmpty() ->
                Empty("В избранном пока пусто.\nНажимайте на сердечко у товара — он появится здесь.")
            else -> LazyColumn(
                Modifier.fillMaxSize(), contentPadding = chromePadding(16.dp),
                verticalArrangement = Arrangement.spacedBy(0.dp),
            ) {
                // Rows are keyed by product id, so ids in wishes must be unique, since LazyColumn
                // rejects duplicate keys. After toggleWish removes an item, the remaining rows
                // keep their identity.
                items(wishes, key = { it.id }) { p ->
                    FavRow(p, base, onOpen = { onProduct(p.id) }, onRemove = { shop.toggleWish(p.id) })
                }
            }
        }
    }
}

@Composable
private fun TabChip(text: String, active: Boolean, onClick: () -> Unit) {
    // The active chip gets the dark ink fill with white text, and inactive chips get the alternate
    // background with muted text.
    val bg = if (active) ink else bgAlt
    val fg = if (active) Color.White else muted
    Box(
        Modifier.clip(RoundedCornerShape(20.dp)).background(bg).clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    ) { Text(text, color = fg, fontSize = 12.5.sp, fontWeight = FontWeight.Bold) }
}

@Composable
private fun FavRow(p: Product, base: String, onOpen: () -> Unit, onRemove: () -> Unit) {
    // The whole row is the open target, and the bottom divider is inside it, so the divider area
    // also opens the product.
    Column(Modifier.fillMaxWidth().clickable(onClick = onOpen)) {
        Row(Modifier.fillMaxWidth().padding(vertical = 11.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(56.dp).clip(RoundedCornerShape(10.dp)).background(bgAlt),
                contentAlignment = Alignment.Center,
            ) {
                // The URL is a plain concatenation with no separator added, so base "/media/" and
                // image "p1.jpg" give "/media/p1.jpg". An empty image path falls back to a text
                // label instead of requesting the bare base.
                if (p.image.isNotEmpty()) AsyncImage(model = base + p.image, contentDescription = p.name,
                    modifier = Modifier.fillMaxSize().padding(4.dp), contentScale = ContentScale.Fit)
                else Text("Магазин.example", color = muted, fontSize = 8.sp)
            }
            // weight(1f) gives the text column whatever width is left after the 56dp thumbnail and
            // the 18dp icon, and long names are cut to two lines.
            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                Text(p.name, color = ink, fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold,
                    maxLines = 2, overflow = TextOverflow.Ellipsis, lineHeight = 16.sp)
                Text(p.priceOrAsk(), color = ink, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.padding(top = 4.dp))
            }
            // This clickable is nested inside the row's clickable, and the inner one handles the
            // tap, so tapping the heart removes the item without opening the product.
            Icon(Icons.Filled.Favorite, "Убрать из избранного",
                Modifier.size(18.dp).clickable(onClick = onRemove), tint = warn)
        }
        Box(Modifier.fillMaxWidth().height(1.dp).background(line))
    }
}
