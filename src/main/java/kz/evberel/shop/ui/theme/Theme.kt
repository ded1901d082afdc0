/*
 * Builds the app's Material 3 theme from a fixed light colour scheme, a rounded-corner shape scale
 * and EvberelTypography. EvberelTheme wraps composable content so that everything inside it reads
 * these values through MaterialTheme.
 */
package kz.evberel.shop.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Corner radii grow from 6 dp at extraSmall to 20 dp at extraLarge, and each component takes the
 * size of its shape slot.
 */
private val EvberelShapes = Shapes(
    extraSmall = RoundedCornerShape(6.dp),
    small = RoundedCornerShape(8.dp),
    medium = RoundedCornerShape(12.dp),
    large = RoundedCornerShape(16.dp),
    extraLarge = RoundedCornerShape(20.dp),
)

/**
 * Light colours only, since EvberelTheme never switches to a dark scheme. Primary and its container
 * are both Amber, so text on either uses Ink.
 */
private val EvberelColors = lightColorScheme(
    primary = Amber,
    onPrimary = Ink,
    primaryContainer = Amber,
    onPrimaryContainer = Ink,
    secondary = InkSoft,
    onSecondary = Bg,
    background = BgAlt,
    onBackground = Ink,
    surface = Bg,
    onSurface = Ink,
    surfaceVariant = BgAlt,
    onSurfaceVariant = Muted,
    error = Warn,
    onError = Bg,
    outline = Line,
    outlineVariant = Line,
)

@Composable
fun EvberelTheme(content: @Composable () -> Unit) {
    // Composables placed outside this wrapper do not see these values and fall back to the
    // MaterialTheme defaults.
    MaterialTheme(
        colorScheme = EvberelColors,
        shapes = EvberelShapes,
        typography = EvberelTypography,
        content = content,
    )
}
