// Stand-in for the Haze library (dev.chrisbanes.haze), which no registry here serves: only the
// members the app calls. It blurs nothing: a haze child is drawn with its style's tint alone.
package dev.chrisbanes.haze

import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The link between the content behind (haze) and the surfaces drawn over it (hazeChild). */
class HazeState

/** How a surface over the haze looks: the tint over the blurred content and the blur radius. */
data class HazeStyle(val tint: Color = Color.Unspecified, val blurRadius: Dp = 0.dp)

/** Marks the content that the surfaces over it would blur. */
fun Modifier.haze(state: HazeState, style: HazeStyle = HazeStyle()): Modifier = this

/** A surface over the haze: here its tint. */
fun Modifier.hazeChild(state: HazeState, style: HazeStyle = HazeStyle()): Modifier = background(style.tint)
