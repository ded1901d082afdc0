/*
 * Key function that returns a repair's id, so rows are keyed by id.
 */
package kz.evberel.shop.ui.account

import kz.evberel.shop.net.Repair

private object RepairIdKey : (Repair) -> Any {
    override fun invoke(repair: Repair): Any = repair.id
}
