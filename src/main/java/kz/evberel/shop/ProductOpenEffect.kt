/*
 * Calls vm.open with the stored id inside a suspend call.
 */
package kz.evberel.shop

import kz.evberel.shop.vm.ProductVm

internal class ProductOpenEffect(
    private val vm: ProductVm,
    private val id: Int,
) {
    suspend operator fun invoke() {
        vm.open(id)
    }
}
