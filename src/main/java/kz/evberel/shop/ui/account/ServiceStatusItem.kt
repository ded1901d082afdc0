/*
 * Renders one lazy-list row showing the view model state's open value as small muted text with 4
 * dp padding.
 */
package kz.evberel.shop.ui.account

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.evberel.shop.ui.theme.muted
import kz.evberel.shop.vm.RepairsVm

internal class ServiceStatusItem(
    private val state: State<RepairsVm.State>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        scope.run {
                    // state.value is read inside the composable, so this row recomposes whenever
                    // the observed state changes.
                    Text(
                        "Сейчас в сервисе: ${state.value.open}",
                        color = muted, fontSize = 13.sp,
                        modifier = Modifier.padding(horizontal = 4.dp, vertical = 4.dp)
                    )
                }
    }
}
