/*
 * Draws a pick item's label as 14 sp text in the ink colour; because it is private, it can only be
 * used within this file.
 */
package kz.evberel.shop.ui.account

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import kz.evberel.shop.ui.theme.ink

/** Подпись пункта выбора. */
@Composable
private fun PickBoxLabel(label: String) {
    Text(label, color = ink, fontSize = 14.sp)
}
