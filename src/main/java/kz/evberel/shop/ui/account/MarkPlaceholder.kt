package kz.evberel.shop.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.bgAlt

/** Место под карту: серая плашка с отметкой города. */
@Composable
fun MarkPlaceholder(modifier: Modifier = Modifier) {
    Box(modifier.clip(RoundedCornerShape(12.dp)).background(bgAlt), contentAlignment = Alignment.Center) {
        Icon(Icons.Outlined.Place, null, Modifier.size(40.dp), tint = amber)
    }
}
