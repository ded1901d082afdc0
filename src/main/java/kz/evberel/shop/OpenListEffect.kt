/*
 * A suspending effect that asks the list view model to open the one path captured at construction.
 */
package kz.evberel.shop

import kotlinx.coroutines.CoroutineScope
import kz.evberel.shop.vm.ListVm

class OpenListEffect(
    private val vm: ListVm,
    private val path: String,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        vm.open(path)
    }
}
