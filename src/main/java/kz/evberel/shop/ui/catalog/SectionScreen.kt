/*
 * Renders one catalog category page. SectionScreen loads the whole category tree from the
 * repository and picks the top-level category whose path matches. It then lays out a hero card, a
 * list of child rows and a floating button for all products. Loading and error views replace the
 * page until the fetch settles, and a retry counter re-keys the load. Images are relative paths
 * prefixed with the base collected from ShopVm, and taps are handed back through onKid and onAll
 * with path, name and image, so navigation stays with the caller.
 */
package kz.evberel.shop.ui.catalog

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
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
import androidx.compose.ui.graphics.Color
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
import kz.evberel.shop.net.Categories
import kz.evberel.shop.net.Category
import kz.evberel.shop.net.Kid
import kz.evberel.shop.ui.common.ErrorView
import kz.evberel.shop.ui.common.LocalChrome
import kz.evberel.shop.ui.common.Loading
import kz.evberel.shop.ui.common.chromePadding
import kz.evberel.shop.ui.common.productsWord
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.bgAlt
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.line
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.vm.ShopVm

/** Category page: hero + children list + sticky "view all N products". */
@Composable
fun SectionScreen(
  shop: ShopVm,
  path: String,
  onKid: (path: String, name: String, image: String) -> Unit,
  onAll: (path: String, name: String, image: String) -> Unit,
) {
  val ctx = LocalContext.current
  val base by shop.base.collectAsStateWithLifecycle()
  val chrome = LocalChrome.current
  var tree by remember { mutableStateOf(Categories()) }
  var loading by remember { mutableStateOf(true) }
  var err by remember { mutableStateOf("") }
  // retry is never read for its value; it only serves as an effect key, so bumping it from
  // ErrorView restarts the load.
  var retry by remember { mutableStateOf(0) }

  // Keyed on path and retry, so the load reruns when either changes; loading and err are reset
  // first so a stale error is not shown during the new fetch.
  LaunchedEffect(path, retry) {
    loading = true; err = ""
    // On Err the message is stored and tree keeps whatever the previous successful load put there.
    when (val a = ctx.repo().tree()) {
      is Answer.Ok -> tree = a.data
      is Answer.Err -> err = a.message
    }
    loading = false
  }

  if (loading) { Loading(); return }
  // An Err carrying an empty message leaves err empty, so this check passes and the page renders
  // from the old tree.
  if (err.isNotEmpty()) { ErrorView(err, onRetry = { retry++ }); return }

  // Only top-level entries are searched; if none matches path, the screen draws nothing at all.
  val cat = tree.categories.firstOrNull { it.path == path } ?: return

  Box(Modifier.fillMaxSize()) {
    LazyColumn(
      Modifier.fillMaxSize(),
      contentPadding = chromePadding(bottom = 72.dp),
      verticalArrangement = Arrangement.spacedBy(0.dp),
    ) {
      item { CatHero(cat, base) }
      // A category with no children shows only the hero and the button.
      if (cat.kids.isNotEmpty()) {
        item { Text("Подкатегории", color = ink, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.padding(start = 16.dp, top = 4.dp, bottom = 4.dp)) }
        // Rows are keyed by id, so ids must be unique within kids; LazyColumn rejects duplicate
        // keys.
        items(cat.kids, key = { it.id }) { k ->
          val img = k.image.ifEmpty { cat.image }
          // A child without its own image falls back to the parent image, and that same fallback
          // is passed to onKid so the next screen shows what the row showed.
          KidRow(k, img, base) { onKid(k.path, k.name, img) }
        }
      }
    }
    // Sticky button opening all N products, lifted above the chrome's bottom inset.
    Box(
      Modifier.align(Alignment.BottomCenter)
        .padding(start = 16.dp, end = 16.dp, bottom = chrome.calculateBottomPadding() + 10.dp)
        .fillMaxWidth().height(46.dp).clip(RoundedCornerShape(12.dp)).background(amber)
        .clickable { onAll(cat.path, cat.name, cat.image) },
      contentAlignment = Alignment.Center,
    ) {
      Text("Все ${cat.total} ${productsWord(cat.total)}", color = ink, fontSize = 14.5.sp,
           fontWeight = FontWeight.ExtraBold)
    }
  }
}

@Composable
private fun CatHero(c: Category, base: String) {
  // The dark card has a fixed 130 dp height; the text column takes 60% of its inner width, leaving
  // the right side for the picture.
  Box(
    Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 12.dp)
      .height(130.dp).clip(RoundedCornerShape(16.dp)).background(Color(0xFF1D1F24)).padding(16.dp),
  ) {
    Column(Modifier.align(Alignment.CenterStart).fillMaxWidth(0.6f)) {
      Text(c.name, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold,
           maxLines = 2, overflow = TextOverflow.Ellipsis, lineHeight = 19.sp)
      Text("${c.total} ${productsWord(c.total)}", color = Color.White.copy(alpha = 0.72f),
           fontSize = 11.5.sp, modifier = Modifier.padding(top = 4.dp))
    }
    // With an empty image path the picture box is skipped rather than requesting the bare base.
    if (c.image.isNotEmpty()) {
      Box(Modifier.align(Alignment.CenterEnd).height(88.dp)
            .clip(RoundedCornerShape(12.dp)).background(Color.White).padding(6.dp)) {
        // height(76) is applied first, so size(96) can only set the width; 76 dp plus 6 dp padding
        // on each side gives the box's 88 dp.
        AsyncImage(base + c.image, c.name, Modifier.height(76.dp).size(96.dp),
                   contentScale = ContentScale.Fit)
      }
    }
  }
}

@Composable
private fun KidRow(k: Kid, image: String, base: String, onClick: () -> Unit) {
  Column(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically) {
      Box(Modifier.size(54.dp).clip(RoundedCornerShape(10.dp)).background(bgAlt),
          contentAlignment = Alignment.Center) {
        // An empty image shows the generic category icon instead.
        if (image.isNotEmpty()) AsyncImage(base + image, null, Modifier.size(44.dp),
                                           contentScale = ContentScale.Fit)
        else Icon(Icons.Outlined.Category, null, Modifier.size(22.dp), tint = muted)
      }
      Text(k.name, color = ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold,
           maxLines = 2, overflow = TextOverflow.Ellipsis, lineHeight = 17.sp,
           modifier = Modifier.weight(1f).padding(start = 12.dp))
      // Only the bare count is shown here, without the word that productsWord adds elsewhere.
      Text(k.total.toString(), color = muted, fontSize = 11.5.sp,
           modifier = Modifier.padding(start = 8.dp))
      Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null, Modifier.size(18.dp), tint = muted)
    }
    // A 1 dp divider inset 16 dp from the start follows every row, including the last.
    Box(Modifier.fillMaxWidth().padding(start = 16.dp).height(1.dp).background(line))
  }
}
