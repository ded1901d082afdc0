package kz.evberel.shop.ui.catalog

import androidx.compose.runtime.Composable

import kz.evberel.shop.ui.common.ErrorView
import kz.evberel.shop.vm.ListVm

/**
 * Grid item that shows the current list error with a retry action. It reads s during composition,
 * so it redraws whenever the error changes.
 */
@Composable
internal fun ListingError(s: ListVm.State, vm: ListVm) {
    ErrorView(s.error, onRetry = { vm.retry() })
}
