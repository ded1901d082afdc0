/*
 * Adapts openCategory into a one-argument callback that passes the stored controller and the
 * chosen category.
 */
package kz.evberel.shop

import androidx.navigation.NavHostController
import kz.evberel.shop.net.Category

class NavigateToCategory(
    private val nav: NavHostController,
) : (Category) -> Unit {

    override fun invoke(category: Category) {
        openCategory(nav, category)
    }
}
