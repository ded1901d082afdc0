package kz.evberel.shop.ui.catalog

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import kz.evberel.shop.ui.common.ErrorView
import kz.evberel.shop.vm.ListVm

/**
 * Grid item that shows the current list error with a retry action. It reads st during composition,
 * so it redraws whenever the error changes.
 */
internal class ErrorItem(
    private val st: State<ListVm.State>,
    private val vm: ListVm,
) : (LazyGridItemScope, Composer, Int) -> Unit {
override fun invoke(scope: LazyGridItemScope, composer: Composer, changed: Int) {
        // Skips the body when the change flags report no new inputs and the composer allows
        // skipping.
        if ((changed and 0x51) == 0x10 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(1093460004, changed, -1, "kz.evberel.shop.ui.catalog.ListingScreen.<anonymous>.<anonymous> (ListingScreen.kt:186)")
        }
        ErrorView(st.value.error, null, { vm.retry() }, composer, 0, 2)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
