package kz.evberel.shop.vm

import kotlinx.coroutines.flow.FlowCollector

/**
 * При каждом положительном значении обновляем счётчики, если покупатель вошёл.
 */
internal class BadgeCountCollector(private val vm: ShopVm) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Zero, negative values and signed-out states trigger no refresh.
        if (value > 0 && vm._customer.value != null) vm.refreshBadges()
    }
}
