/*
 * Callback bound to one id that navigates to "order/" plus that id, so id 42 gives "order/42".
 */
package kz.evberel.shop

import androidx.navigation.NavHostController

internal class OrderNavAction(private val nav: NavHostController, private val id: Int) : () -> Unit {
    override fun invoke() {
        nav.navigate("order/$id")
    }
}
