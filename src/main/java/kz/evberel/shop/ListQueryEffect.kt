/*
 * Calls vm.open with the stored query from a coroutine.
 */
package kz.evberel.shop

import kz.evberel.shop.vm.ListVm

internal class ListQueryEffect(
    private val vm: ListVm,
    private val query: String,
) {
    suspend operator fun invoke() {
        vm.open(query = query)
    }
}
