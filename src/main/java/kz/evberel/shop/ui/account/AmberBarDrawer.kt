package kz.evberel.shop.ui.account

import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp
import kz.evberel.shop.ui.theme.amber

// Draws a narrow amber bar along the left edge, full height.
private object AmberBarDrawer : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        scope.run {
            drawRect(
                    color = amber,
                    size = size.copy(width = 4.dp.toPx())
                )
        }
    }
}
