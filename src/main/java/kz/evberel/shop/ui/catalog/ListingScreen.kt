/*
 * Renders a catalog listing as one Compose lazy grid. The grid's first full-width item holds the
 * title, a toolbar and removable chips for the current selection. After it come products or a
 * single loading, error or empty row, then an optional related-categories row. State is read from
 * ListVm and ShopVm as lifecycle-aware state, and user choices go back through vm.setAll and
 * vm.setSort. The filter and sort sheets open and close through local boolean flags, and more
 * pages are requested by watching the grid's last visible index.
 */
package kz.evberel.shop.ui.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.FormatListBulleted
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.FilterList
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.SwapVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kz.evberel.shop.net.Brand
import kz.evberel.shop.net.Category
import kz.evberel.shop.net.FilterGroup
import kz.evberel.shop.ui.common.Empty
import kz.evberel.shop.ui.common.Loading
import kz.evberel.shop.ui.common.chromePadding
import kz.evberel.shop.ui.common.productsWord
import kz.evberel.shop.ui.common.rememberLabels
import kz.evberel.shop.ui.theme.Amber
import kz.evberel.shop.ui.theme.AmberPress
import kz.evberel.shop.ui.theme.Bg
import kz.evberel.shop.ui.theme.BgAlt
import kz.evberel.shop.ui.theme.Ink
import kz.evberel.shop.ui.theme.Line
import kz.evberel.shop.ui.theme.Muted
import kz.evberel.shop.vm.ListVm
import kz.evberel.shop.vm.ShopVm

/** Экран листинга: сетка товаров, шапка, фильтры, сортировка, связанные категории, пагинация. */
@Composable
fun ListingScreen(shop: ShopVm, vm: ListVm, title: String, image: String = "", onOpen: (Int) -> Unit,
                  onCategory: (Category) -> Unit = {}, onLogin: () -> Unit = {}) {
    val s by vm.state.collectAsStateWithLifecycle()
    val base by shop.base.collectAsStateWithLifecycle()
    val wishIds by shop.wishIds.collectAsStateWithLifecycle()
    val labels = rememberLabels(shop)
    // When true the grid uses one column, otherwise two. It is held with remember, so it survives
    // recomposition but not recreation of the composition.
    var rows by remember { mutableStateOf(false) }
    var showFilter by remember { mutableStateOf(false) }
    var showSort by remember { mutableStateOf(false) }
    val grid = rememberLazyGridState()
    // пагинация: догружаем при прокрутке к концу
    val nearEnd by remember { derivedStateOf {
        // Indices count the header item at index 0, so products sit at 1..size. With 20 products,
        // nearEnd becomes true once index 16 is visible, because 16 >= 20 - 4.
        val last = grid.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
        last >= s.products.size - 4
    } }
    // This runs during composition, so vm.more() is called again on every recomposition while
    // nearEnd stays true.
    if (nearEnd) vm.more()

    // Applying the sheet replaces attributes, brands and price in one call and then closes it.
    // Dismissing only closes it and leaves the selection as it was.
    if (showFilter) FilterSheet(s.facets, s.paging.total, { attrs, brands, price ->
        vm.setAll(attrs, brands, price); showFilter = false }, { showFilter = false })
    // The chosen option's sort field and order are passed together before the sheet closes.
    if (showSort) SortSheet(s.sorts, s.sort, { o -> vm.setSort(o.sort, o.order); showSort = false },
        { showSort = false })

    // The grid state is passed in so that the nearEnd calculation above reads the same layout.
    LazyVerticalGrid(GridCells.Fixed(if (rows) 1 else 2), Modifier.fillMaxSize(), grid,
        contentPadding = chromePadding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Spanning maxLineSpan keeps the header full-width in both the one-column and two-column
        // layouts.
        item(span = { GridItemSpan(maxLineSpan) }) {
            Column {
                Text(title, Modifier.padding(horizontal = 16.dp, vertical = 8.dp), color = Ink, fontSize = 22.sp,
                    fontWeight = FontWeight.Bold)
                // The count adds one per selected filter id, one per brand and one if a price
                // range is set. For example, two ids, one brand and a price give 4, shown as
                // "Фильтры · 4".
                val active = vm.filters.size + vm.brands.size + (if (vm.price != null) 1 else 0)
                Bar(s.paging.total, rows, active, { showSort = true }, { showFilter = true }) { rows = it }
                // Each removal callback replaces one part of the selection and passes the other
                // two unchanged from vm. Reset clears all three.
                ActiveFilters(vm.filters, vm.brands, vm.price, s.facets.filters, s.facets.brands,
                    { vm.setAll(it, vm.brands, vm.price) }, { vm.setAll(vm.filters, it, vm.price) },
                    { vm.setAll(vm.filters, vm.brands, null) }, { vm.setAll(emptyList(), emptyList(), null) })
            }
        }
        when {
            // The when branches are checked in order. Loading hides any error or product list, and
            // an error hides both the empty message and the products.
            s.loading -> item(span = { GridItemSpan(maxLineSpan) }) { Loading(Modifier.padding(40.dp)) }
            s.error.isNotEmpty() -> item(span = { GridItemSpan(maxLineSpan) }) { ListingError(s, vm) }
            s.products.isEmpty() -> item(span = { GridItemSpan(maxLineSpan) }) { Empty("Ничего не найдено") }
            else -> items(s.products, key = { it.id }) { p ->
                ProductItem(p, labels, onOpen, rows, base, shop, wishIds, onLogin)
            }
        }
        // Related categories appear only once neither the first load nor the next page is loading.
        // This keeps the section at the end of the list instead of between pages.
        if (s.related.isNotEmpty() && !s.loading && !s.loadingMore)
            item(span = { GridItemSpan(maxLineSpan) }) { RelatedSection(onCategory, s, base) }
    }
}

