/*
 * Draws the chosen price range as two rounded tenge labels above a range slider. Both read
 * fromState and toState, so a drag that PriceRangeChange writes into those states updates the
 * labels and the thumbs on the next recomposition.
 */
package kz.evberel.shop.ui.catalog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.RangeSlider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import kz.evberel.shop.net.PriceRange
import kz.evberel.shop.ui.theme.amber
import kz.evberel.shop.ui.theme.ink
import kz.evberel.shop.ui.theme.line

internal class PriceRangeContent(
    private val bounds: PriceRange,
    private val fromState: MutableState<Float>,
    private val toState: MutableState<Float>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Row(
            Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // Rounds to the nearest whole tenge for display only, so 1499.6 shows as 1500 ₸ while
            // the stored state keeps the fraction.
            Text(
                "${fromState.value.roundToInt()} ₸",
                color = ink,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                "${toState.value.roundToInt()} ₸",
                color = ink,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        // The thumbs sit at fromState and toState, and dragging is limited to the bounds converted
        // to Float, so min 0 and max 250000 give 0f..250000f.
        RangeSlider(
            value = fromState.value..toState.value,
            onValueChange = remember { PriceRangeChange(fromState, toState) },
            valueRange = bounds.min.toFloat()..bounds.max.toFloat(),
            colors = SliderDefaults.colors(
                thumbColor = amber,
                activeTrackColor = amber,
                inactiveTrackColor = line,
            ),
        )
    }
}
