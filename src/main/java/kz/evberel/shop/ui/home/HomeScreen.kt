/*
 * Builds the start screen. HomeScreen loads the home data through the repository when it first
 * appears and again on each retry. While loading it shows a loader, and on failure an error view
 * with retry. Otherwise it lays out a lazy column: the slider, the hero banners, the popular
 * categories section, the promo banners and then the block banners. Banner items are wrapped in
 * small classes holding the Banner and the base-URL State, so each item reads the base when it
 * composes. SectionHead and Block are the shared pieces: a title row with an «Все» link, and a
 * banner card that resolves its image path against the base URL.
 */
package kz.evberel.shop.ui.home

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import kz.evberel.shop.data.repo
import kz.evberel.shop.net.Answer
import kz.evberel.shop.net.Banner
import kz.evberel.shop.net.Categories
import kz.evberel.shop.net.Category
import kz.evberel.shop.net.fullUrl
import kz.evberel.shop.ui.common.ErrorView
import kz.evberel.shop.ui.common.Loading
import kz.evberel.shop.ui.common.chromePadding
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.amberPress
import kz.evberel.shop.ui.theme.bgAlt
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.inkSoft
import kz.evberel.shop.vm.ShopVm

/** Стартовая: слайдер, баннеры и популярные категории из catalog.home. */
@Composable
fun HomeScreen(
    shop: ShopVm,
    onCategory: (Category) -> Unit,
    onSeeAll: () -> Unit,
    onAskNavigator: () -> Unit,
) {
    // The context is used only to reach the repository through ctx.repo().
    val ctx = LocalContext.current
    // Kept as a State and not read here, so it can be handed down to the items. Only the Slider
    // call reads its current value in this scope.
    val base = shop.base.collectAsStateWithLifecycle()
    var data by remember { mutableStateOf(Categories()) }
    // A separate MutableState filled from the same answer's categories, passed as a State to the
    // popular section.
    val roots = remember { mutableStateOf<List<Category>>(emptyList()) }
    // Starts true, so the first frame shows Loading before the effect has run.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf("") }
    // Used only as the effect's key. Each tap on the error view increments it, which cancels and
    // restarts the load. Its value never matters, only that it changes.
    var retry by remember { mutableStateOf(0) }

    // Reruns when retry changes, as the tree does.
    LaunchedEffect(retry) {
        // Both are reset before each load, so a retry shows the loader instead of the previous
        // error.
        loading = true
        error = ""
        // On Err only the message is stored, and data and roots keep whatever they held before.
        when (val a = ctx.repo().home()) {
            is Answer.Ok -> { data = a.data; roots.value = a.data.categories }
            is Answer.Err -> error = a.message
        }
        loading = false
    }

    // Loading takes precedence over the error. An Err with an empty message leaves error empty, so
    // the screen falls through to the list with whatever data holds.
    if (loading) { Loading(); return }
    if (error.isNotEmpty()) { ErrorView(error) { retry++ }; return }

    // chromePadding adds the bars' room from LocalChrome to the 8dp top and 16dp bottom, so the
    // first and last items clear the bars.
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = chromePadding(top = 8.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { Slider(data.slides, base.value) { HomeScreenEmptyAction() } }
        // The items go hero, popular section, promo, then block. An empty banner list simply adds
        // no items.
        items(data.banners.hero) { with(HomeScreenHeroBannerItem(it, base)) { invoke() } }
        item { with(HomeScreenPopularSection(onSeeAll, roots, base, onCategory)) { invoke() } }
        items(data.banners.promo) { with(HomeScreenPromoBannerItem(it, base)) { invoke() } }
        items(data.banners.blocks) { with(HomeScreenBlockBannerItem(it, base)) { invoke() } }
    }
}

/** Заголовок раздела стартовой со ссылкой «Все». */
@Composable
fun SectionHead(title: String, onAll: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 6.dp, bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The title's weight 1f pushes the «Все» link to the end of the row.
        Text(title, color = ink, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f))
        Text("Все", Modifier.clickable { onAll() }, color = amberPress, fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
    }
}

/** Баннер: картинка фоном, заголовок, подзаголовок и надпись кнопки. */
@Composable
fun Block(banner: Banner, base: String?) {
    Box(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp).height(130.dp)
            .clip(RoundedCornerShape(16.dp)).background(bgAlt),
    ) {
        // Without an image only the texts show on the grey card.
        if (banner.image.isNotEmpty()) {
            // The image path is joined with the base URL, and a null base becomes an empty string.
            // Crop fills the fixed 130dp card.
            AsyncImage(fullUrl(banner.image, base.orEmpty()), banner.title, Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop)
        }
        // The texts take 60% of the card's width inside its horizontal padding, leaving the right
        // side of the image uncovered.
        Column(Modifier.align(Alignment.CenterStart).fillMaxWidth(0.6f).padding(16.dp)) {
            // Long titles stop at two lines with an ellipsis.
            Text(banner.title, color = ink, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold,
                maxLines = 2, overflow = TextOverflow.Ellipsis, lineHeight = 19.sp)
            if (banner.subtitle.isNotEmpty()) {
                Text(banner.subtitle, Modifier.padding(top = 4.dp), color = inkSoft, fontSize = 11.5.sp)
            }
            if (banner.button.isNotEmpty()) {
                // The button label is drawn as an amber pill. Block itself has no click handler.
                Text(banner.button, Modifier.padding(top = 8.dp).clip(RoundedCornerShape(9.dp)).background(amber)
                    .padding(horizontal = 12.dp, vertical = 6.dp), color = ink, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
