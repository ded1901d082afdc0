/*
 * Calls ShopVm.addedSeen four seconds after an Added result whose ok flag is true; otherwise it
 * returns at once and calls nothing.
 */
package kz.evberel.shop

import kotlinx.coroutines.delay
import kz.evberel.shop.vm.ShopVm

suspend fun addedSeenAfterDelay(result: ShopVm.Added, shop: ShopVm) {
    if (result.ok) {
        // The suspension can be cancelled by the caller's scope, and in that case addedSeen is
        // never reached.
        delay(4_000)
        shop.addedSeen()
    }
}
