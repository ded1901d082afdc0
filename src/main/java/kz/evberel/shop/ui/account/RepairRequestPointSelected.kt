/*
 * Stores the chosen shop point's id in the point state that the send action validates and sends.
 */
package kz.evberel.shop.ui.account

import androidx.compose.runtime.MutableState

import kz.evberel.shop.net.ShopPoint

/** Обработчик выбора точки ремонта. */
internal class RepairRequestPointSelected(
    private val shopPoint: ShopPoint,
    private val point: MutableState<Int>,
) : () -> Unit {
    override fun invoke() { point.value = shopPoint.id }
}
