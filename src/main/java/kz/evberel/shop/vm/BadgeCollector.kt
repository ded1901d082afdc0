/*
 * Collects nullable customer values for ShopVm: a null sets both repair and order badge counters
 * to zero directly, while any customer triggers refreshBadges on that view model.
 */
package kz.evberel.shop.vm

import kotlinx.coroutines.flow.FlowCollector
import kz.evberel.shop.net.Customer

/** Без покупателя счётчики обнуляются, с покупателем — обновляются. */
internal class BadgeCollector(private val vm: ShopVm) : FlowCollector<Customer?> {
    override suspend fun emit(value: Customer?) {
        if (value == null) {
            vm._repairsBadge.value = 0
            vm._ordersBadge.value = 0
        } else {
            vm.refreshBadges()
        }
    }
}
