/*
 * Holds two composable lambdas as object fields, so each is built once and reused: a muted row
 * label and a bold 18.sp title.
 */
package kz.evberel.shop.ui.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kz.evberel.shop.ui.theme.muted

internal object ComposableSingletonsPurchasesScreen {
    /**
     * The RowScope receiver means this can only be called inside a row-scoped content slot.
     */
    val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Отмена",
            color = muted
        )
    }

    val repairTitle: @Composable () -> Unit = {
        Text(
            text = "Сдать в ремонт",
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
