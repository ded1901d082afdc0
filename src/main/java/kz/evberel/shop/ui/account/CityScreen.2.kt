package kz.evberel.shop.ui.account

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import kz.evberel.shop.ui.theme.muted

/**
 * LazyItemScope receiver means this hint can only be placed as item content inside a lazy list.
 */
internal val cityHintText: @Composable LazyItemScope.() -> Unit = {
    Text("Влияет на самовывоз и порядок складов в карточке товара.", color = muted, fontSize = 12.sp, lineHeight = 16.sp)
}
