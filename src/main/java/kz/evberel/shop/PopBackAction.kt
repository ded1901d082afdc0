/*
 * Callback that pops the top back-stack entry of the given controller and ignores the Boolean that
 * popBackStack returns.
 */
package kz.evberel.shop

import androidx.navigation.NavHostController

internal class PopBackAction(private val nav: NavHostController) : () -> Unit {
    override fun invoke() {
        nav.popBackStack()
    }
}
