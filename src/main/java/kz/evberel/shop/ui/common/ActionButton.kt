/*
 * Draws a fixed-height, rounded, single-line text button in one of two styles: filled with amber,
 * or outlined on the background colour with a thin border. When disabled, it keeps its style at
 * half opacity and gets no click handler, so taps do nothing.
 */
package kz.evberel.shop.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.bg
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.line

@Composable
fun ActionButton(
    label: String,
    modifier: Modifier = Modifier,
    filled: Boolean = true,
    enabled: Boolean = true,
    color: Color = ink,
    onClick: () -> Unit
) {
    // One value sets both the corner radius and the label's horizontal padding.
    val corner = 12.dp
    // Clipping comes before the background so the fill follows the rounded corners, and the border
    // gets the same shape so it lines up.
    Box(
        modifier = modifier.height(42.dp)
            .clip(RoundedCornerShape(corner))
            .then(
                if (filled) Modifier.background(amber)
                else Modifier.background(bg).border(1.dp, line, RoundedCornerShape(corner))
            )
            .then(if (enabled) Modifier.clickable { onClick() } else Modifier.alpha(0.5f)),
        contentAlignment = Alignment.Center
    ) {
        // The color parameter tints only the label. With maxLines 1 a long label is cut off and
        // the 42dp height stays fixed.
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = corner, vertical = 0.dp),
            color = color,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
    }
}
