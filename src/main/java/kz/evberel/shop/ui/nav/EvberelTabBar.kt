/*
 * Draws a bottom tab bar: a glass-backed column padded above the system navigation bar, holding a
 * hairline divider and a fixed-height row with one equal-width cell per Tab entry. The caller owns
 * the selection: each tab is compared with current to choose colour and font weight, and taps are
 * only reported through onSelect, so the bar changes no state itself. Badge counts come from the
 * badges map.
 */
package kz.evberel.shop.ui.nav

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import dev.chrisbanes.haze.HazeState

import kz.evberel.shop.ui.common.CountBadge
import kz.evberel.shop.ui.common.glass
import kz.evberel.shop.ui.common.glassBar
import kz.evberel.shop.ui.theme.amberPress
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.muted

/**
 * Height of the tab row only; the whole bar is taller by the 1 dp divider and the navigation bar
 * inset.
 */
val TabBarRow: Dp = 58.dp

/**
 * Нижняя панель вкладок: стеклянный фон поверх haze, иконка со счётчиком
 * и подпись для каждой вкладки.
 */
@Composable
fun EvberelTabBar(
    current: Tab,
    haze: HazeState,
    modifier: Modifier = Modifier,
    badges: Map<Tab, Int> = emptyMap(),
    onSelect: (Tab) -> Unit
) {
    // The glass modifier comes before navigationBarsPadding, so the glass background also covers
    // the inset area while the tabs sit above it.
    Column(
        modifier = modifier
            .glass(haze, glassBar)
            .navigationBarsPadding()
    ) {
        // Тонкая разделительная линия над вкладками.
        Box(modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(ink.copy(alpha = 0.08f))
        )
        // All cells share this fixed height, and CenterVertically keeps each icon-and-label column
        // centred within it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(TabBarRow),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cells follow the declaration order of Tab, and each gets weight 1f, so with four
            // entries every cell takes a quarter of the width.
            Tab.entries.forEach { tab ->
                val selected = tab == current
                // This source is passed to clickable together with indication = null, so a tap
                // draws no ripple or highlight.
                val interaction = remember { MutableInteractionSource() }

                // The whole cell is clickable, not just the icon, and onSelect also fires when the
                // tab is already current.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .clickable(
                            interactionSource = interaction,
                            indication = null,
                            onClick = { onSelect(tab) }
                        ),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The Box lets the badge align to the icon's top-end corner, then shift 9 dp
                    // right and 6 dp up, partly outside the 19 dp icon.
                    Box {
                        Icon(
                            imageVector = tab.icon,
                            contentDescription = tab.label,
                            modifier = Modifier.size(19.dp),
                            tint = if (selected) amberPress else muted
                        )
                        // Tabs missing from badges pass a count of 0.
                        CountBadge(
                            count = badges[tab] ?: 0,
                            inverted = true,
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .offset(x = 9.dp, y = (-6).dp)
                        )
                    }
                    // Активный пункт выделяется цветом и жирным начертанием.
                    Text(
                        text = tab.label,
                        modifier = Modifier.offset(y = 4.dp),
                        fontSize = 10.sp,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                        color = if (selected) amberPress else muted,
                        maxLines = 1
                    )
                }
            }
        }
    }
}
