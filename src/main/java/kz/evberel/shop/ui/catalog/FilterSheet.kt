/*
 * Renders a modal filter sheet over catalog facets, with price bounds, grouped checkbox filters
 * and brands, and keeps the user's picks in local Compose state until a button hands them back.
 * The sheet's selection starts from what the facets report as already chosen, and changes stay
 * local until "Показать" or "Сбросить" passes them to the caller's apply callback. PriceField,
 * Group and Checks are the building blocks it lays out, and Checks also receives the toggle
 * callbacks. The price range is sent only when it is narrower than the facet bounds.
 */
package kz.evberel.shop.ui.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import kz.evberel.shop.net.Facets
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.bg
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.line
import kz.evberel.shop.ui.theme.muted

/**
 * Bottom sheet «Фильтры». Держит локальный выбор [filters]/[brands]/[from..to],
 * засеянный из [Facets.chosen]; по «Показать N» отдаёт его в [onApply],
 * «Сбросить» очищает выбор и применяет пустой набор.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FilterSheet(
    facets: Facets,
    total: Int,
    onApply: (filters: List<Int>, brands: List<Int>, priceRange: Pair<Int, Int>?) -> Unit,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded makes the sheet open straight to full height, with no half-open
    // resting state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Локальное состояние: каждое открытие засевается от уже выбранных [facets.chosen].
    var filters by remember { mutableStateOf(facets.chosen.filters) }
    var brands by remember { mutableStateOf(facets.chosen.brands) }
    // price is nullable when the catalog has no price facet, so every use below checks it before
    // reading min, max, from or to.
    val price = facets.price
    // Plain remember with no keys, so a new facets value arriving while the sheet is shown does
    // not reseed from, to, filters or brands. The sliders start at the chosen range (the full
    // bounds min..max when none is chosen), and at 0 when there is no price facet.
    var from by remember { mutableStateOf((price?.from ?: 0).toFloat()) }
    // Both ends are held as Float because Slider works in Float, and they are rounded back to Int
    // for the text fields and for apply.
    var to by remember { mutableStateOf((price?.to ?: 0).toFloat()) }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = bg,
        tonalElevation = 0.dp,
        dragHandle = null,
    ) {
        // The column is capped at 90% of the screen height.
        Column(Modifier.fillMaxWidth().fillMaxHeight(0.9f)) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "Фильтры",
                    color = ink,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.weight(1f),
                )
                // Крестик закрывает без применения изменений.
                Text(
                    "×",
                    color = muted,
                    fontSize = 22.sp,
                    modifier = Modifier.clickable { onDismiss() },
                )
            }

            // weight(1f) lets the list take whatever height is left, so the divider and the button
            // row below stay pinned at the bottom while the list scrolls.
            LazyColumn(Modifier.weight(1f)) {
                // Цена — диапазон от..до в границах [price]; блок не рисуется без границ.
                // Equal bounds would give the sliders an empty range, so the price block is hidden
                // in that case.
                if (price != null && price.max > price.min) {
                    item {
                        Group("Цена, ₸") {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // A typed lower bound is clamped to the current upper one. For
                                // example, typing 60000 while to is 50000 sets from to 50000, and
                                // the field then reseeds to that value.
                                PriceField(
                                    value = from.roundToInt(),
                                    placeholder = "от ${price.min}",
                                    onChange = { v -> from = v.toFloat().coerceAtMost(to) },
                                    modifier = Modifier.weight(1f),
                                )
                                Text("  —  ", color = muted, fontSize = 13.sp)
                                PriceField(
                                    value = to.roundToInt(),
                                    placeholder = "до ${price.max}",
                                    onChange = { v -> to = v.toFloat().coerceAtLeast(from) },
                                    modifier = Modifier.weight(1f),
                                )
                            }
                            // Both sliders share the same facet range, and each callback clamps
                            // against the other end, so from ≤ to holds after every drag.
                            Slider(
                                value = from,
                                onValueChange = { from = it.coerceAtMost(to) },
                                valueRange = price.min.toFloat()..price.max.toFloat(),
                                colors = SliderDefaults.colors(
                                    thumbColor = amber,
                                    activeTrackColor = amber,
                                ),
                            )
                            Slider(
                                value = to,
                                onValueChange = { to = it.coerceAtLeast(from) },
                                valueRange = price.min.toFloat()..price.max.toFloat(),
                                colors = SliderDefaults.colors(
                                    thumbColor = amber,
                                    activeTrackColor = amber,
                                ),
                            )
                        }
                    }
                }

                // A null value count is mapped to -1, which Checks reads as "show no count". Each
                // group toggles ids in the shared filters list, and unlike the brands item these
                // items get no explicit key.
                facets.filters.forEach { group ->
                    item {
                        Group(group.name) {
                            Checks(
                                group.values.map { Triple(it.id, it.name, it.total ?: -1) },
                                filters,
                            ) { v ->
                                filters = if (v in filters) filters - v else filters + v
                            }
                        }
                    }
                }

                // The brands block is skipped entirely when the facet has no brands, whereas
                // filter groups are rendered whatever they contain.
                if (facets.brands.isNotEmpty()) {
                    item("brands") {
                        Group("Бренды") {
                            Checks(
                                facets.brands.map { Triple(it.id, it.name, it.total) },
                                brands,
                            ) { v ->
                                brands = if (v in brands) brands - v else brands + v
                            }
                        }
                    }
                }
            }

            // Разделитель и нижний ряд кнопок «Показать N» + «Сбросить».
            Box(Modifier.fillMaxWidth().height(1.dp).background(line))
            // The apply button takes all spare width, while the reset button is sized by its own
            // text and padding.
            Row(
                Modifier.fillMaxWidth().padding(16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Box(
                    Modifier
                        .weight(1f)
                        .height(46.dp)
                        .background(amber, RoundedCornerShape(12.dp))
                        .clickable {
                            // Диапазон цены передаётся, только если он уже границ.
                            val priceRange = price?.takeIf { it.max > it.min }?.let {
                                // Worked case with min 1000 and max 50000. Sliders at 1000 and
                                // 50000 give null, meaning no price filter. Moving from to 4999.6
                                // rounds to 5000 and gives Pair(5000, 50000).
                                val fv = from.roundToInt()
                                val tv = to.roundToInt()
                                if (fv > it.min || tv < it.max) Pair(fv, tv) else null
                            }
                            onApply(filters, brands, priceRange)
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // The count comes from the total parameter, not from the local selection, so
                    // it changes only when the caller passes a new total.
                    Text("Показать $total", color = ink, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                Box(
                    Modifier
                        .height(46.dp)
                        .background(line, RoundedCornerShape(12.dp))
                        .clickable {
                            // Reset clears only the checkbox lists. from and to keep their
                            // positions, but the apply call receives a null price range
                            // regardless.
                            filters = emptyList()
                            brands = emptyList()
                            onApply(filters, brands, null)
                        }
                        .padding(horizontal = 18.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("Сбросить", color = ink, fontSize = 13.sp)
                }
            }
        }
    }
}

/** Числовое поле цены; пустое поле ничего не меняет, пока не введено число. */
@Composable
private fun PriceField(value: Int, placeholder: String, onChange: (Int) -> Unit, modifier: Modifier = Modifier) {
    // Own text, keyed on value, so the field can be cleared while typing and follows the sliders.
    var text by remember(value) { mutableStateOf(value.toString()) }
    // The border shape is also used as the clip, so the 10dp corners match.
    Box(
        modifier.height(40.dp).clip(RoundedCornerShape(10.dp)).border(1.dp, line, RoundedCornerShape(10.dp))
            .padding(horizontal = 10.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // Non-digits are stripped before parsing, so "12a3" becomes "123" and reports 123. An
        // empty field or a digit string too large for Int parses to null, and then onChange is not
        // called.
        BasicTextField(
            value = text,
            onValueChange = { t -> text = t.filter { it.isDigit() }; text.toIntOrNull()?.let(onChange) },
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(color = ink, fontSize = 13.sp),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )
        // The placeholder sits behind the text field in the same Box and shows only while the
        // local text is empty.
        if (text.isEmpty()) Text(placeholder, color = muted, fontSize = 13.sp)
    }
}

/**
 * Lays out a bold section title above its content, with the same horizontal padding used for every
 * section in the sheet.
 */
@Composable
internal fun Group(title: String, content: @Composable () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Text(
            title,
            color = ink,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(bottom = 4.dp),
        )
        content()
    }
}

