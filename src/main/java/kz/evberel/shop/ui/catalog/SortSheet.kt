/*
 * Shows a full-height modal bottom sheet with a "Сортировка" heading and one tappable row per sort
 * option. The row whose option value equals chosen gets bold text and an amber check. Tapping a
 * row passes that option to onPick, and dismissing the sheet calls onDismiss. The sheet does not
 * hide itself or track the selection: the caller owns chosen and decides when to stop showing it.
 */
package kz.evberel.shop.ui.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kz.evberel.shop.net.SortOption
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.bg
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.line

// ----------------------------------------------------------------------------
// SortSheet — нижняя панель «Сортировка» (ModalBottomSheet).
// Список опций с галочкой у активной; на тап — onPick.
// ----------------------------------------------------------------------------
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SortSheet(
    options: List<SortOption>,
    chosen: String,
    onPick: (SortOption) -> Unit,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded = true opens the sheet straight to its expanded height instead of
    // stopping at a half-open state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = bg,
        tonalElevation = 0.dp,
    ) {
        // navigationBarsPadding keeps the last row and the bottom spacer above the system
        // navigation bar.
        Column(Modifier.fillMaxWidth().navigationBarsPadding()) {
            Text(
                "Сортировка",
                modifier = Modifier.padding(start = 16.dp, top = 18.dp, end = 16.dp, bottom = 10.dp),
                color = ink, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold,
            )
            options.forEach { option ->
                val active = option.value == chosen
                Row(
                    Modifier.fillMaxWidth().clickable { onPick(option) }.padding(horizontal = 16.dp, vertical = 15.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        option.text, modifier = Modifier.weight(1f),
                        fontSize = 13.sp,
                        fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
                        color = ink,
                    )
                    if (active) Icon(
                        Icons.Outlined.Check, null, modifier = Modifier.size(20.dp), tint = amber,
                    )
                }
                // A divider follows every row, including the last.
                Box(Modifier.fillMaxWidth().height(1.dp).background(line))
            }
            // Empty space below the final divider.
            Box(Modifier.height(12.dp))
        }
    }
}
