/*
 * Shows the shop's category catalog as a scrolling grid grouped into named blocks. TreeScreen
 * fetches the tree through the repository and keeps the result, a loading flag and an error
 * message in remembered state. Until data arrives it shows a spinner, or an error view that can
 * retry. Each block lists category ids, which are looked up in the flat category list, and the
 * categories found are laid out three per row as Tile cells. Tapping a tile passes the category's
 * path, name and image to the onSection callback.
 */
package kz.evberel.shop.ui.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Category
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import kz.evberel.shop.data.repo
import kz.evberel.shop.net.Answer
import kz.evberel.shop.net.Categories
import kz.evberel.shop.net.Category
import kz.evberel.shop.ui.common.ErrorView
import kz.evberel.shop.ui.common.Loading
import kz.evberel.shop.ui.common.chromePadding
import kz.evberel.shop.ui.theme.bgAlt
import kz.evberel.shop.ui.theme.inkSoft
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.vm.ShopVm

@Composable
fun TreeScreen(shop: ShopVm, onSection: (path: String, name: String, image: String) -> Unit) {
    val ctx = LocalContext.current
    // The prefix that Tile puts in front of each category's image value to build the image URL.
    val base by shop.base.collectAsStateWithLifecycle()

    var data by remember { mutableStateOf(Categories()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf("") }
    // Used only as the LaunchedEffect key, so incrementing it from the error view runs the fetch
    // again.
    var retry by remember { mutableStateOf(0) }

    LaunchedEffect(retry) {
        // Both flags are reset before the call so that a retry shows the spinner instead of the
        // previous error.
        loading = true
        error = ""
        when (val a = ctx.repo().tree()) {
            is Answer.Ok -> data = a.data
            is Answer.Err -> error = a.message
        }
        loading = false
    }

    if (loading) { Loading(); return }
    if (error.isNotEmpty()) { ErrorView(error) { retry++ }; return }

    // Rebuilt only when data changes, so each block can resolve its ids by map lookup; ids with no
    // matching category are dropped by mapNotNull below.
    val byId = remember(data) { data.categories.associateBy { it.id } }

    LazyColumn(Modifier.fillMaxSize(), contentPadding = chromePadding(horizontal = 16.dp)) {
        data.blocks.forEach { block ->
            val cats = block.categories.mapNotNull { byId[it] }
            // A block whose ids all fail to resolve gets no header and no rows.
            if (cats.isEmpty()) return@forEach
            // Header and row keys are built from the block name, so blocks need distinct names for
            // the LazyColumn keys to stay unique.
            item(key = "h${block.name}") { BlockHead(block.name) }
            // For example, 7 categories give rows of 3, 3 and 1, and the last row is then filled
            // out with 2 empty cells.
            val rows = cats.chunked(3)
            itemsIndexed(rows, key = { i, _ -> "r${block.name}$i" }) { _, row ->
                Row(
                    Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    row.forEach { c ->
                        Tile(c, base, Modifier.weight(1f)) { onSection(c.path, c.name, c.image) }
                    }
                    // empty cells keep tiles of a short last row at equal width
                    repeat(3 - row.size) { Box(Modifier.weight(1f)) }
                }
            }
        }
    }
}

@Composable
private fun BlockHead(name: String) {
    Text(
        name.uppercase(),
        Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 10.dp),
        color = muted, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.6.sp,
    )
}

/**
 * Square image cell with the category name under it; the caller supplies the width through
 * modifier and the tap action through onClick.
 */
@Composable
internal fun Tile(category: Category, base: String?, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Column(modifier.clickable(onClick = onClick), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(12.dp)).background(bgAlt),
            contentAlignment = Alignment.Center,
        ) {
            // With an empty image value the tile shows a generic category icon and loads nothing.
            if (category.image.isNotEmpty()) {
                // The URL is base followed by the category's image value, and the category name is
                // used as the content description.
                AsyncImage(
                    base + category.image, category.name,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier.fillMaxSize().padding(11.dp),
                )
            } else {
                Icon(Icons.Outlined.Category, null, Modifier.size(26.dp), tint = muted)
            }
        }
        // The name is limited to three lines with an ellipsis, so a long name cannot make a tile
        // grow without bound.
        Text(
            category.name, Modifier.padding(top = 5.dp),
            maxLines = 3, overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center, color = inkSoft,
            fontSize = 10.sp, fontWeight = FontWeight.SemiBold,
            lineHeight = 12.sp,
        )
    }
}