/** Строки фасета с чекбоксами; отмеченные — всегда сверху; >6 — «Ещё N». */
@Composable
internal fun Checks(
    items: List<Triple<Int, String, Int>>,
    chosen: List<Int>,
    onToggle: (Int) -> Unit,
) {
    // expanded is remembered per Checks call without keys, so it is not reset when the chosen list
    // changes.
    var expanded by remember { mutableStateOf(false) }
    // The comparator only separates chosen from unchosen and returns 0 otherwise. Because
    // sortedWith is stable, each side keeps its original order: for items A, B, C with C chosen,
    // the result is C, A, B. Toggling therefore moves a row between the top block and its original
    // place.
    val sorted = items.sortedWith { a, b ->
        val aChosen = a.first in chosen
        val bChosen = b.first in chosen
        when {
            aChosen == bChosen -> 0
            aChosen -> -1
            else -> 1
        }
    }
    // Collapsed, the list shows the first six rows of the sorted list, so chosen items are always
    // among them when there are six or fewer.
    val shown = if (expanded) sorted else sorted.take(6)
    shown.forEach { (id, label, count) ->
        Row(
            Modifier
                .fillMaxWidth()
                .clickable { onToggle(id) }
                .padding(vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The checkbox and the surrounding row both call onToggle with the same id, so either
            // tap flips the item once.
            Checkbox(
                checked = id in chosen,
                onCheckedChange = { onToggle(id) },
                // Сам чекбокс 36dp; переключает и тап по всей строке.
                modifier = Modifier.size(36.dp),
                colors = CheckboxDefaults.colors(checkedColor = amber, checkmarkColor = ink),
            )
            Text(
                label,
                color = ink,
                fontSize = 13.sp,
                modifier = Modifier.weight(1f).padding(start = 4.dp),
            )
            // A negative count is treated as absent, which matches the -1 substituted for null
            // totals in the filter groups.
            if (count >= 0) {
                Text(count.toString(), color = muted, fontSize = 13.sp)
            }
        }
    }
    // The link appears only when rows are hidden. For example, with 10 items it reads "Ещё 4" and
    // switches to "Свернуть" once expanded.
    if (sorted.size > 6) {
        Text(
            if (expanded) "Свернуть" else "Ещё ${sorted.size - 6}",
            color = muted,
            fontSize = 13.sp,
            modifier = Modifier
                .padding(start = 8.dp, top = 4.dp)
                .clickable { expanded = !expanded },
        )
    }
}
