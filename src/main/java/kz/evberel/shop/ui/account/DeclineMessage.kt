/*
 * Shows a notice that the item will not be repaired and can be picked up at the shop named by
 * repair.point.
 */
package kz.evberel.shop.ui.account

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import kz.evberel.shop.net.Repair

private class DeclineMessage(
    private val repair: Repair,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
                            "Ремонтировать не будем. Вещь можно будет забрать в магазине «${repair.point}».",
                        )
    }
}