/** Панель над сеткой: сортировка, число товаров, фильтры и переключатель вида. */
@Composable
internal fun Bar(count: Int, rows: Boolean, active: Int, onSort: () -> Unit, onFilters: () -> Unit,
                onView: (Boolean) -> Unit) {
    // Everything after the sort button and the count is pushed to the right edge by the weighted
    // spacer below.
    Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 10.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(36.dp).clip(RoundedCornerShape(9.dp)).background(BgAlt).clickable { onSort() },
            contentAlignment = Alignment.Center) {
            Icon(Icons.Outlined.SwapVert, "Сортировка", Modifier.size(18.dp), tint = Ink)
        }
        // The product count is left out when it is zero.
        if (count > 0) Text("$count ${productsWord(count)}", Modifier.padding(start = 8.dp), color = Muted,
            fontSize = 12.5.sp)
        Box(Modifier.weight(1f))
        // The filter pill turns amber, background and border, as soon as at least one selection is
        // active.
        Row(Modifier.clip(RoundedCornerShape(20.dp)).background(if (active > 0) Amber else Bg)
            .border(1.dp, if (active > 0) Amber else Line, RoundedCornerShape(20.dp))
            .clickable { onFilters() }.padding(12.dp, 8.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Outlined.FilterList, null, Modifier.size(16.dp), tint = Ink)
            Text(if (active > 0) "Фильтры · $active" else "Фильтры", Modifier.padding(start = 6.dp), color = Ink,
                fontSize = 12.5.sp, fontWeight = FontWeight.Bold)
        }
        // rows true highlights the list button and false highlights the grid button, so exactly
        // one of the two is highlighted at a time.
        Row(Modifier.padding(start = 6.dp).clip(RoundedCornerShape(9.dp)).background(BgAlt)) {
            ViewButton(Icons.AutoMirrored.Outlined.FormatListBulleted, "Списком", rows) { onView(true) }
            ViewButton(Icons.Outlined.GridView, "Плиткой", !rows) { onView(false) }
        }
    }
}

/**
 * An active button has a dark background with an amber icon. An inactive one has a muted icon on
 * BgAlt.
 */
@Composable
private fun ViewButton(icon: ImageVector, label: String, active: Boolean, onClick: () -> Unit) {
    Box(Modifier.size(36.dp).clip(RoundedCornerShape(9.dp)).background(if (active) Ink else BgAlt)
        .clickable { onClick() }, contentAlignment = Alignment.Center) {
        Icon(icon, label, Modifier.size(17.dp), tint = if (active) Amber else Muted)
    }
}

/** Чипы выбранных фильтров, брендов и цены с кнопкой сброса; ничего не рисует, если выбора нет. */
@Composable
internal fun ActiveFilters(filters: List<Int>, brands: List<Int>, price: Pair<Int, Int>?, groups: List<FilterGroup>,
                          allBrands: List<Brand>, onRemoveFilter: (List<Int>) -> Unit,
                          onRemoveBrand: (List<Int>) -> Unit, onRemovePrice: () -> Unit, onReset: () -> Unit) {
    // Flattens the values of every group into one id-to-name map, recomputed only when groups
    // changes. If an id appears in several groups, the last name wins.
    val names = remember(groups) { groups.flatMap { it.values }.associate { it.id to it.name } }
    val brandNames = remember(allBrands) { allBrands.associate { it.id to it.name } }
    // A Chip pairs its visible label with the action that removes that one selection.
    data class Chip(val label: String, val remove: () -> Unit)
    val chips = buildList {
        /**
         * Ids with no matching name produce no chip. Removing a chip sends the list without that
         * id: with filters [3, 7], tapping chip 7 calls onRemoveFilter([3]).
         */
        filters.forEach { id -> names[id]?.let { add(Chip(it) { onRemoveFilter(filters - id) }) } }
        brands.forEach { id -> brandNames[id]?.let { add(Chip(it) { onRemoveBrand(brands - id) }) } }
        if (price != null) {
            val (from, to) = price
            // The price chip shows the stored bounds as they are, followed by the tenge sign.
            // Removing it clears the whole range.
            add(Chip("$from – $to ₸") { onRemovePrice() })
        }
    }
    // With nothing selected, no row is drawn, so the reset link is hidden too.
    if (chips.isEmpty()) return
    // The row scrolls horizontally, so a long list of chips stays on one line instead of wrapping.
    Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, bottom = 10.dp)
        .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        chips.forEach { chip ->
            Row(Modifier.clip(RoundedCornerShape(18.dp)).background(Amber).clickable { chip.remove() }
                .padding(start = 12.dp, top = 7.dp, end = 8.dp, bottom = 7.dp),
                verticalAlignment = Alignment.CenterVertically) {
                Text(chip.label, color = Ink, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                Icon(Icons.Outlined.Close, "Убрать фильтр", Modifier.size(14.dp).padding(start = 6.dp), tint = Ink)
            }
        }
        // The reset link always comes after the last chip and clears filters, brands and price
        // together.
        Text("Сбросить", Modifier.clickable { onReset() }.padding(horizontal = 8.dp), color = AmberPress,
            fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
