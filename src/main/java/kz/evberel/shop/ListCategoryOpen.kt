/*
 * Forwards each category it receives, with the held controller, to openCategory.
 */
package kz.evberel.shop

import androidx.navigation.NavHostController
import kz.evberel.shop.net.Category

internal class ListCategoryOpen(
    private val nav: NavHostController,
) : (Category) -> Unit {
    override fun invoke(category: Category) {
        openCategory(nav, category)
    }
}
