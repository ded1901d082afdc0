/*
 * Shows a Russian order-created message, inserting whatever readPlaced returns for the given
 * placed state as the order number.
 */
package kz.evberel.shop

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class OrderCreatedLabel(
    private val placedState: MutableState<Int>,
) {
    @Composable
    operator fun invoke() {
        Text("Заказ №${readPlaced(placedState)} создан")
    }
}
