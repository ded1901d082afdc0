/*
 * Shows a scrollable city picker built from the view model's meta state: a fixed-height top item,
 * a rounded card with one row per city, and a hint line. A row is marked selected when its name
 * equals meta's current city. Tapping a row calls shop.chooseCity with that name, then onChosen.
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kz.evberel.shop.ui.common.chromePadding
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.bg
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.line
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.ui.theme.ok
import kz.evberel.shop.vm.ShopVm

/**
 * Выбор города: список городов с бэкенда, отметка текущего.
 * После выбора города вызывает onChosen.
 */
@Composable
fun CityScreen(shop: ShopVm, onChosen: () -> Unit) {
    // Collected with lifecycle awareness, so the list recomposes whenever meta changes.
    val meta by shop.meta.collectAsStateWithLifecycle()
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = chromePadding(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Fixed 180 dp item at the top of the list.
        item { MarkPlaceholder(Modifier.fillMaxWidth().height(180.dp)) }
        item {
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(bg),
            ) {
                // If meta or its cities is null, no rows are drawn and the card stays empty. The
                // index is used only to place dividers.
                meta?.cities?.forEachIndexed { i, city ->
                    val selected = city.name == meta?.city
                    // Dividers go between rows, never before the first one: 3 cities give 2
                    // dividers.
                    if (i > 0) Box(Modifier.fillMaxWidth().height(1.dp).background(line))
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The choice is passed to the view model first, and only then is
                                // onChosen called.
                                shop.chooseCity(city.name)
                                onChosen()
                            }
                            .padding(horizontal = 14.dp, vertical = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) takes the free width, pushing the pickup label and the tick
                        // to the right edge.
                        Text(
                            city.name,
                            color = ink,
                            fontSize = 13.sp,
                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                            modifier = Modifier.weight(1f),
                        )
                        // The pickup label appears only for cities whose pickup flag is set.
                        if (city.pickup) {
                            Text(
                                "можно забрать",
                                color = ok,
                                fontSize = 11.sp,
                                modifier = Modifier.padding(end = 10.dp),
                            )
                        }
                        // The tick is drawn only on the selected row, in addition to the bold
                        // name.
                        if (selected) Text("✓", color = amber, fontSize = 14.sp)
                    }
                }
            }
        }
        // The stored lambda is passed directly as the item's content.
        item(content = cityHintText)
    }
}

/**
 * The hint is typed as a LazyItemScope lambda so it matches item's content parameter. It notes
 * that the city affects pickup and the order of warehouses on the product card.
 */
internal val cityHintText: @Composable LazyItemScope.() -> Unit = {
    Text("Влияет на самовывоз и порядок складов в карточке товара.", color = muted, fontSize = 12.sp, lineHeight = 16.sp)
}
